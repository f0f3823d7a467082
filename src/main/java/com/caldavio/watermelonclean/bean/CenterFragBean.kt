/*
 * Nickname and mobile for the personal center; either may be null.
 */
package com.caldavio.watermelonclean.bean

data class CenterFragBean(var nickName: String?, var mobile: String?)
