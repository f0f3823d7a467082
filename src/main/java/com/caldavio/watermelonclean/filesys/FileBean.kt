/*
 * Describes a media file by path, duration, size and modification time; isChecked defaults to
 * false, so new items start unselected.
 */
package com.caldavio.watermelonclean.filesys

data class FileBean(var path:String,var duration:Long,var size:Long,var lastModified:Long,var isChecked:Boolean = false)
