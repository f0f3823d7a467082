/*
 * The backend's reply to a registration, holding only a session id.
 */
package com.caldavio.watermelonclean.bean

data class Account(var sessionId: String)
