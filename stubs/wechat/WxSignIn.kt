package wechat

import java.util.UUID

/**
 * Stand-in for WeChat sign-in, a sign-in service that is not rebuilt here: every sign-in is agreed
 * at once and answered with a fresh one-time code and the state the app sent, as WeChat answers.
 */
object WxSignIn {
    fun signIn(state: String, callback: (code: String, state: String) -> Unit) {
        callback(UUID.randomUUID().toString().replace("-", ""), state)
    }
}
