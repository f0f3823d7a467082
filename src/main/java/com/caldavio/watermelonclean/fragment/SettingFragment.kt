/*
 * Shows the settings list and sends each of its six items to a page through navigate, which hands
 * the page's URL and type to AppNavigator. The two policy items share the Href page type and are
 * told apart only by the title passed with them. onDestroyView clears the ad container's child
 * views.
 */
package com.caldavio.watermelonclean.fragment

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.frank.wallet.base.BaseFragment
import com.caldavio.watermelonclean.AppNavigator
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.bean.PageType
import com.caldavio.watermelonclean.utils.BaseProtocolUrlConstants
import com.caldavio.watermelonclean.view.SettingItemView

import kotlinx.android.synthetic.main.fragment_setting.*

class SettingFragment : BaseFragment(), View.OnClickListener {
    override fun M() {
        super.M()
        L(getString(R.string.settings), false)
        siv_bindmobile.setOnClickListener(this)
        siv_customer_service_info.setOnClickListener(this)
        siv_user_policy.setOnClickListener(this)
        siv_user_feedback.setOnClickListener(this)
        siv_private_policy.setOnClickListener(this)
        siv_change_wx.setOnClickListener(this)
        initAd()

    }

    private fun initAd() {
        val activity = activity ?: return


    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_setting
    }

    // Clicks are matched against ids from the com.caldavio.dashixiong R class; an unmatched or
    // null view does nothing.
    override fun onClick(v: View?) {
        when (v?.id) {
            com.caldavio.dashixiong.R.id.siv_bindmobile -> {
                navigate(PageType.BindMoblilephone)
            }
            com.caldavio.dashixiong.R.id.siv_customer_service_info -> {
                navigate(PageType.CustomerService)
            }
            com.caldavio.dashixiong.R.id.siv_user_policy -> {
                // Both policy items pass a new Bundle and their title string, which navigate uses
                // to choose the URL.
                navigate(PageType.Href, Bundle(), getString(R.string.user_policy))
            }
            com.caldavio.dashixiong.R.id.siv_user_feedback -> {
                navigate(PageType.UserFeedBack)
            }
            com.caldavio.dashixiong.R.id.siv_private_policy -> {
                navigate(PageType.Href, Bundle(), getString(R.string.privacy_policy))
            }
            com.caldavio.dashixiong.R.id.siv_change_wx -> {
                navigate(PageType.ChangeWX)
            }
            else -> 0
        }
    }

    /**
     * Href pages pick the protocol URL by their title; other pages use their own redirect URL.
     */
    private fun navigate(
        pageType: PageType,
        bundle: Bundle = Bundle(),
        title: String = ""
    ) {

        // The user-policy title selects USE_POLICY, and any other title, including the empty
        // default, falls to PRIVATE_POLICY. Non-Href pages ignore the bundle and title arguments.
        when (pageType) {
            PageType.Href -> {
                val href: String
                if (title == getString(R.string.user_policy)) {
                    href = BaseProtocolUrlConstants.USE_POLICY
                } else {
                    href = BaseProtocolUrlConstants.PRIVATE_POLICY
                }
                AppNavigator.instance.navigation(
                    activity,
                    href,
                    PageType.Href.type, bundle, title
                )
            }
            else -> {
                AppNavigator.instance
                    .navigation(
                        activity,
                        pageType.redirectUrl,
                        pageType.type
                    )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Child views are removed from the ad container when the view is torn down.
        val container = requireView().findViewById<FrameLayout>(R.id.fl_container_ad_setting)
        container?.removeAllViews()
    }

}
