package com.caldavio.watermelonclean.bean

/**
 * The backend's reply: code 0 is success, any other code comes with a message.
 */
data class BaseEntity<T>(var code: Int, var msg: String?, var data: T?) {
    val isSuccess: Boolean
        get() = code == 0
}
