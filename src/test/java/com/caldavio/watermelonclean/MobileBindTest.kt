package com.caldavio.watermelonclean

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.caldavio.watermelonclean.bean.PageType
import com.caldavio.watermelonclean.fragment.MobileBindFragment
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MobileBindTest {
    /**
     * Installed as RxJava's computation scheduler in setup, before the page exists, so timers the
     * page starts on that scheduler move only when the test advances this clock.
     */
    private val clock = TestScheduler()
    private lateinit var backend: Backend
    private lateinit var page: MobileBindFragment
    private val phone = "13800138000"

    @Before
    fun openBindPage() {
        resetApp()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        backend = Backend()
        InitManager.initSessionId()
        idleUntil { InitManager.session_id.isNotEmpty() }
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppNavigator.instance.navigation(home, PageType.BindMoblilephone.redirectUrl, PageType.BindMoblilephone.type)
        page = openPage(shadowOf(MyApp.app).nextStartedActivity).second as MobileBindFragment
    }

    @After
    fun stop() {
        // Restores System.out and frees the port; resetting RxJavaPlugins gives later tests the
        // real computation scheduler again.
        backend.close()
        RxJavaPlugins.reset()
    }

    private fun view(id: Int): TextView = page.requireView().findViewById(id)

    private fun requestCode(): String {
        // Cleared first so the wait below sees this request's reply and not an earlier one;
        // Backend.printed takes the last match, so the code returned is the newest one for the
        // number.
        page.smsBean = null
        view(R.id.tv_send_verify_code).performClick()
        idleUntil { page.smsBean != null }
        return backend.printed("SMS to $phone: verify code (\\d+)")
    }

    private fun toastAfter(action: () -> Unit): String {
        // Cleared so a toast from an earlier step can't end the wait.
        ShadowToast.reset()
        action()
        idleUntil { latestToast() != null }
        return latestToast()!!
    }

    @Test
    fun sendCountsDownThenConfirmBinds() {
        assertFalse(view(R.id.tv_send_verify_code).isEnabled)
        view(R.id.et_phone_num).text = phone
        assertTrue(view(R.id.tv_send_verify_code).isEnabled)
        val code = requestCode()
        // Three seconds into the countdown the button shows 7 left, so it counts down from 10;
        // after the other 7 seconds it is back to its first text and enabled again.
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        // The condition already holds, so this is one pass of the main looper that applies the
        // view updates posted by the ticks.
        idleUntil { true }
        assertEquals("重新获取7", view(R.id.tv_send_verify_code).text)
        assertFalse(view(R.id.tv_send_verify_code).isEnabled)
        clock.advanceTimeBy(7, TimeUnit.SECONDS)
        idleUntil { true }
        assertEquals(MyApp.app.getString(R.string.send_verify_code), view(R.id.tv_send_verify_code).text)
        assertTrue(view(R.id.tv_send_verify_code).isEnabled)

        view(R.id.et_verify_code).text = code
        assertTrue(view(R.id.tv_confirm).isEnabled)
        assertEquals(MyApp.app.getString(R.string.bindmobile_success), toastAfter { view(R.id.tv_confirm).performClick() })
    }

    @Test
    fun tooManyRequestsAskForTheImageCode() {
        view(R.id.et_phone_num).text = phone
        repeat(2) { requestCode() }
        val code = requestCode()
        assertEquals(-69, page.smsBean!!.code)
        view(R.id.et_verify_code).text = code
        view(R.id.tv_confirm).performClick()
        idleUntil { page.baseDialogFragment.dialog?.isShowing == true }
        val dialog = page.baseDialogFragment.requireView()
        assertNotNull(dialog.findViewById<ImageView>(R.id.iv_image_code).drawable)

        val confirm = dialog.findViewById<View>(R.id.tv_image_code_confirm)
        // With the image-code field empty, the page refuses with a toast and keeps the dialog
        // open.
        assertEquals(MyApp.app.getString(R.string.image_code_un_invalid), toastAfter { confirm.performClick() })
        assertTrue(page.baseDialogFragment.dialog!!.isShowing)
        dialog.findViewById<EditText>(R.id.et_image_code).setText(backend.printed("Image code for $phone: (\\d+)"))
        assertEquals(MyApp.app.getString(R.string.bindmobile_success), toastAfter { confirm.performClick() })
    }

    @Test
    fun wrongNumberOrCodeIsRefused() {
        view(R.id.et_phone_num).text = "12345"
        assertEquals(MyApp.app.getString(R.string.mobile_not_invalid), toastAfter { view(R.id.tv_send_verify_code).performClick() })

        view(R.id.et_phone_num).text = phone
        val code = requestCode()
        // Only the last digit changes, by adding one modulo 10: 482915 becomes 482916 and a final
        // 9 becomes 0, so the code always differs. The toast then shows the backend's refusal
        // text.
        view(R.id.et_verify_code).text = code.dropLast(1) + (code.last() - '0' + 1) % 10
        assertEquals("验证码错误", toastAfter { view(R.id.tv_confirm).performClick() })
    }
}
