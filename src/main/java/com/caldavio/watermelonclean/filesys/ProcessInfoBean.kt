/*
 * One running process as listed by the process-clean page.
 */
package com.caldavio.watermelonclean.filesys

import android.graphics.drawable.Drawable

data class ProcessInfoBean(var icon: Drawable?, var name: String?, var isSystem: Boolean, var packagename: String, var updateTime: Long)
