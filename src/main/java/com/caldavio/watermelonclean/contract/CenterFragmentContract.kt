/*
 * Pairs each personal-center request with the view callback that receives its successful result.
 * The three requests map one to one onto the three callbacks.
 */
package com.caldavio.watermelonclean.contract

import com.caldavio.common.base.BasePresenter
import com.caldavio.common.base.BaseView
import com.caldavio.watermelonclean.bean.Account
import com.caldavio.watermelonclean.bean.CenterFragBean
import com.caldavio.watermelonclean.bean.GlobleBean

/**
 * Pairs the personal center's requests with the view callbacks that report their results.
 */
interface CenterFragmentContract {
    interface Presenter : BasePresenter {
        fun fetchData()
        fun fetchGlobleConfig()
        /**
         * status travels to the backend as the request's status field; CenterFragment passes the
         * sign-in state there.
         */
        fun doRegister(code: String, status: String, androidId: String)
    }

    interface View : BaseView {
        fun onFetchDataSuccess(centerFragBean: CenterFragBean?)
        fun onFetchGlobleConfigSuccess(globleBean: GlobleBean?)
        fun onDoRegisterSuccess(account: Account?)
    }
}
