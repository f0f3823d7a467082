/*
 * Names each ad position together with its numeric id.
 */
package com.caldavio.watermelonclean.bean

enum class AdPositonType(val adPostionId: Int) {
    AD_FIXED_HUDONG(1)
}
