package com.caldavio.watermelonclean

import android.app.ActivityManager
import android.os.Debug
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The device's answer that Robolectric's ActivityManager lacks: one MemoryInfo for each process asked
 * about. Registered for every test and the start in robolectric.properties.
 */
@Implements(ActivityManager::class)
class ShadowProcessMemory : org.robolectric.shadows.ShadowActivityManager() {
    @Implementation
    fun getProcessMemoryInfo(pids: IntArray): Array<Debug.MemoryInfo> = Array(pids.size) { Debug.MemoryInfo() }
}
