/*
 * Pairs a presenter and a view for binding a mobile number: the presenter requests an SMS code,
 * then binds with it, and the view gets each result.
 */
package com.caldavio.watermelonclean.contract

import com.caldavio.common.base.BasePresenter
import com.caldavio.common.base.BaseView
import com.caldavio.watermelonclean.bean.SmsBean

interface MobileBindFragmentContract {
    interface Presenter :BasePresenter{
        fun requestVerifyCode(mobilePhone:String)
        fun bindMobile(mobilePhone:String,smsCode:String,captchaCode:String,msgId:String)
    }
    /**
     * Both callbacks take nullable results, so implementations must handle null.
     */
    interface View :BaseView{
        fun onRequestVerifyCodeSuccess(smsBean:SmsBean?)
        fun onBindMobileSuccess(result:String?)
    }
}
