/*
 * Robolectric tests of the center tab and its settings page. openCenter launches MainActivity,
 * switches to the center tab and waits until CenterFragment fills the container. Navigation is
 * read from the application's queue of started activities, and a page is built only when its
 * intent goes to openPage. Tests that need the backend run it inside use, so System.out and the
 * port are restored even when an assertion fails.
 */
package com.caldavio.watermelonclean

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.caldavio.watermelonclean.bean.PageType
import com.caldavio.watermelonclean.fragment.CenterFragment
import com.caldavio.watermelonclean.fragment.MobileBindFragment
import com.caldavio.watermelonclean.utils.BaseProtocolUrlConstants
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsCenterTest {
    @Before
    fun reset() = resetApp()

    private fun openCenter(): View {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<View>(R.id.tv_tab_center).performClick()
        // Polls rather than checking once, so a fragment commit that runs on a later looper pass
        // is still waited for.
        idleUntil { home.supportFragmentManager.findFragmentById(R.id.fl_main_container) is CenterFragment }
        return home.findViewById(R.id.fl_main_container)
    }

    @Test
    fun eachSettingOpensItsPage() {
        val center = openCenter()
        center.findViewById<View>(R.id.tv_settings).performClick()
        // Only the settings activity is built here; the pages it opens are checked by their
        // intents alone.
        val settings = openPage(shadowOf(MyApp.app).nextStartedActivity).first.get()
        assertEquals(MyApp.app.getString(R.string.settings), settings.supportActionBar!!.title)
        val targets = mapOf(
            R.id.siv_bindmobile to MobileBindFragment::class.java.name,
            R.id.siv_customer_service_info to PageType.CustomerService.redirectUrl,
            R.id.siv_user_policy to BaseProtocolUrlConstants.USE_POLICY,
            R.id.siv_user_feedback to PageType.UserFeedBack.redirectUrl,
            R.id.siv_private_policy to BaseProtocolUrlConstants.PRIVATE_POLICY,
            R.id.siv_change_wx to PageType.ChangeWX.redirectUrl
        )
        targets.forEach { (id, target) ->
            settings.findViewById<View>(id).performClick()
            val intent = shadowOf(MyApp.app).nextStartedActivity
            assertEquals(target, intent.getStringExtra(PageActivity.PAGE) ?: intent.getStringExtra(PageActivity.URL))
        }
        // Clicked again to build the policy page itself: the first child of its content view must
        // be a WebView that has loaded the policy URL.
        settings.findViewById<View>(R.id.siv_private_policy).performClick()
        val policy = openPage(shadowOf(MyApp.app).nextStartedActivity).first.get()
        assertEquals(MyApp.app.getString(R.string.privacy_policy), policy.title)
        val web = policy.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals(BaseProtocolUrlConstants.PRIVATE_POLICY, shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun centerShowsDataAppliesConfigAndRegisters() {
        Backend(advFlag = 0).use {
            InitManager.initSessionId()
            idleUntil { InitManager.session_id.isNotEmpty() }
            val center = openCenter()
            val nickname = center.findViewById<TextView>(R.id.tv_nickname)
            idleUntil { nickname.text.isNotEmpty() && InitManager.globleBean?.advFlag == 0 }
            // Before registering, the account has no nickname, so the label is the format string
            // filled with an empty name.
            assertEquals(MyApp.app.getString(R.string.nickname, ""), nickname.text)

            center.findViewById<View>(R.id.tv_register).performClick()
            idleUntil { nickname.text.contains("微信用户") }
            assertEquals(InitManager.session_id, SPUtils.getInstance().getString("sessionid"))
        }
    }

    @Test
    fun centerToastsRefusalAndUnreachableBackend() {
        // No backend is running yet, so the center's request fails and some toast appears.
        openCenter()
        idleUntil { latestToast() != null }
        // Now the backend answers, but resetApp left no session, so the center call is refused
        // with 请先登录.
        Backend().use {
            openCenter()
            idleUntil { latestToast() == "请先登录" }
        }
    }
}
