package com.caldavio.watermelonclean.bean

/**
 * advertisingExtendData is itself a JSON string, of an AdvertisingExtendData.
 */
data class AdvertisingData(var advertisingExtendData: String)
