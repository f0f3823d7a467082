package com.caldavio.watermelonclean.bean

import com.caldavio.watermelonclean.net.NetManager

/**
 * The pages the app opens. Those with a redirectUrl live on the backend and open as web pages.
 */
enum class PageType(val redirectUrl: String, val type: Int) {
    Checkin(NetManager.baseUrl + "page/checkin", 1),
    Href("", 2),
    Clean("", 3),
    Speed("", 4),
    PowerSaved("", 5),
    Antivirus(NetManager.baseUrl + "page/antivirus", 6),
    Cooling("", 7),
    DeepClean("", 8),
    NetworkSpeed(NetManager.baseUrl + "page/network_speed", 9),
    BindMoblilephone("", 10),
    CustomerService(NetManager.baseUrl + "page/customer_service", 11),
    UserFeedBack(NetManager.baseUrl + "page/feedback", 12),
    ChangeWX(NetManager.baseUrl + "page/change_wx", 13)
}
