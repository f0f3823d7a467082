package com.caldavio.watermelonclean

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.caldavio.watermelonclean.bean.PageType
import com.caldavio.watermelonclean.fragment.DeepCleanFragment
import com.caldavio.watermelonclean.fragment.MobileBindFragment
import com.caldavio.watermelonclean.fragment.ProcessCleanFragment

/**
 * Opens the app's pages: a page with a fragment in PageActivity, every other one (Href and the
 * pages that live on the backend) as a web page at its URL.
 */
class AppNavigator private constructor() {

    companion object {
        val instance: AppNavigator by lazy { AppNavigator() }
    }

    fun navigation(activity: Activity?, redirectUrl: String, type: Int, bundle: Bundle = Bundle(), title: String = "") {
        when (type) {
            PageType.Clean.type, PageType.Speed.type, PageType.Cooling.type, PageType.PowerSaved.type ->
                open(activity, ProcessCleanFragment::class.java, bundle, title)
            PageType.DeepClean.type -> open(activity, DeepCleanFragment::class.java, bundle, title)
            PageType.BindMoblilephone.type -> open(activity, MobileBindFragment::class.java, bundle, title)
            else -> activity?.startActivity(
                Intent(activity, PageActivity::class.java)
                    .putExtra(PageActivity.URL, redirectUrl)
                    .putExtra(PageActivity.TITLE, title)
            )
        }
    }

    /**
     * Opens the fragment in PageActivity, with the bundle as its arguments.
     */
    fun open(activity: Activity?, page: Class<out Fragment>, bundle: Bundle = Bundle(), title: String = "") {
        activity?.startActivity(
            Intent(activity, PageActivity::class.java)
                .putExtra(PageActivity.PAGE, page.name)
                .putExtra(PageActivity.ARGS, bundle)
                .putExtra(PageActivity.TITLE, title)
        )
    }
}
