/*
 * Builds the backend's HTTP layer: two Retrofit services on baseUrl, each with its own
 * OkHttpClient, one with 15-second connect and read timeouts and one with 3. Raw replies are
 * parsed by Gson on an IO thread into BaseEntity of the wanted type and delivered on the main
 * thread. fetch turns any failure, such as a refused connection, into BaseEntity(-1, message,
 * null), whose isSuccess is false. fetchListShortTime lets errors reach the subscriber.
 */
package com.caldavio.watermelonclean.net

import com.caldavio.watermelonclean.bean.BaseEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

class NetManager private constructor() {

    companion object {
        /**
         * Content type for JSON request bodies.
         */
        val JSON: MediaType = MediaType.parse("application/json; charset=utf-8")!!

        /**
         * The backend's address: the system property backend.url, by default this machine's loopback.
         */
        val baseUrl: String = System.getProperty("backend.url", "http://127.0.0.1:18787/")

        /**
         * Lazy, so both clients are built on first use, not at class load.
         */
        val instance: NetManager by lazy { NetManager() }
    }

    val gson = Gson()
    val apiService: ApiService = createApiService(15)
    val shortTimeApiService: ApiService = createApiService(3)

    private fun createApiService(timeoutSeconds: Long): ApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(
            OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build()
        )
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ApiService::class.java)

    /**
     * A reply that can't be had arrives as a failed BaseEntity with the error's message.
     */
    inline fun <reified T> fetch(body: RequestBody): Observable<BaseEntity<T>> =
        parse<T>(apiService.fetch(body), object : TypeToken<BaseEntity<T>>() {}.type)
            .onErrorReturn { BaseEntity(-1, it.message, null) }

    /**
     * Errors reach the subscriber, which falls back to what it has cached.
     */
    inline fun <reified T> fetchListShortTime(body: RequestBody): Observable<BaseEntity<List<T>>> =
        parse(shortTimeApiService.fetch(body), object : TypeToken<BaseEntity<List<T>>>() {}.type)

    /**
     * T is erased here, so callers pass the full type; a body that is not valid JSON for it
     * becomes an error in the stream, and string() reads the body once.
     */
    fun <T> parse(reply: Observable<ResponseBody>, type: Type): Observable<BaseEntity<T>> =
        reply.subscribeOn(Schedulers.io())
            .map { gson.fromJson<BaseEntity<T>>(it.string(), type) }
            .observeOn(AndroidSchedulers.mainThread())
}
