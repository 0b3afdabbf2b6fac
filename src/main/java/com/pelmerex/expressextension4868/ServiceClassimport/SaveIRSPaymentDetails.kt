/*
 * Sends an IRS payment detail model to a remote service through a Retrofit call and reports the
 * outcome to one registered listener. Call setOnResultListener before the response arrives,
 * because the callbacks read the field only when the reply comes back.
 */
package com.pelmerex.expressextension4868.ServiceClassimport

import android.content.Context

import com.pelmerex.expressextension4868.Coreimport.IRSPaymentDetailModel
import com.pelmerex.expressextension4868.Utils.HeaderUtils
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.Singleton

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SaveIRSPaymentDetails {
    private var onSaveIRSPaymentDetails: OnSaveIRSPaymentDetails? = null

    /**
     * A null argument is ignored, so once a listener is set it can be replaced but never cleared.
     */
    fun setOnResultListener(onSaveIRSPaymentDetails: OnSaveIRSPaymentDetails?) {
        if (onSaveIRSPaymentDetails != null)
            this.onSaveIRSPaymentDetails = onSaveIRSPaymentDetails
    }

    /**
     * If the model is null, this throws NullPointerException before any request is queued;
     * otherwise the request runs asynchronously through enqueue.
     */
    fun saveIRSPaymentDetails(mContext: Context, irsPaymentDetailModel: IRSPaymentDetailModel?) {
        val call = Singleton.getInstance(mContext, true).SaveIRSPaymentDetails(HeaderUtils.GetHeaders(), irsPaymentDetailModel!!)
        call!!.enqueue(object : Callback<IRSPaymentDetailModel> {
            override fun onResponse(call: Call<IRSPaymentDetailModel>, response: Response<IRSPaymentDetailModel>) {
                try {
                    // Only exactly 200 counts as success, so a 201 or 204 reply goes to
                    // onResultFail with that code.
                    if (response.code() == 200) {
                        if (onSaveIRSPaymentDetails != null)
                            onSaveIRSPaymentDetails!!.onResultSuccess(response.body())
                    } else {
                        if (onSaveIRSPaymentDetails != null)
                            onSaveIRSPaymentDetails!!.onResultFail(response.code(), response.message())
                    }
                } catch (e: Exception) {
                    SendException(mContext, e, javaClass.name + "-56")
                }
            }

            // Network or conversion errors are reported as code 0 with an empty message, and the
            // Throwable is dropped.
            override fun onFailure(call: Call<IRSPaymentDetailModel>, t: Throwable) {
                if (onSaveIRSPaymentDetails != null)
                    onSaveIRSPaymentDetails!!.onResultFail(0, "")
            }
        })
    }

    interface OnSaveIRSPaymentDetails {
        fun onResultSuccess(irsPaymentDetailModel: IRSPaymentDetailModel?)
        fun onResultFail(resultCode: Int, errorMessage: String?)
    }
}
