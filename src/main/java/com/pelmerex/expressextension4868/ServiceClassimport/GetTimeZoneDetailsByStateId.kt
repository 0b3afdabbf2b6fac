/*
 * Fetches time zones by posting a TimeZoneModel to the Singleton-provided service with HeaderUtils
 * headers. Unlike the single-model requests, the reply is decoded as a Vector of TimeZoneModel. A
 * caller sets an OnGetTimeZoneDetailsByStateId listener and then calls
 * getTimeZoneDetailsByStateId, and the enqueued Retrofit callback later reports through
 * onResultSuccess or onResultFail.
 */
package com.pelmerex.expressextension4868.ServiceClassimport

import android.content.Context

import com.pelmerex.expressextension4868.Coreimport.TimeZoneModel
import com.pelmerex.expressextension4868.Utils.HeaderUtils
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.Singleton

import java.util.Vector

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetTimeZoneDetailsByStateId {

    private var onGetTimeZoneDetailsByStateId: OnGetTimeZoneDetailsByStateId? = null

    interface OnGetTimeZoneDetailsByStateId {
        /**
         * Receives null if a 200 reply carries no body, so callers should check before iterating.
         */
        fun onResultSuccess(timeZoneModel: Vector<TimeZoneModel>?)
        fun onResultFail(resultCode: Int, errorMessage: String?)
    }
    /**
     * Ignores null, so this cannot detach a listener.
     */
    fun setOnResultListener(onGetTimeZoneDetailsByStateId: OnGetTimeZoneDetailsByStateId?) {
        if (onGetTimeZoneDetailsByStateId != null) {
            this.onGetTimeZoneDetailsByStateId = onGetTimeZoneDetailsByStateId
        }
    }

    fun getTimeZoneDetailsByStateId(mContext: Context, timeZoneModel: TimeZoneModel) {
        val call = Singleton.getInstance(mContext, true).GetTimeZoneDetailsByStateId(HeaderUtils.GetHeaders(), timeZoneModel)
        call!!.enqueue(object : Callback<Vector<TimeZoneModel>> {
            // onFailure is declared before onResponse here; Retrofit calls exactly one of the two
            // per enqueued call, so the order of declaration has no effect.
            override fun onFailure(call: Call<Vector<TimeZoneModel>>, t: Throwable) {
                if (onGetTimeZoneDetailsByStateId != null) {
                    onGetTimeZoneDetailsByStateId!!.onResultFail(0, "")
                }
            }

            override fun onResponse(call: Call<Vector<TimeZoneModel>>, response: Response<Vector<TimeZoneModel>>) {
                try {
                    if (response.code() == 200) {
                        if (onGetTimeZoneDetailsByStateId != null) {
                            onGetTimeZoneDetailsByStateId!!.onResultSuccess(response.body())
                        }
                    } else {
                        if (onGetTimeZoneDetailsByStateId != null) {
                            onGetTimeZoneDetailsByStateId!!.onResultFail(response.code(), response.message())
                        }
                    }
                } catch (e: Exception) {
                    SendException(mContext, e, "${javaClass.name}-56")
                }

            }
        })
    }
}
