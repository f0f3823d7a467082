/*
 * Holds process-wide startup state: the session and account, a button-visibility config and the
 * ad-position config, each kept in memory and mirrored into SPUtils under a fixed key.
 * initGlobleBean applies the cached config before asking the server, while initAdConfig reads its
 * cache only when the request yields no usable list. A successful network answer goes through the
 * matching update method, which writes memory and storage together. Answers arrive asynchronously,
 * so state can change after an init call has returned.
 */
package com.caldavio.watermelonclean

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.caldavio.watermelonclean.bean.Account
import com.caldavio.watermelonclean.bean.AdPositonConfigBean
import com.caldavio.watermelonclean.bean.AdPositonType
import com.caldavio.watermelonclean.bean.AdvertisingData
import com.caldavio.watermelonclean.bean.AdvertisingExtendData
import com.caldavio.watermelonclean.bean.BtShowState
import com.caldavio.watermelonclean.bean.GlobleBean
import com.caldavio.watermelonclean.net.NetManager
import com.caldavio.watermelonclean.net.RequestFactory
import com.caldavio.watermelonclean.utils.CommonUtil
import com.caldavio.watermelonclean.utils.GsonUtil
import okhttp3.RequestBody

object InitManager {
    /**
     * Empty until read from storage or set by updateAccount; initSessionId logs in only while this
     * is empty.
     */
    var session_id = ""
    /**
     * JSON form of globleBean, the same text saved under "globle_bean_json".
     */
    var globleBeanJson = ""
    var globleBean : GlobleBean? = null
    /**
     * JSON form of adPositonConfigBeanList, saved under "ad_config_json".
     */
    var adConfigJson = ""
    /**
     * Null until initAdConfig or updateAndSaveAdConfig runs; both ad lookups return null while it
     * is null.
     */
    var adPositonConfigBeanList : List<AdPositonConfigBean>? = null
    //首页功能是否关闭，默认显示
    var isCloseFirstPage :Boolean = false
    //深度清理功能是否关闭，默认显示
    var isCloseDeepClean :Boolean = false
    //送手机功能是否关闭，默认显示
    var isCloseGiveGift :Boolean = false
    //个人中心功能是否关闭，默认显示
    var isCloseCenter :Boolean = false
    //提现功能是否关闭，默认显示
    var isCloseWithdraw :Boolean = false
    /**
     * Restored from "account_info" in initSessionId and replaced by updateAccount.
     */
    var account:Account ? = null

    fun initExceptionHandler(){
        // Posting to the main looper makes the crash handler install on the main thread, after the
        // current message has finished.
        Handler(Looper.getMainLooper()).post {
            //添加全局异常捕捉
            CrashHandler.getInstance(AppContext)!!.initialize { t, e -> }
        }

    }

    fun initYouMeng(){
    }

    /**
     * 尝试对整个二级跳转 和 自己跳自己的按钮的配置信息进行缓存
     */
    @SuppressLint("CheckResult")
    fun refreshGlobleBean(){
        // Only a success answer with non-null data is applied; any other answer leaves the current
        // flags and cache untouched.
        NetManager.instance.fetch<GlobleBean>(RequestBody.create(NetManager.JSON, RequestFactory.getGlobleBean())).subscribe {
            if(it.isSuccess){
                it.data?.let { it1 -> updateGlobleBean(it1) }
            }
        }
    }

    /**
     * 处理初始化从本地获取的globle_bean
     */
    fun initGlobleBean(){
        globleBeanJson = SPUtils.getInstance().getString("globle_bean_json","")
        if(TextUtils.isEmpty(globleBeanJson)){
            globleBean = null
        }else{
            // If parsing yields null, updateGlobleBean does nothing, so the flags keep their
            // defaults.
            globleBean = GsonUtil.parseJsonToBean<GlobleBean>(globleBeanJson,GlobleBean::class.java)
            updateGlobleBean(globleBean)
        }
        //尝试刷新实时的globlebean
        refreshGlobleBean()
    }



    /**
     * 更新按钮相关配置信息
     */
    fun updateGlobleBean(bean:GlobleBean?){
        // Each config sets every flag afresh, so a newer config can reopen a button that an older
        // one closed.
        bean?.apply {
            isCloseFirstPage = false
            isCloseDeepClean = false
            isCloseGiveGift = false
            isCloseCenter = false
            isCloseWithdraw = false
            // Example: if closeButtons holds the btName of DEEPCLEAN and WITHDRAW, only
            // isCloseDeepClean and isCloseWithdraw end up true. If closeButtons is null, every
            // flag stays false.
            closeButtons?.let {
                if (it.contains(BtShowState.MAINPAGE.btName)){
                    isCloseFirstPage = true
                }
                if (it.contains(BtShowState.DEEPCLEAN.btName)){
                    isCloseDeepClean = true
                }
                if (it.contains(BtShowState.GIVEPHONE.btName)){
                    isCloseGiveGift = true
                }
                if (it.contains(BtShowState.USERCENTER.btName)){
                    isCloseCenter = true
                }
                if (it.contains(BtShowState.WITHDRAW.btName)){
                    isCloseWithdraw = true
                }

            }
            // Memory and storage are written only for a non-null bean, so a null argument changes
            // nothing.
            globleBean = bean
            globleBeanJson  = Gson().toJson(bean)
            SPUtils.getInstance().put("globle_bean_json",globleBeanJson)
        }
    }

    /**
     * 更新广告配置信息
     */
    fun updateAndSaveAdConfig(list: List<AdPositonConfigBean>?){
        // The in-memory list and the stored JSON are set together, so the cached fallback in
        // initAdConfig matches the last list accepted.
        adPositonConfigBeanList = list
        adConfigJson = Gson().toJson(list)!!
        SPUtils.getInstance().put("ad_config_json",adConfigJson)
    }

    /**
     * 初始化广告相关配置，请求失败时使用本地缓存
     */
    @SuppressLint("CheckResult")
    fun initAdConfig(callback: ()->Unit = {}){
        // The callback runs after a usable config is saved; otherwise (a network error, an answer
        // that is no success or holds no data) after the cached list is loaded.
        NetManager.instance.fetchListShortTime<AdPositonConfigBean>(RequestBody.create(NetManager.JSON, RequestFactory.requstAdPostionConfig()))
            .subscribe({ baseFetchEntity ->
                if(baseFetchEntity.isSuccess){
                    baseFetchEntity.data?.apply {
                        updateAndSaveAdConfig(this)
                        //从网络拿到了正确的配置，加载对应的广告
                        callback()
                    }

                }
                // An answer without a usable config fails like the request: the error handler
                // below loads the cache.
                if (!baseFetchEntity.isSuccess || baseFetchEntity.data == null) error(baseFetchEntity.msg ?: "")
            },{ throwable->
                adConfigJson = SPUtils.getInstance().getString("ad_config_json","")
                // An empty cache leaves the list null, so the lookups below return null while the
                // callback still runs.
                adPositonConfigBeanList = if(TextUtils.isEmpty(adConfigJson)) null else GsonUtil.fromJsonArray<AdPositonConfigBean>(adConfigJson,
                    AdPositonConfigBean::class.java)
                callback()

            })
    }

    /**
     * 获取对应类目下的广告信息
     */
    fun getAdConfigItemByType(type: AdPositonType):AdvertisingData?{
        // Linear scan: the first position whose appAdsenseId equals the type's adPostionId wins,
        // and only its first advertising entry is returned. Null comes back when no list is loaded
        // or nothing matches.
        adPositonConfigBeanList?.let {
            for(i in it){
                if(type.adPostionId == i.appAdsenseId)
                    return i.advertisingDataList[0]
            }
        }
        return null
    }


    /**
     * Same scan, fixed to AD_FIXED_HUDONG, but it returns that entry's advertisingExtendData JSON
     * parsed into AdvertisingExtendData.
     */
    fun getFixedAdConfig():AdvertisingExtendData?{
        adPositonConfigBeanList?.let {
            for(i in it){
                if(AdPositonType.AD_FIXED_HUDONG.adPostionId == i.appAdsenseId)
                    return  GsonUtil.parseJsonToBean<AdvertisingExtendData>( i.advertisingDataList[0].advertisingExtendData,AdvertisingExtendData::class.java)

            }
        }
        return  null
    }

    fun initSessionId(){
        session_id = SPUtils.getInstance().getString("sessionid","")
        // The account is restored whether or not a session id was found.
        account = GsonUtil.parseJsonToBean<Account>(SPUtils.getInstance().getString("account_info"),Account::class.java)

        if(TextUtils.isEmpty(session_id)){
            login()
        }

    }

    fun updateAccount(newAccount: Account) {
        // The session id always comes from the new account, so the two cannot drift apart in
        // memory or storage.
        session_id = newAccount.sessionId
        account = newAccount
        val info = Gson().toJson(newAccount)
        SPUtils.getInstance().put("sessionid",session_id)
        SPUtils.getInstance().put("account_info",info)
    }

    @SuppressLint("CheckResult")
    fun login(){
        val imei = CommonUtil.getAndroidId()
        // The Android ID is sent as the imei argument. On failure nothing is stored, so session_id
        // stays empty and the next initSessionId tries again.
        NetManager.instance.fetch<Account>(RequestBody.create(NetManager.JSON, RequestFactory.login(imei))).subscribe {
            if(it.isSuccess){
                it.data?.let { it1 -> updateAccount(it1) }
            }
        }

    }

    @SuppressLint("CheckResult")
    fun notifySeverWhenOpenHerf(questionId:String){
        // Fire-and-forget: the answer is ignored.
        NetManager.instance.fetch<Any>(RequestBody.create(NetManager.JSON, RequestFactory.notifySeverWhenOpenHerf(questionId))).subscribe { }

    }
}
