/*
 * Lets the user bind a mobile number. A valid phone enables the send button, which asks the
 * presenter for an SMS code and starts a countdown that locks the button. Typing in either field
 * re-runs changeBtLoginState, which decides whether the send and confirm buttons are enabled. The
 * presenter's reply lands in onRequestVerifyCodeSuccess, which keeps the SmsBean that the confirm
 * button later reads. Confirm binds at once, or first shows a dialog asking for an image code when
 * the stored bean's code is -69. The countdown's Disposable is held in mDisposable so a new send
 * or onDestroyView can stop it.
 */
package com.caldavio.watermelonclean.fragment

import android.graphics.BitmapFactory
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.frank.wallet.base.BaseFragment
import com.caldavio.common.base.BaseDialogFragment
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.bean.SmsBean
import com.caldavio.watermelonclean.contract.MobileBindFragmentContract
import com.caldavio.watermelonclean.presenter.MobileBindFragmentPresenter
import com.caldavio.watermelonclean.utils.CommonUtil

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_mobile_bind.*

class MobileBindFragment : BaseFragment(), MobileBindFragmentContract.View {


    // Wires both text fields to changeBtLoginState and sets up the send and confirm buttons; send
    // starts disabled because no phone has been typed yet.
    override fun M() {
        super.M()
        initCommonTitle(getString(R.string.bindmobile))
        tv_send_verify_code.isEnabled = false
        et_phone_num.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The check runs after each edit and reads both fields again rather than using s,
                // so either field's change re-evaluates both buttons.
                changeBtLoginState()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

        })
        et_verify_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                changeBtLoginState()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

        })
        tv_send_verify_code.setOnClickListener {
            val phoneNumStr = et_phone_num.text.toString().trim()
            if (!TextUtils.isEmpty(phoneNumStr) && RegexUtils.isMobileExact(phoneNumStr)) {
                fetchData(phoneNumStr)
                // Emits 0 through TIME_RESET, one value per second starting at once. With
                // TIME_RESET 10 that is 11 ticks over ten seconds, showing 10 down to 0, and then
                // completion re-enables the button.
                val disposable = Flowable.intervalRange(
                    0,
                    TIME_RESET + 1,
                    0,
                    1,
                    TimeUnit.SECONDS
                ).observeOn(
                    AndroidSchedulers.mainThread()
                ).doOnNext {
                    // Disabling on every tick keeps the button locked even when an edit to the
                    // phone field makes changeBtLoginState enable it mid-countdown.
                    tv_send_verify_code.isEnabled = false
                    tv_send_verify_code.text =
                        resources.getString(R.string.reget) + (TIME_RESET - it)
                }.doOnComplete {

                    tv_send_verify_code.isEnabled = true
                    tv_send_verify_code.setText(R.string.send_verify_code)

                }.subscribe()
                // A send made mid-countdown replaces the earlier countdown, and the last one is
                // disposed in onDestroyView, so no ticks write to views that no longer exist.
                mDisposable?.dispose()
                mDisposable = disposable
            } else {
                ToastUtils.showShort(getString(R.string.mobile_not_invalid))
            }
        }

        // Nothing happens until a verify-code reply has stored smsBean; the bean's code decides
        // whether an image code is needed first.
        tv_confirm.setOnClickListener {
            val bean = smsBean
            if (bean != null) {
                if (bean.code == -69) {
                    baseDialogFragment.showDialog(
                        fragmentManager,
                        R.layout.dialog_img_sms_code,
                        false,
                        false,
                        convertView = fun(it: View) {

                            it.findViewById<EditText>(R.id.et_image_code).addTextChangedListener(
                                object :
                                    TextWatcher {
                                    override fun afterTextChanged(s: Editable?) {
                                        // Each edit writes the trimmed text into the stored bean,
                                        // which the dialog's confirm button then reads.
                                        smsBean?.imgCode = s.toString().trim()
                                    }

                                    override fun beforeTextChanged(
                                        s: CharSequence?,
                                        start: Int,
                                        count: Int,
                                        after: Int
                                    ) {

                                    }

                                    override fun onTextChanged(
                                        s: CharSequence?,
                                        start: Int,
                                        before: Int,
                                        count: Int
                                    ) {

                                    }

                                })

                            // captchaCode is decoded from Base64 to bytes and then to a Bitmap
                            // shown in the dialog's image view.
                            val bitmapArray: ByteArray =
                                Base64.decode(bean.captchaCode, Base64.DEFAULT)
                            val bitmap =
                                BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)
                            it.findViewById<ImageView>(R.id.iv_image_code).setImageBitmap(bitmap)
                            it.findViewById<TextView>(R.id.tv_image_code_confirm)
                                .setOnClickListener {
                                    // An empty image code keeps the dialog open and shows a toast.
                                    // Otherwise the dialog closes and binding sends the phone, the
                                    // SMS code, the image code and the msgId, with null fields
                                    // sent as empty strings.
                                    if (TextUtils.isEmpty(smsBean?.imgCode)) {
                                        CommonUtil.showToast(getString(R.string.image_code_un_invalid))
                                    } else {
                                        baseDialogFragment.dismiss()
                                        smsBean?.let { it1 ->
                                            mobileBindFragmentPresenter.bindMobile(
                                                et_phone_num.text.toString().trim(),
                                                et_verify_code.text.toString().trim(),
                                                it1.imgCode ?: "", it1.msgId ?: ""
                                            )
                                        }
                                    }
                                }

                        }
                    )
                } else {
                    // Without the image-code step, both extra arguments are empty.
                    mobileBindFragmentPresenter.bindMobile(
                        et_phone_num.text.toString().trim(),
                        et_verify_code.text.toString().trim(), "", ""
                    )
                }

            }
        }


    }

    // Send is enabled only for a phone that passes RegexUtils.isMobileExact. Confirm also needs a
    // trimmed code of 4 to 6 characters, so with a valid phone "1234" enables it while "123" or
    // "1234567" does not.
    private fun changeBtLoginState() {
        val phoneNumStr = et_phone_num.text.toString().trim()
        val verifyCodeStr = et_verify_code.text.toString().trim()
        if (!TextUtils.isEmpty(phoneNumStr) && RegexUtils.isMobileExact(phoneNumStr)) {
            tv_send_verify_code.isEnabled = true
        } else {
            tv_send_verify_code.isEnabled = false
        }
        if (
            !TextUtils.isEmpty(phoneNumStr) && RegexUtils.isMobileExact(phoneNumStr) &&
            !TextUtils.isEmpty(verifyCodeStr) && verifyCodeStr.length <= 6 && verifyCodeStr.length >= 4
        ) {
            tv_confirm.isEnabled = true
        } else {
            tv_confirm.isEnabled = false
        }
    }

    private fun fetchData(
        phoneStr: String
    ) {
        mobileBindFragmentPresenter.requestVerifyCode(
            phoneStr
        )

    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_mobile_bind
    }

    // One dialog instance is created on first use and reused each time the image-code dialog is
    // shown.
    val baseDialogFragment by lazy { BaseDialogFragment() }
    // Holds the latest verify-code reply; it stays null until the first reply and is replaced by
    // each later one.
    var smsBean: SmsBean? = null
    var mDisposable: Disposable? = null
    val mobileBindFragmentPresenter by lazy { MobileBindFragmentPresenter(this) }
    // Countdown length in seconds after each send.
    val TIME_RESET: Long = 10
    // The bean is stored whatever its code, so confirm acts on it. Its msg is shown as a toast for
    // any code other than 0 and -69.
    override fun onRequestVerifyCodeSuccess(smsBean: SmsBean?) {
        this.smsBean = smsBean

        if (smsBean != null && smsBean.code != 0 && smsBean.code != -69) {
            CommonUtil.showToast(smsBean.msg)
        }

    }

    override fun onBindMobileSuccess(result: String?) {
        CommonUtil.showToast(getString(R.string.bindmobile_success))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a running countdown so its ticks no longer touch this view's widgets.
        mDisposable?.dispose()
    }


}
