package com.caldavio.watermelonclean.utils

import android.content.Context
import android.view.View
import com.blankj.utilcode.util.BarUtils

object StatusBarUtil {
    /**
     * Pads the view's top by the status bar's height, so that a title under the bar stays in sight.
     */
    fun setPaddingSmart(context: Context?, view: View) {
        view.setPadding(view.paddingLeft, view.paddingTop + BarUtils.getStatusBarHeight(), view.paddingRight, view.paddingBottom)
    }
}
