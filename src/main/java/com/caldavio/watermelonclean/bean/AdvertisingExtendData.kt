/*
 * Holds a Base and a Play together as one immutable data pair.
 */
package com.caldavio.watermelonclean.bean

data class AdvertisingExtendData(val base:Base,val play:Play)
