/*
 * Pairs a folder path with a selection flag that starts false.
 */
package com.caldavio.watermelonclean.filesys

data class ImageFold(var path:String,var isChecked:Boolean = false)
