package com.caldavio.watermelonclean

import android.widget.TextView
import com.caldavio.watermelonclean.fragment.FirstPageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherShowsHomePage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val page = activity.supportFragmentManager.findFragmentById(R.id.fl_main_container)
        assertTrue(page is FirstPageFragment)
        assertEquals("x", page!!.requireView().findViewById<TextView>(R.id.tv_clean_onekey).text)
    }
}
