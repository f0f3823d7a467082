/*
 * Robolectric tests of the home page that MainActivity opens. Each test resets shared state,
 * launches the activity, drives the main looper, and then reads views, static fields or the
 * application's queue of started activities. Device values come from shadows set before launch:
 * ActivityManager memory, StatFs, a temp file for the thermal zone and battery broadcasts. Each
 * asserted string can therefore be worked out from these inputs. Navigation is checked through the
 * intents that clicks push onto the queue, which nextPage pops one at a time; a page is built only
 * when a test hands its intent to openPage.
 */
package com.caldavio.watermelonclean

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.caldavio.watermelonclean.bean.AdPositonConfigBean
import com.caldavio.watermelonclean.bean.AdvertisingData
import com.caldavio.watermelonclean.bean.GlobleBean
import com.caldavio.watermelonclean.bean.PageType
import com.caldavio.watermelonclean.filesys.ProcessManager
import com.caldavio.watermelonclean.fragment.CenterFragment
import com.caldavio.watermelonclean.fragment.DeepCleanFragment
import com.caldavio.watermelonclean.fragment.FirstPageFragment
import com.caldavio.watermelonclean.fragment.ProcessCleanFragment
import com.caldavio.watermelonclean.view.MobileStatusItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomePageTest {
    /**
     * Evaluated on every access rather than once, so it gives whatever MyApp.app holds at that
     * moment.
     */
    private val app get() = MyApp.app

    /**
     * Runs before each test, so SPUtils preferences and the static state in InitManager and
     * FirstPageFragment left by an earlier test can't leak into this one.
     */
    @Before
    fun reset() = resetApp()

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible, so views
     * are laid out and clickable when it returns.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * Precondition: the view is a MobileStatusItemView whose first two children are TextViews,
     * otherwise a ClassCastException fails the test; the result is both texts joined by " / ".
     */
    private fun View.tile(): String {
        val tile = this as MobileStatusItemView
        return (tile.getChildAt(0) as TextView).text.toString() + " / " + (tile.getChildAt(1) as TextView).text
    }

    /**
     * Pops the next intent not yet taken; the declared return type is non-null, so Kotlin throws a
     * NullPointerException when nothing was started, and a click that opens no page fails here.
     */
    private fun nextPage(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun junkCounterEndsAt1280ThenOffersCleaning() {
        val view = launch().get().findViewById<View>(R.id.fl_main_container)
        // Moves the main looper's clock ten seconds ahead so delayed work posted during launch,
        // such as the counter's steps, runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals("1280MB", view.findViewById<TextView>(R.id.tv_garbage_num).text)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.tv_clean_onekey).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ll_contaner_garbage_desc).visibility)
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.tv_garbage_desc).visibility)
    }

    @Test
    fun tilesShowDeviceValues() {
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // 4 GiB total and 1 GiB free, so the memory tile must read 3.00GB used of 4.00GB.
        shadowOf(am).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4L shl 30; availMem = 1L shl 30 })
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // 1024 blocks with 256 free; at the shadow's default 4096-byte block this is 4 MiB total
        // and 1 MiB free, hence 3.00MB used of 4.00MB on the storage tile.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 256, 256)
        // The file holds millidegrees: 47000 becomes the 47°C CPU reading.
        MyApp.thermalZone = File.createTempFile("temp", "").apply { writeText("47000\n") }.path
        // Battery temperature is in tenths of a degree, so 315 shows as 31°C; level 40 of scale 50
        // gives 80%.
        val battery = Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 315).putExtra("level", 40).putExtra("scale", 50)
        // sendBroadcast is not sticky, so this send reaches only receivers already registered; the
        // same intent is sent again after launch for receivers registered while the activity sets
        // up.
        app.sendBroadcast(battery)
        shadowOf(Looper.getMainLooper()).idle()

        val activity = launch().get()
        app.sendBroadcast(battery)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("已用内存  3.00GB / 总内存  4.00GB", activity.findViewById<View>(R.id.msiv_memory).tile())
        assertEquals("已用存储  3.00MB / 总存储  4.00MB", activity.findViewById<View>(R.id.msiv_sd).tile())
        assertEquals("CPU温度  47°C / 电池温度  31°C", activity.findViewById<View>(R.id.msiv_cpu).tile())
        assertEquals("可待机 38 小时 / 剩余电量  80%", activity.findViewById<View>(R.id.msiv_daiji).tile())
        // The computed percentage is also kept in MyApp, as a string.
        assertEquals("80", MyApp.powerLeft)

        // A change that lands as the user leaves for the center finds the home page's view gone.
        activity.findViewById<View>(R.id.tv_tab_center).performClick()
        // Passes only if handling this broadcast after the tab switch throws nothing, because idle
        // runs the queued work on the test thread, and only if the center fragment has replaced
        // the home page in the container.
        app.sendBroadcast(battery)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fl_main_container) is CenterFragment)
    }

    @Test
    fun configHidesGiftAndFixedAd() {
        // Set before launch so the home page reads this config while it builds its views.
        InitManager.updateGlobleBean(GlobleBean("", 0, 0, "givePhone"))
        val activity = launch().get()
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.iv_qiandao_goldcoin).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.utiv_gift).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.ll_container_fixed_ad).visibility)
    }

    @Test
    fun toolItemsShowTheirAttributes() {
        val activity = launch().get()
        val gift = activity.findViewById<View>(R.id.utiv_gift)
        assertEquals(app.getString(R.string.gift), gift.findViewById<TextView>(R.id.tv_name).text)
        assertEquals(app.getString(R.string.gift_des), gift.findViewById<TextView>(R.id.tv_des).text)
        assertEquals(app.getColor(R.color.red_dot), gift.findViewById<TextView>(R.id.tv_des).currentTextColor)
        assertEquals(View.VISIBLE, gift.findViewById<View>(R.id.iv_mark).visibility)
        assertEquals(View.GONE, gift.findViewById<View>(R.id.iv_dot).visibility)
        val deepClean = activity.findViewById<View>(R.id.utiv_deep_clean)
        assertEquals(app.getColor(R.color.grey11), deepClean.findViewById<TextView>(R.id.tv_des).currentTextColor)
        assertEquals(View.VISIBLE, deepClean.findViewById<View>(R.id.iv_dot).visibility)
    }

    @Test
    fun everyClickableViewOpensItsPage() {
        val activity = launch().get()
        val process = ProcessCleanFragment::class.java.name
        val deepClean = DeepCleanFragment::class.java.name
        // Fragment pages arrive as the fragment's class name in PageActivity.PAGE, and web pages
        // as a URL in PageActivity.URL; the check takes PAGE first and falls back to URL.
        val targets = mapOf(
            R.id.iv_qiandao_goldcoin to PageType.Checkin.redirectUrl, R.id.utiv_gift to PageType.Checkin.redirectUrl,
            R.id.tv_clean_onekey to process, R.id.ll_container_mobile_speedup to process,
            R.id.ll_container_improve_save_battery to process, R.id.ll_container_virus_scan to PageType.Antivirus.redirectUrl,
            R.id.utiv_moble_low_temp to process, R.id.utiv_deep_clean to deepClean,
            R.id.utiv_net_speedup to PageType.NetworkSpeed.redirectUrl, R.id.msiv_memory to process,
            R.id.msiv_sd to deepClean, R.id.msiv_cpu to process, R.id.msiv_daiji to process
        )
        // Each click's intent is popped before the next click, so every target is compared with
        // the intent of its own click.
        targets.forEach { (id, target) ->
            activity.findViewById<View>(id).performClick()
            val intent = nextPage()
            assertEquals(target, intent.getStringExtra(PageActivity.PAGE) ?: intent.getStringExtra(PageActivity.URL))
        }

        activity.findViewById<View>(R.id.ll_container_fixed_ad).performClick()
        // Without an ad config the fixed ad starts nothing; shadowOf is used directly here because
        // nextPage would throw on the empty queue.
        assertEquals(null, shadowOf(app).nextStartedActivity)
        // Ad position 1 gets one ad whose extend data is JSON carrying play.redirect; after this,
        // the same click must open that URL.
        InitManager.updateAndSaveAdConfig(listOf(AdPositonConfigBean(1, listOf(AdvertisingData("""{"base":{},"play":{"redirect":"http://ad/1"}}""")))))
        activity.findViewById<View>(R.id.ll_container_fixed_ad).performClick()
        assertEquals("http://ad/1", nextPage().getStringExtra(PageActivity.URL))
    }

    @Test
    fun cleaningProcessesShowsCleanFinishedAtHome() {
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A single running process, pid 4242, which the clean page must list as its only entry.
        shadowOf(am).setProcesses(listOf(ActivityManager.RunningAppProcessInfo("com.example.game", 4242, null)))
        val home = launch()
        home.get().findViewById<View>(R.id.tv_clean_onekey).performClick()
        val (page, fragment) = openPage(nextPage())
        assertEquals(1, (fragment as ProcessCleanFragment).list.size)
        assertEquals("com.example.game", fragment.list[0].name)

        // Cleaning must finish the page; pausing and resuming the home replays its return to the
        // foreground. resetApp cleared FirstPageFragment.isCleanFinish, so the finish text checked
        // below comes from this test's clean.
        page.get().findViewById<View>(R.id.tv_clean).performClick()
        assertTrue(page.get().isFinishing)
        home.pause().resume()
        assertEquals(View.VISIBLE, home.get().findViewById<View>(R.id.tv_garbage_clean_finish).visibility)
        assertEquals(View.INVISIBLE, home.get().findViewById<View>(R.id.ll_contaner_garbage_desc).visibility)
    }

    @Test
    fun appListSkipsSystemAppsAndStopsAt20() {
        val pm = shadowOf(app.packageManager)
        (1..25).forEach { n ->
            pm.installPackage(PackageInfo().apply {
                packageName = "com.example.app$n"
                // Every fifth package (5, 10, 15, 20, 25) is flagged as a system app, leaving
                // exactly 20 others.
                applicationInfo = ApplicationInfo().apply { packageName = "com.example.app$n"; flags = if (n % 5 == 0) ApplicationInfo.FLAG_SYSTEM else 0 }
            })
        }
        val apps = ProcessManager.instance.getAllAppInfosLimit20(app)
        // With exactly 20 non-system apps the size alone can't tell the cap from the filter; the
        // none check is what proves the system apps were skipped.
        assertEquals(20, apps.size)
        assertTrue(apps.none { it.isSystem })
        // More than the 25 added, so the unlimited call is not capped at 20 and also sees packages
        // besides these.
        assertTrue(ProcessManager.instance.getAllAppInfos(app).size > 25)
    }
}
