/*
 * Holds a download URL, two integer flags and a close-buttons string, all mutable.
 */
package com.caldavio.watermelonclean.bean

data class GlobleBean(var downloadUrl:String,var bindWxStatus:Int, var advFlag:Int, var closeButtons:String)
