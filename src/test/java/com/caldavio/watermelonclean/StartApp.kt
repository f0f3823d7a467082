package com.caldavio.watermelonclean

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration

/**
 * The app's start under Robolectric (README): the backend stand-in runs, the device stand-ins are
 * set up, the launcher activity starts, and what the home page shows is printed and drawn to
 * target/home.png. Its name keeps it out of the test run: mvn test -Dtest=StartApp runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            System.setProperty("java.awt.headless", "true")
            backend = BackendServer().start()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    @Test
    fun start() {
        val am = MyApp.app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // 6 GiB total with 2 GiB free, so 4 GiB used.
        shadowOf(am).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 6L shl 30; availMem = 2L shl 30 })
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // At 4096-byte blocks this is 64 MiB total and 16 MiB free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16384, 4096, 4096)
        fillMediaStore(Triple("holiday.jpg", 40_000, "image/jpeg"), Triple("manual.pdf", 90_000, "application/pdf"))
        val battery = Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 296).putExtra("level", 72).putExtra("scale", 100)
        MyApp.app.sendBroadcast(battery)
        shadowOf(Looper.getMainLooper()).idle()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Start counts as complete for printing once login and the ad position config have both
        // come back from the backend.
        idleUntil { InitManager.session_id.isNotEmpty() && InitManager.adPositonConfigBeanList != null }
        // Sent again because the first send, made before launch, can't reach receivers that the
        // activity registers.
        MyApp.app.sendBroadcast(battery)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))

        println("Session: ${InitManager.session_id}")
        println("Home page shows:")
        printTexts(activity.findViewById(R.id.fl_main_container), "  ")
        val root = activity.window.decorView
        // createBitmap throws for a zero width or height, so both are raised to at least 1 in case
        // the window wasn't measured.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/home.png")
    }

    private fun printTexts(view: View, indent: String) {
        // A hidden view ends the walk for its whole subtree; the indent is passed on unchanged, so
        // all texts print at one level.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(indent + view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it), indent) }
    }
}
