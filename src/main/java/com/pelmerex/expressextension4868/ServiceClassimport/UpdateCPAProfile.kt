/*
 * Sends an updated CPAProfileDetailsModel through the service's UpdateCPAProfile call and delivers
 * the server's returned model, or a failure code, to the registered listener. Because onResponse
 * and onFailure read the listener field when they run, it only has to be set before the reply
 * comes back.
 */
package com.pelmerex.expressextension4868.ServiceClassimport

import android.content.Context

import com.pelmerex.expressextension4868.Coreimport.CPAProfileDetailsModel
import com.pelmerex.expressextension4868.Utils.HeaderUtils
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.Singleton

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateCPAProfile {
    private var onUpdateCPAProfile: OnUpdateCPAProfile? = null

    fun setOnResultListener(onUpdateCPAProfile: OnUpdateCPAProfile?) {
        if (onUpdateCPAProfile != null)
            this.onUpdateCPAProfile = onUpdateCPAProfile
    }

    /**
     * This returns at once after enqueue, and a null model throws NullPointerException here
     * instead of reaching the server.
     */
    fun updateCPAProfile(mContext: Context, cpaProfileDetailsModel: CPAProfileDetailsModel?) {
        val call = Singleton.getInstance(mContext, true).UpdateCPAProfile(HeaderUtils.GetHeaders(), cpaProfileDetailsModel!!)
        call!!.enqueue(object : Callback<CPAProfileDetailsModel> {
            override fun onResponse(call: Call<CPAProfileDetailsModel>, response: Response<CPAProfileDetailsModel>) {
                try {
                    // On a 200 reply the listener gets response.body(), which it must treat as
                    // nullable.
                    if (response.code() == 200) {
                        if (onUpdateCPAProfile != null)
                            onUpdateCPAProfile!!.onResultSuccess(response.body())
                    } else {
                        if (onUpdateCPAProfile != null)
                            onUpdateCPAProfile!!.onResultFail(response.code(), response.message())
                    }
                } catch (e: Exception) {
                    SendException(mContext, e, javaClass.name + "-56")
                }
            }

            // Exceptions thrown by the listener on this path are not caught, unlike those in
            // onResponse.
            override fun onFailure(call: Call<CPAProfileDetailsModel>, t: Throwable) {
                if (onUpdateCPAProfile != null)
                    onUpdateCPAProfile!!.onResultFail(0, "")
            }
        })
    }

    /**
     * Both methods run on whatever thread Retrofit uses for callbacks, which on Android is the
     * main thread by default.
     */
    interface OnUpdateCPAProfile {
        fun onResultSuccess(cpaProfileDetailsModel: CPAProfileDetailsModel?)
        fun onResultFail(resultCode: Int, errorMessage: String?)
    }
}
