/*
 * Shows the personal center and drives its presenter: view setup fetches center data and the
 * global config and wires the register and settings taps. Register runs WeChat sign-in with state
 * "register" and sends the returned code, the state and the Android id to the backend. A returned
 * account is stored through InitManager and the center data is fetched again, so the new account's
 * details show.
 */
package com.caldavio.watermelonclean.fragment

import com.caldavio.watermelonclean.AppNavigator
import com.caldavio.watermelonclean.InitManager
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.bean.Account
import com.caldavio.watermelonclean.bean.CenterFragBean
import com.caldavio.watermelonclean.bean.GlobleBean
import com.caldavio.watermelonclean.contract.CenterFragmentContract
import com.caldavio.watermelonclean.presenter.CenterFragmentPresenter
import com.caldavio.watermelonclean.utils.CommonUtil
import com.frank.wallet.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_center.*
import wechat.WxSignIn

/**
 * The personal center: the account's center data, the backend's global config applied, WeChat
 * sign-in registered with the backend, and the way to Settings.
 */
class CenterFragment : BaseFragment(), CenterFragmentContract.View {
    val centerFragmentPresenter by lazy { CenterFragmentPresenter(this) }

    override fun getLayoutId(): Int = R.layout.fragment_center

    override fun M() {
        super.M()
        tv_register.setOnClickListener {
            WxSignIn.signIn(REGISTER_STATE) { code, state ->
                centerFragmentPresenter.doRegister(code, state, CommonUtil.getAndroidId())
            }
        }
        tv_settings.setOnClickListener { AppNavigator.instance.open(activity, SettingFragment::class.java) }
        centerFragmentPresenter.fetchData()
        centerFragmentPresenter.fetchGlobleConfig()
    }

    override fun onFetchDataSuccess(centerFragBean: CenterFragBean?) {
        // A missing bean or field shows as empty text inside the format string rather than "null".
        tv_nickname.text = getString(R.string.nickname, centerFragBean?.nickName ?: "")
        tv_mobile.text = getString(R.string.user_mobile, centerFragBean?.mobile ?: "")
    }

    override fun onFetchGlobleConfigSuccess(globleBean: GlobleBean?) {
        // Not read here; only handed to InitManager to keep.
        InitManager.updateGlobleBean(globleBean)
    }

    override fun onDoRegisterSuccess(account: Account?) {
        // A null account changes nothing and triggers no refetch.
        account?.let {
            InitManager.updateAccount(it)
            centerFragmentPresenter.fetchData()
        }
    }

    companion object {
        const val REGISTER_STATE = "register"
    }
}
