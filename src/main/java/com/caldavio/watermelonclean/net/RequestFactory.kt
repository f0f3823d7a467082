/*
 * Builds the JSON text for each backend call as one object with method, sessionId and params. The
 * session is read from InitManager.session_id each time a body is built, so a call carries
 * whatever session is set at that moment.
 */
package com.caldavio.watermelonclean.net

import com.caldavio.watermelonclean.InitManager
import com.google.gson.Gson

/**
 * The JSON body of each call: its method, the session and the call's parameters.
 */
object RequestFactory {
    private val gson = Gson()

    /**
     * For example, login("abc") gives method "login", the current session and params
     * {"imei":"abc"}; with no pairs, params is an empty object.
     */
    private fun request(method: String, vararg params: Pair<String, String>): String =
        gson.toJson(mapOf("method" to method, "sessionId" to InitManager.session_id, "params" to mapOf(*params)))

    fun getGlobleBean() = request("getGlobleBean")

    fun requstAdPostionConfig() = request("requstAdPostionConfig")

    fun login(imei: String) = request("login", "imei" to imei)

    fun notifySeverWhenOpenHerf(questionId: String) = request("notifySeverWhenOpenHerf", "questionId" to questionId)

    fun center() = request("center")

    fun doRegister(code: String, status: String, androidId: String) =
        request("doRegister", "code" to code, "status" to status, "androidId" to androidId)

    fun bindMobile(mobile: String, smsCode: String, captchaCode: String, msgId: String) =
        request("bindMobile", "mobile" to mobile, "smsCode" to smsCode, "captchaCode" to captchaCode, "msgId" to msgId)

    fun requestVerifyCode(mobile: String) = request("requestVerifyCode", "mobile" to mobile)
}
