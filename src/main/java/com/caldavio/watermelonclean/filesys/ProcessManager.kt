/*
 * Builds beans for installed apps and running processes from icon, label, system flag and last
 * update time, all read through PackageManager, and kills background processes through
 * ActivityManager. cleanAllProcess takes the names that getRunningProcessInfos gathers and passes
 * them to cleanProcess one at a time. When PackageManager knows no package for a name, the full
 * listings fall back to the default launcher drawable and the name itself, while the limited
 * listing skips that entry. Every method runs on the calling thread and keeps no state between
 * calls.
 */
package com.caldavio.watermelonclean.filesys

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import com.caldavio.watermelonclean.R

class ProcessManager private constructor() {

    companion object {
        val instance: ProcessManager = ProcessManager()
    }

    /**
     * Failures are swallowed inside cleanProcess, so one process that cannot be killed does not
     * stop the loop over the others.
     */
    fun cleanAllProcess(context: Context) {
        val systemProcessInfoBeans = getRunningProcessInfos(context)
        for (systemProcessInfoBean in systemProcessInfoBeans) {
            cleanProcess(context, systemProcessInfoBean.packagename)
        }
    }

    /**
     * killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission. A SecurityException
     * or any other exception is caught and dropped, so the caller gets no sign of failure.
     */
    fun cleanProcess(context: Context, packageName: String?) {
        try {
            //实现杀死进程的行为
            //拿到进程的管理者=ActivityManager
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            am.killBackgroundProcesses(packageName)
        } catch (e: Exception) {
        }
    }

    /**
     * Each installed package is looked up again by its name to load its label, icon and
     * lastUpdateTime. The result holds one bean per package, in getInstalledPackages order.
     */
    fun getAllAppInfos(context: Context): List<AppInfoBean> {
        val pm = context.packageManager
        //获取手机上所有的应用程序节点
        val applications = pm.getInstalledPackages(0)
        val appInfoBeanList = ArrayList<AppInfoBean>()

        for (installedPackage in applications) {
            var appUpdate: Long//获取应用最后更新日期
            val packagename = installedPackage.packageName
            var icon: Drawable?
            var appName: String?
            var isSystemApp: Boolean
            try {
                val packageInfo = pm.getPackageInfo(packagename, 0)
                appUpdate = packageInfo.lastUpdateTime
                val info = packageInfo.applicationInfo
                icon = info.loadIcon(pm)
                appName = info.loadLabel(pm).toString()
                // Masking keeps only the FLAG_SYSTEM bit, so other flags set alongside it do not
                // affect the test.
                isSystemApp = (info.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
            } catch (e: PackageManager.NameNotFoundException) {
                //包名对应的应用不存在时使用默认图标和包名
                icon = context.resources.getDrawable(R.drawable.ic_launcher_background)
                appName = packagename
                // A package that cannot be found counts as a system app, with an update time of 0.
                isSystemApp = true
                appUpdate = 0
            }

            appInfoBeanList.add(
                AppInfoBean(
                    icon!!,
                    appName!!,
                    packagename,
                    isSystemApp,
                    appUpdate
                )
            )
        }
        return appInfoBeanList
    }

    /**
     * Keeps only non-system apps whose info loads. The loop stops once 20 are collected, and they
     * are the first 20 in getInstalledPackages order, not the most recently updated.
     */
    fun getAllAppInfosLimit20(context: Context): List<AppInfoBean> {
        val pm = context.packageManager
        //获取手机上所有的应用程序节点
        val applications:List<PackageInfo> = pm.getInstalledPackages(0)
        val appInfoBeanList = ArrayList<AppInfoBean>()

        for (installedPackage in applications) {
            var appUpdate: Long//获取应用最后更新日期
            val packagename = installedPackage.packageName
            var icon: Drawable?
            var appName: String?
            var isSystemApp: Boolean
            try {
                val packageInfo = pm.getPackageInfo(packagename, 0)
                appUpdate = packageInfo.lastUpdateTime
                val info = packageInfo.applicationInfo
                icon = info.loadIcon(pm)
                appName = info.loadLabel(pm).toString()
                isSystemApp = (info.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
                if(isSystemApp){
                    continue
                }

            } catch (e: PackageManager.NameNotFoundException) {
                //包名对应的应用不存在时跳过
                continue
            }

            appInfoBeanList.add(
                AppInfoBean(
                    icon!!,
                    appName!!,
                    packagename,
                    isSystemApp,
                    appUpdate
                )
            )
            // The check comes after the add, so the list never holds more than 20 entries.
            if( appInfoBeanList.size >= 20)break
        }
        return appInfoBeanList
    }


    /**
     * The process name is used as the package name for the lookup. A process that matches no
     * package is listed with the default icon, its process name as the label, the system flag set
     * and an update time of 0.
     */
    fun getRunningProcessInfos(context: Context): List<ProcessInfoBean> {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val pm = context.packageManager

        //拿到运行的进程集合
        val runningAppProcesses =
            am.runningAppProcesses
        val systemProcessInfoBeans = ArrayList<ProcessInfoBean>()

        for (processInfo in runningAppProcesses) {
            var appUpdate: Long = 0//获取应用最后更新日期
            val packagename = processInfo.processName
            var icon: Drawable?
            var appName: String?
            var isSystemApp = false
            try {
                val packageInfo = pm.getPackageInfo(packagename, 0)
                appUpdate = packageInfo.lastUpdateTime
                val info = packageInfo.applicationInfo
                icon = info.loadIcon(pm)
                appName = info.loadLabel(pm).toString()
                isSystemApp = (info.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
            } catch (e: PackageManager.NameNotFoundException) {
                //包名对应的应用不存在时使用默认图标和进程名
                icon = context.resources.getDrawable(R.drawable.ic_launcher_background)
                appName = packagename
                isSystemApp = true
            }

            systemProcessInfoBeans.add(
                ProcessInfoBean(
                    icon,
                    appName,
                    isSystemApp,
                    packagename,
                    appUpdate
                )
            )
        }
        return systemProcessInfoBeans
    }

    fun getRunningProcessNum(context: Context):Int{
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Counts the same entries that getRunningProcessInfos walks, without any PackageManager
        // lookups.
        return am.runningAppProcesses.size
    }
}
