/*
 * Parses JSON with one shared Gson into one object of the class or a list of them.
 */
package com.caldavio.watermelonclean.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object GsonUtil {
    private val gson = Gson()

    /**
     * Null for an empty or null text.
     */
    fun <T> parseJsonToBean(json: String?, clazz: Class<T>): T? = gson.fromJson(json, clazz)

    fun <T> fromJsonArray(json: String?, clazz: Class<T>): List<T>? =
        gson.fromJson(json, TypeToken.getParameterized(List::class.java, clazz).type)
}
