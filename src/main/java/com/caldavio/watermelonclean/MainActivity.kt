/*
 * Hosts the two main tabs in one container, swapping the home page and the personal center on tab
 * taps and showing the home page first.
 */
package com.caldavio.watermelonclean

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.caldavio.watermelonclean.fragment.CenterFragment
import com.caldavio.watermelonclean.fragment.FirstPageFragment
import com.frank.wallet.base.BaseActivity
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The launcher: the home page, and a tab to the personal center.
 */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tv_tab_home.setOnClickListener { show(FirstPageFragment()) }
        tv_tab_center.setOnClickListener { show(CenterFragment()) }
        // After recreation the fragment manager restores the shown page, so only a first start
        // adds one.
        if (savedInstanceState == null) {
            show(FirstPageFragment())
        }
    }

    // replace drops the current page, so each tap builds a fresh instance.
    private fun show(page: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.fl_main_container, page).commit()
    }
}
