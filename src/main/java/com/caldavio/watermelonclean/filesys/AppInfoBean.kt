/*
 * Holds one app's icon, name, package name, system flag and last update time.
 */
package com.caldavio.watermelonclean.filesys

import android.graphics.drawable.Drawable

data class AppInfoBean(var appIcon: Drawable, var appName: String, var appPackageName: String, var isSystem:Boolean, var lastUpdateTime:Long)
