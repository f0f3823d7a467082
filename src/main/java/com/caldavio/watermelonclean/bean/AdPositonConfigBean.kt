package com.caldavio.watermelonclean.bean

/**
 * One ad position and its ads, as the backend configures them.
 */
data class AdPositonConfigBean(var appAdsenseId: Int, var advertisingDataList: List<AdvertisingData>)
