/*
 * Drives two requests for binding a phone number and reports each result to the view.
 * requestVerifyCode sends the phone number and hands the parsed SmsBean to the view. bindMobile
 * sends the phone number, SMS code, captcha code and msgId and hands back a string payload. Both
 * build a JSON body from RequestFactory and send it through NetManager's API service on the IO
 * scheduler. The reply is parsed with Gson on the main thread and reported through a
 * ResponseObserver tied to the view.
 */
package com.caldavio.watermelonclean.presenter

import com.google.gson.reflect.TypeToken
import com.caldavio.watermelonclean.bean.BaseEntity
import com.caldavio.watermelonclean.bean.SmsBean
import com.caldavio.watermelonclean.contract.MobileBindFragmentContract
import com.caldavio.watermelonclean.net.NetManager
import com.caldavio.watermelonclean.net.RequestFactory
import com.caldavio.watermelonclean.net.ResponseObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.RequestBody

class MobileBindFragmentPresenter(val view: MobileBindFragmentContract.View) :
    MobileBindFragmentContract.Presenter {

    override fun bindMobile(
        mobilePhone: String,
        smsCode: String,
        captchaCode: String,
        msgId: String
    ) {
        val body: RequestBody
            = RequestBody.create(
                NetManager.JSON,
                RequestFactory.bindMobile(mobilePhone, smsCode, captchaCode, msgId)
            )
        // The TypeToken names BaseEntity<String>, so the data field is read as a plain string.
        val observable = NetManager.instance.apiService.fetch(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // Parse the raw response into the typed entity
                NetManager.instance.gson.fromJson<BaseEntity<String>>(
                    it.string(),
                    object : TypeToken<BaseEntity<String>>() {}.type
                )
            }

        // Subscribing starts the request; on success only data reaches onBindMobileSuccess.
        observable.subscribe(object : ResponseObserver<String>(view){
            override fun onSuccess(baseEntity: BaseEntity<String>) {
                view.onBindMobileSuccess(baseEntity.data)
            }
        })
    }

    override fun requestVerifyCode(
        mobilePhone: String
    ) {
        val body: RequestBody
                = RequestBody.create(NetManager.JSON, RequestFactory.requestVerifyCode(mobilePhone))
        // Parsed as BaseEntity<SmsBean>; only its data reaches onRequestVerifyCodeSuccess.
        val observable = NetManager.instance.apiService.fetch(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // Parse the raw response into the typed entity
                NetManager.instance.gson.fromJson<BaseEntity<SmsBean>>(
                    it.string(),
                    object : TypeToken<BaseEntity<SmsBean>>() {}.type
                )
            }

        observable.subscribe(object : ResponseObserver<SmsBean>(view){
            override fun onSuccess(baseEntity: BaseEntity<SmsBean>) {
                view.onRequestVerifyCodeSuccess(baseEntity.data)
            }
        })
    }
}
