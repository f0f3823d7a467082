package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

/**
 * Stand-in for the app's backend, which can't be had: an HTTP server on loopback that answers the
 * calls the app posts to api/fetch. Accounts, verify codes and bindings live in memory; the global
 * config and the ad position config are read from a data file on every call, so a run can edit it.
 * The SMS gateway's stand-in is the console: each verify code is printed there.
 */
class BackendServer(
    port: Int = System.getProperty("backend.port", "18787").toInt(),
    private val configFile: File = File(System.getProperty("backend.config", "stubs/backend/config.json"))
) {
    private class Account(val sessionId: String, var nickName: String? = null, var mobile: String? = null)

    private val gson = Gson()
    private val random = SecureRandom()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val accounts = ConcurrentHashMap<String, Account>()
    private val sessionByDevice = ConcurrentHashMap<String, String>()
    private val smsCodes = ConcurrentHashMap<String, String>()
    private val smsRequests = ConcurrentHashMap<String, Int>()
    private val captchaByMobile = ConcurrentHashMap<String, Pair<String, String>>()
    val openedQuestions = CopyOnWriteArrayList<String>()

    init {
        server.createContext("/api/fetch") { exchange -> reply(exchange) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun reply(exchange: HttpExchange) {
        val answer = try {
            val request = gson.fromJson(exchange.requestBody.reader(Charsets.UTF_8).readText(), JsonObject::class.java)
            val params = request.getAsJsonObject("params") ?: JsonObject()
            val param = { name: String -> params.get(name)?.asString ?: "" }
            answer(request.get("method")?.asString ?: "", request.get("sessionId")?.asString ?: "", param)
        } catch (e: Exception) {
            failure("bad request: ${e.message}")
        }
        val bytes = gson.toJson(answer).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun answer(method: String, sessionId: String, param: (String) -> String): Map<String, Any?> {
        val account = accounts[sessionId]
        return when (method) {
            "login" -> success(mapOf("sessionId" to login(param("imei")).sessionId))
            "getGlobleBean" -> success(config().get("globleBean"))
            "requstAdPostionConfig" -> success(config().get("adPositionConfig"))
            "notifySeverWhenOpenHerf" -> {
                openedQuestions += param("questionId")
                success(null)
            }
            "center" -> if (account == null) failure("请先登录") else
                success(mapOf("nickName" to account.nickName, "mobile" to account.mobile))
            "doRegister" -> if (param("code").isEmpty()) failure("登录失败") else {
                val registered = account ?: login(param("androidId"))
                registered.nickName = "微信用户" + param("code").take(6)
                success(mapOf("sessionId" to registered.sessionId))
            }
            "requestVerifyCode" -> requestVerifyCode(param("mobile"))
            "bindMobile" -> bindMobile(account, param("mobile"), param("smsCode"), param("captchaCode"), param("msgId"))
            else -> failure("unknown method $method")
        }
    }

    private fun login(deviceId: String): Account {
        val sessionId = sessionByDevice.getOrPut(deviceId) { UUID.randomUUID().toString() }
        return accounts.getOrPut(sessionId) { Account(sessionId) }
    }

    /**
     * Sends a fresh code each time; past MAX_SMS_REQUESTS for one number the reply also carries an
     * image code (code -69) that binding must then give.
     */
    private fun requestVerifyCode(mobile: String): Map<String, Any?> {
        val code = digits(6)
        smsCodes[mobile] = code
        println("SMS to $mobile: verify code $code")
        val msgId = UUID.randomUUID().toString()
        if (smsRequests.merge(mobile, 1, Int::plus)!! <= MAX_SMS_REQUESTS) {
            return success(mapOf("code" to 0, "msg" to "验证码已发送", "msgId" to msgId))
        }
        val imageCode = digits(4)
        captchaByMobile[mobile] = msgId to imageCode
        // The image goes to the app; the console, where no image shows, gets its text.
        println("Image code for $mobile: $imageCode")
        return success(
            mapOf("code" to -69, "msg" to "请输入图形验证码", "captchaCode" to captchaImage(imageCode), "msgId" to msgId)
        )
    }

    private fun bindMobile(account: Account?, mobile: String, smsCode: String, captchaCode: String, msgId: String): Map<String, Any?> {
        if (account == null) return failure("请先登录")
        if (smsCode.isEmpty() || smsCodes[mobile] != smsCode) return failure("验证码错误")
        val captcha = captchaByMobile[mobile]
        if (captcha != null && captcha != (msgId to captchaCode)) return failure("图形验证码错误")
        account.mobile = mobile
        smsCodes.remove(mobile)
        smsRequests.remove(mobile)
        captchaByMobile.remove(mobile)
        return success(mobile)
    }

    private fun config(): JsonObject = gson.fromJson(configFile.readText(Charsets.UTF_8), JsonObject::class.java)

    private fun digits(count: Int) = (1..count).map { random.nextInt(10) }.joinToString("")

    /**
     * The image code drawn as a PNG, digit by digit in a 3 by 5 grid of blocks, as Base64.
     */
    private fun captchaImage(code: String): String {
        val block = 6
        val image = BufferedImage((code.length * 4 + 1) * block, 7 * block, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = Color.WHITE
        graphics.fillRect(0, 0, image.width, image.height)
        graphics.color = Color(0x0D47A1)
        code.forEachIndexed { index, digit ->
            val rows = DIGIT_ROWS[digit - '0']
            for (cell in 0 until 15) {
                if (rows[cell] == '1') {
                    graphics.fillRect(((index * 4 + 1) + cell % 3) * block, (1 + cell / 3) * block, block, block)
                }
            }
        }
        graphics.dispose()
        val png = ByteArrayOutputStream()
        ImageIO.write(image, "png", png)
        return Base64.getEncoder().encodeToString(png.toByteArray())
    }

    private fun success(data: Any?) = mapOf("code" to 0, "msg" to "ok", "data" to data)

    private fun failure(msg: String) = mapOf("code" to 1, "msg" to msg, "data" to null)

    companion object {
        const val MAX_SMS_REQUESTS = 2

        private val DIGIT_ROWS = listOf(
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"
        )
    }
}

fun main() {
    System.setProperty("java.awt.headless", "true")
    val server = BackendServer().start()
    println("Backend stand-in listening on 127.0.0.1:${System.getProperty("backend.port", "18787")}")
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
}
