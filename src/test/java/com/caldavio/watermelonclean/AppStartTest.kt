/*
 * Checks app start under Robolectric: the launcher shows the home page, and InitManager takes
 * config, ads and a session from a local backend and caches them in preferences. It also checks
 * that the cache serves when the backend is down, that an empty cache leaves no ads, and that the
 * crash handler calls its callback before the previous handler.
 */
package com.caldavio.watermelonclean

import com.blankj.utilcode.util.SPUtils
import com.caldavio.watermelonclean.bean.AdPositonType
import com.caldavio.watermelonclean.fragment.FirstPageFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * The tests rely on starting with no cached config, ads or session, as the empty-cache and
     * empty-session checks show.
     */
    @Before
    fun reset() = resetApp()

    @After
    fun stopBackendCalls() {
        // Idles once more so replies still in flight are handled before the next test.
        idleUntil { true }
    }

    @Test
    fun launcherShowsHomePage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fl_main_container) is FirstPageFragment)
    }

    @Test
    fun initManagerTakesConfigAdsAndSessionFromBackend() {
        // closeButtons includes givePhone, which makes isCloseGiveGift true; advFlag 0 is the
        // value the wait looks for.
        Backend(closeButtons = "givePhone,withdraw", advFlag = 0).use { backend ->
            InitManager.initGlobleBean()
            idleUntil { InitManager.globleBean?.advFlag == 0 }
            assertTrue(InitManager.isCloseGiveGift)
            // The parsed config is also kept as JSON under globle_bean_json, the key the
            // backend-down test fills by hand.
            assertTrue(SPUtils.getInstance().getString("globle_bean_json").contains("givePhone"))

            var called = false
            // The callback fires once the ad config is ready, whether it came from the backend or
            // the cache.
            InitManager.initAdConfig { called = true }
            idleUntil { called }
            assertEquals(backend.redirect, InitManager.getFixedAdConfig()!!.play.redirect)
            assertNotNull(InitManager.getAdConfigItemByType(AdPositonType.AD_FIXED_HUDONG))

            InitManager.initSessionId()
            idleUntil { InitManager.session_id.isNotEmpty() }
            assertEquals(InitManager.session_id, SPUtils.getInstance().getString("sessionid"))

            InitManager.notifySeverWhenOpenHerf("question-7")
            idleUntil { backend.server.openedQuestions.contains("question-7") }
        }
    }

    @Test
    fun withBackendDownTheCacheServes() {
        SPUtils.getInstance().put("globle_bean_json", """{"downloadUrl":"","bindWxStatus":0,"advFlag":1,"closeButtons":"givePhone"}""")
        SPUtils.getInstance().put("ad_config_json", """[{"appAdsenseId":1,"advertisingDataList":[{"advertisingExtendData":"{\"base\":{},\"play\":{\"redirect\":\"cached\"}}"}]}]""")
        InitManager.initGlobleBean()
        // Asserted without waiting, so the cached config is applied inside initGlobleBean itself.
        assertTrue(InitManager.isCloseGiveGift)

        var called = false
        InitManager.initAdConfig { called = true }
        idleUntil { called }
        assertEquals("cached", InitManager.getFixedAdConfig()!!.play.redirect)

        // With no backend the login fails and the session stays empty.
        InitManager.login()
        idleUntil { true }
        assertEquals("", InitManager.session_id)
    }

    @Test
    fun emptyAdCacheLeavesNoAds() {
        var called = false
        InitManager.initAdConfig { called = true }
        idleUntil { called }
        assertNull(InitManager.getFixedAdConfig())
        assertNull(InitManager.getAdConfigItemByType(AdPositonType.AD_FIXED_HUDONG))
    }

    @Test
    fun crashHandlerHandsOnToCallbackThenPreviousHandler() {
        val seen = mutableListOf<String>()
        val original = Thread.getDefaultUncaughtExceptionHandler()
        // The preset handler records its call so the order can be checked.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> seen += "previous " + e.message }
        try {
            CrashHandler.getInstance(AppContext)!!.initialize { _, e -> seen += "callback " + e.message }
            // Invoked directly rather than thrown, so the test thread keeps running.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), RuntimeException("boom"))
            assertEquals(listOf("callback boom", "previous boom"), seen)
            assertSame(CrashHandler.getInstance(AppContext), Thread.getDefaultUncaughtExceptionHandler())
        } finally {
            // Restored so later tests keep the original default handler.
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
    }
}
