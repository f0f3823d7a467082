package com.caldavio.watermelonclean.bean

/**
 * The backend's answer to a verify-code request. Code -69 asks for the image code: captchaCode is
 * the image as Base64 and msgId names it; the typed image code is kept in imgCode.
 */
data class SmsBean(var code: Int, var msg: String?, var captchaCode: String?, var imgCode: String?, var msgId: String?)
