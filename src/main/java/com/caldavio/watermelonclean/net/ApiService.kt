package com.caldavio.watermelonclean.net

import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {
    /**
     * Every call posts its JSON body to this one endpoint; the reply is read raw.
     */
    @POST("api/fetch")
    fun fetch(@Body body: RequestBody): Observable<ResponseBody>
}
