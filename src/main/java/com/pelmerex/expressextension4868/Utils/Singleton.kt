package com.pelmerex.expressextension4868.Utils

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.google.gson.GsonBuilder
import com.pelmerex.expressextension4868.Utilsimportimport.ApiInterface

import okhttp3.HttpUrl
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import java.util.concurrent.Executor

/**
 * Builds the one ApiInterface the service classes share.
 */
object Singleton {

    /**
     * Java system property holding the service address, e.g. "http://127.0.0.1:8089". When set,
     * every request goes to its scheme, host and port with the path unchanged. Unset on a device.
     */
    private const val SERVICE_PROPERTY = "ee4868.service"

    private var apiInterface: ApiInterface? = null

    // isJson is true at every call site and nothing tells what false would change, so it is ignored.
    @Synchronized
    fun getInstance(mContext: Context, isJson: Boolean): ApiInterface {
        if (apiInterface == null) {
            val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val request = chain.request()
                    // Read on every request, so setting the property later still takes effect.
                    val service = System.getProperty(SERVICE_PROPERTY)
                    val target = if (service.isNullOrEmpty()) null else HttpUrl.parse(service)
                    if (target == null) chain.proceed(request)
                    else chain.proceed(
                        request.newBuilder().url(
                            request.url().newBuilder()
                                .scheme(target.scheme())
                                .host(target.host())
                                .port(target.port())
                                .build()
                        ).build()
                    )
                }
                .build()
            // Callbacks run on the main thread, as Android's Retrofit does; off a device Retrofit
            // would run them on OkHttp's threads.
            val mainHandler = Handler(Looper.getMainLooper())
            apiInterface = Retrofit.Builder()
                // Every ApiInterface path is an absolute URL; this base only satisfies Retrofit.
                .baseUrl("https://api.taxfiling.example/")
                .client(client)
                .callbackExecutor(Executor { command -> mainHandler.post(command) })
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
                .build()
                .create(ApiInterface::class.java)
        }
        return apiInterface!!
    }
}
