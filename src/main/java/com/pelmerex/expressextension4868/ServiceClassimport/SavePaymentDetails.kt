/*
 * Submits a PaymentDetailsModel with the headers from HeaderUtils.GetHeaders() and turns the
 * asynchronous Retrofit reply into onResultSuccess or onResultFail on the registered listener.
 * Each instance keeps one listener, so several calls on the same instance all report to it.
 */
package com.pelmerex.expressextension4868.ServiceClassimport

import android.content.Context

import com.pelmerex.expressextension4868.Coreimport.PaymentDetailsModel
import com.pelmerex.expressextension4868.Utils.HeaderUtils
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.Singleton

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SavePaymentDetails {
    private var onSavePaymentDetails: OnSavePaymentDetails? = null

    /**
     * Passing null keeps whatever listener was set before.
     */
    fun setOnResultListener(onSavePaymentDetails: OnSavePaymentDetails?) {
        if (onSavePaymentDetails != null)
            this.onSavePaymentDetails = onSavePaymentDetails
    }

    fun savePaymentDetails(mContext: Context, paymentDetailsModel: PaymentDetailsModel?) {
        // call!! throws NullPointerException if the service method hands back null, before
        // anything is queued.
        val call = Singleton.getInstance(mContext, true).SavePaymentDetails(HeaderUtils.GetHeaders(), paymentDetailsModel!!)
        call!!.enqueue(object : Callback<PaymentDetailsModel> {
            override fun onResponse(call: Call<PaymentDetailsModel>, response: Response<PaymentDetailsModel>) {
                try {
                    if (response.code() == 200) {
                        if (onSavePaymentDetails != null)
                            onSavePaymentDetails!!.onResultSuccess(response.body())
                    } else {
                        if (onSavePaymentDetails != null)
                            onSavePaymentDetails!!.onResultFail(response.code(), response.message())
                    }
                } catch (e: Exception) {
                    // This catches exceptions thrown from the listener's own callbacks and passes
                    // them on with a tag built from the anonymous callback's class name, not from
                    // SavePaymentDetails.
                    SendException(mContext, e, javaClass.name + "-56")
                }
            }

            // No HTTP status exists on this path, so the code is 0, which no HTTP reply uses, and
            // the message is empty.
            override fun onFailure(call: Call<PaymentDetailsModel>, t: Throwable) {
                if (onSavePaymentDetails != null)
                    onSavePaymentDetails!!.onResultFail(0, "")
            }
        })
    }

    interface OnSavePaymentDetails {
        fun onResultSuccess(paymentDetailsModel: PaymentDetailsModel?)
        fun onResultFail(resultCode: Int, errorMessage: String?)
    }
}
