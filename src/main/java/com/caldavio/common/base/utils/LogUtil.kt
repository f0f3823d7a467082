/*
 * Writes debug messages to Logcat, under tag "LogUtil" unless another is given.
 */
package com.caldavio.common.base.utils

import android.util.Log

object LogUtil {
    fun d(msg: String, tag: String = "LogUtil") {
        Log.d(tag, msg)
    }
}
