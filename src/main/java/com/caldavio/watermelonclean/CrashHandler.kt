/*
 * Installs one process-wide handler for uncaught exceptions. The first initialize saves the
 * current default as previous and takes its place. Each crash is then logged with its stack trace,
 * passed to the callback and passed on to previous.
 */
package com.caldavio.watermelonclean

import android.content.Context
import android.util.Log
import com.caldavio.common.base.utils.LogUtil

/**
 * Catches uncaught exceptions: logs them, hands them to the callback and then to the handler that
 * was there before.
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    companion object {
        private val instance by lazy { CrashHandler() }

        fun getInstance(context: Context): CrashHandler? = instance
    }

    private var previous: Thread.UncaughtExceptionHandler? = null
    private var callback: (Thread, Throwable) -> Unit = { _, _ -> }

    fun initialize(callback: (Thread, Throwable) -> Unit) {
        this.callback = callback
        // Checked so a repeat call only swaps the callback and never saves this handler as its own
        // previous.
        if (Thread.getDefaultUncaughtExceptionHandler() !== this) {
            previous = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(this)
        }
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        LogUtil.d(Log.getStackTraceString(e), "CrashHandler")
        callback(t, e)
        previous?.uncaughtException(t, e)
    }
}
