/*
 * Small device helpers that fall back to the Application when given no context: the Android id,
 * total and free memory in bytes, short toasts, and a standby estimate scaled from 48 hours. For
 * the estimate, 50 percent gives 50*48/100 = 24 and 1 percent gives 0.
 */
package com.caldavio.watermelonclean.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.provider.Settings
import com.blankj.utilcode.util.ToastUtils
import com.caldavio.watermelonclean.MyApp

object CommonUtil {
    /**
     * Hours of standby that a full battery gives.
     */
    private const val FULL_STANDBY_HOURS = 48

    @SuppressLint("HardwareIds")
    fun getAndroidId(): String =
        Settings.Secure.getString(MyApp.app.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun getTotalMemory(context: Context?): Long = getMemoryInfo(context).totalMem

    fun getAvailMemory(context: Context?): Long = getMemoryInfo(context).availMem

    private fun getMemoryInfo(context: Context?): ActivityManager.MemoryInfo {
        val am = (context ?: MyApp.app).getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Each call fills a fresh MemoryInfo.
        return ActivityManager.MemoryInfo().also { am.getMemoryInfo(it) }
    }

    /**
     * Hours of standby left at this battery percent.
     */
    fun getDaijiTime(percent: Int): Int = percent * FULL_STANDBY_HOURS / 100

    fun showToast(msg: String?) {
        ToastUtils.showShort(msg)
    }
}
