/*
 * Lazily builds one shared Retrofit client on the first read of retrofit. The client points at the
 * base URL from the api.url system property, or its default, and uses Gson to convert bodies.
 */
package com.milevia.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    private var retrofitInstance:Retrofit? = null
    private val BASIC_URL = System.getProperty("api.url", "http://203.0.113.23:4005/")

    val retrofit: Retrofit?
         get() {
             if (retrofitInstance == null) {
                 retrofitInstance = Retrofit.Builder().baseUrl(BASIC_URL)
                     .addConverterFactory(GsonConverterFactory.create()).build()
             }
             return retrofitInstance
             }
}
