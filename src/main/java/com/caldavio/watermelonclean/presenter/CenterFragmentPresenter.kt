/*
 * Turns three server calls into view callbacks: each method builds a JSON request body from
 * RequestFactory, sends it through the shared NetManager API service, and parses the reply with
 * Gson into a BaseEntity of the payload type that call expects. Work is subscribed on the IO
 * scheduler and observed on the Android main thread, and a ResponseObserver built with the view
 * receives the result. Only the success path is overridden here; it passes the entity's data field
 * to the matching view method.
 */
package com.caldavio.watermelonclean.presenter

import com.google.gson.reflect.TypeToken
import com.caldavio.watermelonclean.bean.Account
import com.caldavio.watermelonclean.bean.BaseEntity
import com.caldavio.watermelonclean.bean.CenterFragBean
import com.caldavio.watermelonclean.bean.GlobleBean
import com.caldavio.watermelonclean.contract.CenterFragmentContract
import com.caldavio.watermelonclean.net.NetManager
import com.caldavio.watermelonclean.net.RequestFactory
import com.caldavio.watermelonclean.net.ResponseObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.RequestBody

class CenterFragmentPresenter(val view: CenterFragmentContract.View)
    : CenterFragmentContract.Presenter {

    override fun fetchData() {
        val body: RequestBody
            = RequestBody.create(NetManager.JSON, RequestFactory.center())
        // The request runs on the IO scheduler, but because map comes after observeOn, reading the
        // response text and the Gson parse both run on the main thread. The anonymous TypeToken
        // subclass keeps the generic argument CenterFragBean at runtime, which a plain class
        // literal would lose to erasure.
        val observable = NetManager.instance.apiService.fetch(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // Parse the raw response into the typed entity
                NetManager.instance.gson.fromJson<BaseEntity<CenterFragBean>>(
                    it.string(),
                    object : TypeToken<BaseEntity<CenterFragBean>>() {}.type
                )
            }

        // Nothing is sent until this subscribe; the observer is handed the view, and onSuccess
        // forwards only the entity's data to the view.
        observable.subscribe(object : ResponseObserver<CenterFragBean>(view) {
            override fun onSuccess(baseEntity: BaseEntity<CenterFragBean>) {
                view.onFetchDataSuccess(baseEntity.data)
            }
        })
    }

    override fun fetchGlobleConfig() {
        val body: RequestBody
            = RequestBody.create(NetManager.JSON, RequestFactory.getGlobleBean())
        val observable = NetManager.instance.apiService.fetch(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // Parse the raw response into the typed entity
                NetManager.instance.gson.fromJson<BaseEntity<GlobleBean>>(
                    it.string(),
                    object : TypeToken<BaseEntity<GlobleBean>>() {}.type
                )
            }

        observable.subscribe(object : ResponseObserver<GlobleBean>(view) {
            override fun onSuccess(baseEntity: BaseEntity<GlobleBean>) {
                view.onFetchGlobleConfigSuccess(baseEntity.data)
            }
        })
    }

    /**
     * Same chain as fetchData, except that the body carries the code, status and androidId
     * arguments and the reply is parsed as an Account.
     */
    override fun doRegister(code: String, status: String, androidId: String)
    {
        val body: RequestBody
            = RequestBody.create(NetManager.JSON, RequestFactory.doRegister(code, status, androidId))
        val observable = NetManager.instance.apiService.fetch(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // Parse the raw response into the typed entity
                NetManager.instance.gson.fromJson<BaseEntity<Account>>(
                    it.string(),
                    object : TypeToken<BaseEntity<Account>>() {}.type
                )
            }

        observable.subscribe(object : ResponseObserver<Account>(view) {
            override fun onSuccess(baseEntity: BaseEntity<Account>) {
                view.onDoRegisterSuccess(baseEntity.data)
            }
        })
    }
}
