/*
 * The usage and privacy policy pages, served under the backend's base URL.
 */
package com.caldavio.watermelonclean.utils

import com.caldavio.watermelonclean.net.NetManager

object BaseProtocolUrlConstants {
    val USE_POLICY = NetManager.baseUrl + "protocol/use_policy.html"
    val PRIVATE_POLICY = NetManager.baseUrl + "protocol/private_policy.html"
}
