package com.caldavio.watermelonclean

import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.provider.MediaStore.Files.FileColumns
import android.widget.TextView
import androidx.fragment.app.Fragment
import backend.BackendServer
import com.blankj.utilcode.util.SPUtils
import com.caldavio.watermelonclean.fragment.FirstPageFragment
import mediastore.MediaStoreProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

/**
 * Forgets what an earlier test left: SPUtils keeps its preferences, InitManager its state.
 */
fun resetApp() {
    SPUtils.getInstance().clear()
    InitManager.session_id = ""
    InitManager.globleBean = null
    InitManager.adPositonConfigBeanList = null
    InitManager.isCloseGiveGift = false
    FirstPageFragment.isCleanFinish = false
}

/**
 * Runs the main looper until the condition holds: the backend's replies arrive on it.
 */
fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/**
 * The text of the latest toast, which ToastUtils shows in a view of its own.
 */
fun latestToast(): String? =
    ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

/**
 * The backend stand-in on the app's default address, with a config file made from these values;
 * what it prints (the SMS gateway's stand-in) is kept in console.
 */
class Backend(closeButtons: String = "", advFlag: Int = 1) : AutoCloseable {
    val console = ByteArrayOutputStream()
    private val out = System.out
    val redirect = "http://127.0.0.1:18787/page/activity"
    private val config = File.createTempFile("config", ".json").apply {
        writeText(
            """{"globleBean":{"downloadUrl":"","bindWxStatus":0,"advFlag":$advFlag,"closeButtons":"$closeButtons"},
            "adPositionConfig":[{"appAdsenseId":1,"advertisingDataList":[{"advertisingExtendData":
            "{\"base\":{},\"play\":{\"redirect\":\"$redirect\"}}"}]}]}"""
        )
    }
    val server = BackendServer(18787, config).start()

    init {
        System.setOut(PrintStream(console, true))
    }

    fun printed(regex: String): String = Regex(regex).findAll(console.toString()).last().groupValues[1]

    override fun close() {
        System.setOut(out)
        server.stop()
    }
}

/**
 * Opens a page the way AppNavigator's intent asks, and returns it with its fragment.
 */
fun openPage(intent: Intent): Pair<ActivityController<PageActivity>, Fragment?> {
    val controller = Robolectric.buildActivity(PageActivity::class.java, intent).setup()
    shadowOf(Looper.getMainLooper()).idle()
    return controller to controller.get().supportFragmentManager.findFragmentById(android.R.id.content)
}

/**
 * Registers the MediaStore stand-in and fills it with real files: each a (name, size, mime type)
 * under the app's files dir.
 */
fun fillMediaStore(vararg files: Triple<String, Int, String>): List<File> {
    Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
    return files.mapIndexed { index, (name, size, mime) ->
        val file = File(MyApp.app.filesDir, name).apply { writeBytes(ByteArray(size)) }
        val uri = when (mime.substringBefore('/')) {
            "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            else -> MediaStore.Files.getContentUri("external")
        }
        MyApp.app.contentResolver.insert(uri, ContentValues().apply {
            put(FileColumns.DATA, file.path)
            put(FileColumns.SIZE, size)
            put(FileColumns.DATE_MODIFIED, 1_700_000_000L + index)
            put(FileColumns.MIME_TYPE, mime)
            put(FileColumns.DURATION, 1000)
        })
        file
    }
}
