/*
 * Runs the home screen: an intro animation counts a megabyte figure from 640 to 1280 while
 * background images scroll and two decorative images spin and fade, then swaps the progress text
 * for the one-key clean button. Device tiles show memory, external storage and temperature
 * readings taken once at setup. A battery receiver, registered for the fragment's whole life,
 * keeps the battery tile and MyApp.powerLeft current and posts an event on each change. Every
 * tappable tile goes through onClick to AppNavigator with a PageType's url and type. The shared
 * isCleanFinish flag, cleared on each layout and view teardown, decides in onResume whether the
 * finished state is shown.
 */
package com.caldavio.watermelonclean.fragment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SDCardUtils
import com.frank.wallet.base.BaseFragment
import com.caldavio.watermelonclean.AppNavigator
import com.caldavio.watermelonclean.InitManager
import com.caldavio.watermelonclean.MyApp
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.bean.PageType
import com.caldavio.watermelonclean.utils.CommonUtil
import com.caldavio.watermelonclean.utils.StatusBarUtil
import com.caldavio.watermelonclean.view.MobileStatusItemView
import com.caldavio.watermelonclean.view.UsefulToolItemView
import org.greenrobot.eventbus.EventBus

/**
 * The fragment is its own click listener, so the single onClick below serves every tile wired up
 * in M().
 */
class FirstPageFragment : BaseFragment(), View.OnClickListener {

    companion object {
        /**
         * Kept in the companion, so it is shared by all instances and survives view rebuilds;
         * within this class it is only reset to false (getLayoutId, onDestroyView) and read in
         * onResume.
         */
        var isCleanFinish = false
    }

    /**
     * Rebuilt on every startAnim because its end value is the measured height of iv_bg_fly; it
     * stays null until the first posted block runs, hence the safe calls on it.
     */
    var vabg: ValueAnimator? = null
    /**
     * Lazy so one instance exists per fragment; onDestroy must pass the same object to
     * unregisterReceiver that onCreate registered.
     */
    val mBatteryReceiver: BatteryReceiver by lazy { BatteryReceiver() }
    /**
     * Drives the intro: it counts 640 to 1280 over 9000 ms, its start launches the other animators
     * and its end reveals the clean button. One instance lives as long as the fragment, so
     * startAnim clears its listeners before adding new ones.
     */
    val va: ValueAnimator by lazy {
        ValueAnimator.ofInt(
            640,
            1280
        )
    }
    /**
     * Lazy because requireView() only works once a view exists; it is first touched inside
     * startAnim's posted block. Going from 0 to 1080 degrees makes three full turns per run.
     */
    val rotateAnim: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(
            requireView().findViewById<ImageView>(R.id.iv_home_anim_base_inner2),
            "rotation",
            0f,
            1080f
        )
    }
    /**
     * The four values are spaced evenly over the duration, so with 3000 ms it fades to 0.2 in the
     * first second, holds there for one second and returns to 1 in the last.
     */
    val alphaAnima: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(
            requireView().findViewById<ImageView>(R.id.iv_home_anim_base_inner1),
            "alpha",
            1f, 0.2f, 0.2f, 1f
        )
    }

    /**
     * Besides naming the layout, this clears the finished flag, so each newly built view starts in
     * the intro state.
     */
    override fun getLayoutId(): Int {
        isCleanFinish = false
        return R.layout.fragment_first_page
    }

    /**
     * startAnim runs first, so the clean button stays hidden until va ends, whatever the rest of
     * this setup does.
     */
    override fun M() {
        super.M()
        startAnim()

        // The coin becomes INVISIBLE and keeps its space, while the gift tool is GONE; a disabled
        // view delivers no touch clicks, so the listener attached to the coin below never fires.
        if (InitManager.isCloseGiveGift) {
            requireView().findViewById<ImageView>(R.id.iv_qiandao_goldcoin).apply {
                isEnabled = false
                visibility = View.INVISIBLE
            }
            requireView().findViewById<UsefulToolItemView>(R.id.utiv_gift).visibility = View.GONE
        }
        // Only an explicit advFlag of 0 hides the ad strip; a null globleBean leaves it shown and
        // clickable.
        if (InitManager.globleBean != null && InitManager.globleBean?.advFlag == 0) {
            requireView().findViewById<LinearLayout>(R.id.ll_container_fixed_ad).apply {
                visibility = View.INVISIBLE
                isEnabled = false
            }
        }

        // When I() returns null, nothing is turned off.
        I()?.apply {
            setEnableRefresh(false)
            setEnableLoadMore(false)
        }


        StatusBarUtil.setPaddingSmart(
            context,
            requireView().findViewById<ConstraintLayout>(R.id.cl_container_title_firstpage)
        )

        requireView().findViewById<ImageView>(R.id.iv_qiandao_goldcoin).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_container_fixed_ad).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_clean_onekey).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_container_mobile_speedup).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_container_improve_save_battery).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_container_virus_scan).setOnClickListener(this)

        requireView().findViewById<UsefulToolItemView>(R.id.utiv_gift).setOnClickListener(this)
        requireView().findViewById<UsefulToolItemView>(R.id.utiv_moble_low_temp).setOnClickListener(this)
        requireView().findViewById<UsefulToolItemView>(R.id.utiv_deep_clean).setOnClickListener(this)
        requireView().findViewById<UsefulToolItemView>(R.id.utiv_net_speedup).setOnClickListener(this)

        requireView().findViewById<MobileStatusItemView>(R.id.msiv_memory).setOnClickListener(this)
        requireView().findViewById<MobileStatusItemView>(R.id.msiv_sd).setOnClickListener(this)
        requireView().findViewById<MobileStatusItemView>(R.id.msiv_cpu).setOnClickListener(this)
        requireView().findViewById<MobileStatusItemView>(R.id.msiv_daiji).setOnClickListener(this)
        // The device tiles are filled once here; afterwards only the battery tile is updated, by
        // the receiver.
        inflateDeviceData()

    }

    /**
     * Puts the screen into its intro state straight away and defers the animators until after
     * layout.
     */
    private fun startAnim() {

        requireView().findViewById<TextView>(R.id.tv_clean_onekey).apply {
            visibility = View.INVISIBLE
        }
        requireView().findViewById<TextView>(R.id.tv_garbage_desc).apply {
            visibility = View.VISIBLE
        }


        // Posting waits for the layout pass, so iv_bg_fly has a measured height; run earlier, the
        // height could read 0 and vabg would animate from 0 to 0, leaving the images still.
        requireView().findViewById<ImageView>(R.id.iv_home_anim_base).post {

            // Scrolls the two background images upwards in a loop
            vabg = ValueAnimator.ofInt(0, requireView().findViewById<ImageView>(R.id.iv_bg_fly).height)
            // With an image height of 800, an offset of 300 puts the first image at y = -300 and
            // the second at 500. vabg is only started from va's onAnimationStart.
            vabg?.apply {
                duration = 3000
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                addUpdateListener {
                    val offset = it.animatedValue as Int
                    val iv_bg_fly = requireView().findViewById<ImageView>(R.id.iv_bg_fly)
                    val iv_bg_fly2 = requireView().findViewById<ImageView>(R.id.iv_bg_fly2)

                    if (iv_bg_fly != null) {
                        // iv_bg_fly2 stays one image height below iv_bg_fly. At offset == height
                        // the second sits at 0 where the first began, so the restart shows no jump
                        // if both images are the same height.
                        iv_bg_fly.y = (-offset).toFloat()
                    }
                    if (iv_bg_fly2 != null) {
                        iv_bg_fly2.y =
                            (iv_bg_fly2.height - offset).toFloat()
                    }
                }
            }


            // A rebuilt view keeps these animators: point them at its images, and drop the
            // listeners that the last view added to va.
            rotateAnim.target = requireView().findViewById<ImageView>(R.id.iv_home_anim_base_inner2)
            alphaAnima.target = requireView().findViewById<ImageView>(R.id.iv_home_anim_base_inner1)
            va.removeAllListeners()
            va.removeAllUpdateListeners()

            alphaAnima.duration = 3000
            alphaAnima.repeatCount = ValueAnimator.INFINITE
            alphaAnima.interpolator = LinearInterpolator()

            // A repeatCount of 3 means four 3000 ms runs, 12000 ms in all, longer than va's 9000
            // ms, so va's end cancels the rotation around where its third run finishes.
            rotateAnim.duration = 3000
            rotateAnim.repeatCount = 3
            rotateAnim.interpolator = LinearInterpolator()

            // Added fresh on each startAnim, after the removals above, so a single set of
            // callbacks reacts to va.
            va.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    // Only the rotation stops here; alphaAnima and vabg repeat forever and keep
                    // running until onDestroyView cancels them.
                    rotateAnim.cancel()
                    // The swap runs on the main thread 100 ms later, via tv_clean_onekey's message
                    // queue: the spinning image and progress text are hidden, the button and the
                    // garbage description block are shown.
                    requireView().findViewById<TextView>(R.id.tv_clean_onekey)?.postDelayed({
                        // onDestroyView cancels va, which ends it too: by now the view may be gone.
                        view?.findViewById<ImageView>(R.id.iv_home_anim_base_inner2)?.visibility = View.INVISIBLE
                        view?.findViewById<TextView>(R.id.tv_clean_onekey)?.visibility = View.VISIBLE
                        view?.findViewById<LinearLayout>(R.id.ll_contaner_garbage_desc)?.visibility = View.VISIBLE
                        view?.findViewById<TextView>(R.id.tv_garbage_desc)?.visibility = View.INVISIBLE
                    },100)

                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                // Called when va.start() runs, so all four animators begin together.
                override fun onAnimationStart(animation: Animator?) {
                    rotateAnim.start()
                    alphaAnima.start()
                    vabg?.start()
                }
            })
            // Each frame writes the same value twice; at 900, for example, tv_garbage_num reads
            // "900MB" and tv_garbage_desc gets "900" through the left_garbage_desc format.
            va.addUpdateListener {
                val currentValue = it.animatedValue as Int
                requireView().findViewById<TextView>(R.id.tv_garbage_num)?.apply {
                    text = "${currentValue}MB"
                }
                requireView().findViewById<TextView>(R.id.tv_garbage_desc)?.apply {
                    text = String.format(
                        resources.getString(R.string.left_garbage_desc),
                        currentValue.toString()
                    )
                }
            }
            // 640 steps over 9000 ms is roughly one step every 14 ms.
            va.duration = 9000
            va.start()

        }
    }


    /**
     * Each size is formatted by ConvertUtils.byte2FitMemorySize with two decimals in the largest
     * fitting unit, so the used and total figures on one tile can show different units.
     */
    fun inflateDeviceData() {
        val memTotalMemory = ConvertUtils.byte2FitMemorySize(CommonUtil.getTotalMemory(context),2)
        // Used memory, total minus available; it goes in the top text.
        val usedMemory = ConvertUtils.byte2FitMemorySize(
            CommonUtil.getTotalMemory(context) - CommonUtil.getAvailMemory(
                context
            ),2
        )
        requireView().findViewById<MobileStatusItemView>(R.id.msiv_memory).apply {
            this.setTopText(resources.getString(R.string.memory_top) + "  " + usedMemory)
            this.setBottomText(resources.getString(R.string.memory_bottom) + "  " + memTotalMemory)
        }

        // The total size is shown as the bottom text. The used space, total minus available, is
        // shown on top.
        val sdTotalMemory =
            ConvertUtils.byte2FitMemorySize(SDCardUtils.getExternalTotalSize(),2)
        val sdUsedMemory = ConvertUtils.byte2FitMemorySize(
            SDCardUtils.getExternalTotalSize() - SDCardUtils.getExternalAvailableSize(),2
        )
        requireView().findViewById<MobileStatusItemView>(R.id.msiv_sd).apply {
            this.setTopText(resources.getString(R.string.sd_top) + "  " + sdUsedMemory)
            this.setBottomText(resources.getString(R.string.sd_bottom) + "  " + sdTotalMemory)
        }

        // Shows whatever MyApp.cpuTemp and MyApp.batterTemp hold at this moment; nothing here
        // refreshes them later.
        requireView().findViewById<MobileStatusItemView>(R.id.msiv_cpu).apply {
            this.setTopText(resources.getString(R.string.cpu_top) + "  " + MyApp.cpuTemp + "°C")
            this.setBottomText(resources.getString(R.string.cpu_bottom) + "  " + MyApp.batterTemp + "°C")
        }


    }

    /**
     * Some tiles share a destination: the memory tile opens the same page as one-key clean, the
     * storage tile matches deep clean, the CPU tile matches cooling and the standby tile matches
     * battery saving.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Ids are matched against com.caldavio.dashixiong.R. A click only lands in a branch if
            // that id equals the R.id used when the listener was attached.
            com.caldavio.dashixiong.R.id.iv_qiandao_goldcoin, com.caldavio.dashixiong.R.id.utiv_gift -> {
                AppNavigator.instance.navigation(
                    activity,
                    PageType.Checkin.redirectUrl,
                    PageType.Checkin.type
                )
            }

            com.caldavio.dashixiong.R.id.ll_container_fixed_ad -> {
                // When getFixedAdConfig() returns null, the click does nothing; otherwise its
                // play.redirect opens as an Href page.
                InitManager.getFixedAdConfig()?.let {
                    AppNavigator.instance.navigation(
                        activity,
                        it.play.redirect,
                        PageType.Href.type
                    )
                }
            }

            com.caldavio.dashixiong.R.id.tv_clean_onekey -> {
                AppNavigator.instance.navigation(
                    activity,
                    PageType.Clean.redirectUrl,
                    PageType.Clean.type
                )
            }

            com.caldavio.dashixiong.R.id.ll_container_mobile_speedup -> {
                AppNavigator.instance.navigation(
                    activity,
                    PageType.Speed.redirectUrl,
                    PageType.Speed.type
                )
            }

            com.caldavio.dashixiong.R.id.ll_container_improve_save_battery -> {
                AppNavigator.instance.navigation(
                    activity,
                    PageType.PowerSaved.redirectUrl,
                    PageType.PowerSaved.type
                )
            }

            com.caldavio.dashixiong.R.id.ll_container_virus_scan -> {
                AppNavigator.instance.navigation(
                    activity,
                    PageType.Antivirus.redirectUrl,
                    PageType.Antivirus.type
                )
            }
            com.caldavio.dashixiong.R.id.utiv_moble_low_temp -> {
                AppNavigator.instance.navigation(
                    activity,
                    PageType.Cooling.redirectUrl,
                    PageType.Cooling.type
                )
            }

            com.caldavio.dashixiong.R.id.utiv_deep_clean -> {
                AppNavigator.instance.navigation(
                    activity,
                    PageType.DeepClean.redirectUrl,
                    PageType.DeepClean.type
                )
            }

            com.caldavio.dashixiong.R.id.utiv_net_speedup -> {
                AppNavigator.instance.navigation(
                    activity,
                    PageType.NetworkSpeed.redirectUrl,
                    PageType.NetworkSpeed.type
                )
            }

            com.caldavio.dashixiong.R.id.msiv_memory -> {
                AppNavigator.instance.navigation(
                    activity,
                    PageType.Clean.redirectUrl,
                    PageType.Clean.type
                )
            }

            com.caldavio.dashixiong.R.id.msiv_sd -> {
                AppNavigator.instance.navigation(
                    activity,
                    PageType.DeepClean.redirectUrl,
                    PageType.DeepClean.type
                )
            }

            com.caldavio.dashixiong.R.id.msiv_cpu -> {
                AppNavigator.instance.navigation(
                    activity,
                    PageType.Cooling.redirectUrl,
                    PageType.Cooling.type
                )
            }

            com.caldavio.dashixiong.R.id.msiv_daiji -> {
                AppNavigator.instance.navigation(
                    activity,
                    PageType.PowerSaved.redirectUrl,
                    PageType.PowerSaved.type
                )

            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state to the receiver at once, without waiting for a change.
        val intentFilter: IntentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Registered in onCreate rather than with the view, so the receiver also runs while no
        // view exists.
        activity?.registerReceiver(mBatteryReceiver, intentFilter)
    }

    inner class BatteryReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {

            if (Intent.ACTION_BATTERY_CHANGED == intent.action) {
                // With level 37 and scale 50, percent is 37 * 100 / 50 = 74. Integer division
                // truncates, so level 1 of scale 3 gives 33.
                val level: Int = intent.getIntExtra("level", 0)
                val scale: Int = intent.getIntExtra("scale", 100)
                val percent: Int = level * 100 / scale
                MyApp.powerLeft = percent.toString()
                // The posted Integer 0 carries no battery data; only default-bus subscribers that
                // take an Integer receive it, and the new percent is already stored in
                // MyApp.powerLeft.
                EventBus.getDefault().post(0)
                // The receiver outlives the view, so a change may land while there is none.
                view?.findViewById<MobileStatusItemView>(R.id.msiv_daiji)?.apply {
                    // CommonUtil.getDaijiTime gets the whole-number percent, and its result is
                    // shown through the daiji_time format string.
                    val daijiTime = CommonUtil.getDaijiTime(percent)
                    this.setTopText(
                        String.format(
                            resources.getString(R.string.daiji_time),
                            daijiTime.toString()
                        )
                    )
                    this.setBottomText(
                        resources.getString(R.string.power_num) + "  " + percent.toString() + "%"
                    )
                }

            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in onCreate, using the same lazy instance.
        activity?.unregisterReceiver(mBatteryReceiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isCleanFinish = false

        // These update listeners call requireView(), which throws once the view is gone, so the
        // repeating animators must stop here; cancelling va also fires its onAnimationEnd.
        rotateAnim.cancel()
        alphaAnima.cancel()
        vabg?.cancel()
        va.cancel()

        // Empties the three ad containers while the view still exists.
        requireView().findViewById<FrameLayout>(R.id.fl_ad_container1)?.removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.fl_ad_container2)?.removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.fl_ad_container3)?.removeAllViews()
    }


    override fun onResume() {
        super.onResume()
        // The flag is not reset here, so every resume shows the finished state until getLayoutId
        // or onDestroyView clears it. If this runs before va ends, va's end handler later makes
        // ll_contaner_garbage_desc visible again.
        if (isCleanFinish) {
            requireView().findViewById<LinearLayout>(R.id.ll_contaner_garbage_desc)?.visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tv_garbage_clean_finish)?.visibility = View.VISIBLE
        }
    }
}
