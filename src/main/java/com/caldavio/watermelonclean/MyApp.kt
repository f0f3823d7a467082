/*
 * Starts the process: stores the Application in app, initializes the utility library, listens for
 * battery broadcasts and runs InitManager's setup. It also keeps device readings as strings, with
 * "--" while none is known.
 */
package com.caldavio.watermelonclean

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.blankj.utilcode.util.Utils
import java.io.File

class MyApp : Application() {

    companion object {
        lateinit var app: MyApp

        /**
         * The thermal zone where the device reports its CPU temperature, in thousandths of a degree.
         */
        var thermalZone = "/sys/class/thermal/thermal_zone0/temp"

        /**
         * Read afresh on each access: a file holding 45000 gives "45", and a missing or unreadable
         * file gives "--".
         */
        val cpuTemp: String
            get() = try {
                (File(thermalZone).readText().trim().toInt() / 1000).toString()
            } catch (e: Exception) {
                "--"
            }

        /**
         * Set from the battery broadcast, which reports tenths of a degree.
         */
        var batterTemp = "--"
        var powerLeft = "--"
    }

    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // Integer division truncates, so 315 gives "31"; a broadcast without the extra gives
            // "0".
            batterTemp = (intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10).toString()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, so AppContext and the InitManager steps below can reach the Application.
        app = this
        Utils.init(this)
        registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        InitManager.initExceptionHandler()
        InitManager.initGlobleBean()
        InitManager.initAdConfig()
        InitManager.initSessionId()
    }
}
