/*
 * Posts a PaymentDetailsModel to the service object returned by Singleton.getInstance, with
 * headers from HeaderUtils.GetHeaders, and reports the reply to a single listener. The caller
 * registers an OnGetPaymentDetailsByReturnId with setOnResultListener and then calls
 * getPaymentDetailsByReturnId. Retrofit's enqueue runs the request off the calling thread and
 * later invokes the anonymous Callback. That callback reads the one listener field when the reply
 * arrives, then calls onResultSuccess with the decoded body or onResultFail with a status code and
 * message.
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

class GetPaymentDetailsByReturnId {

    private var onGetPaymentDetailsByReturnId: OnGetPaymentDetailsByReturnId? = null

    interface OnGetPaymentDetailsByReturnId {
        fun onResultSuccess(paymentDetailsModel: PaymentDetailsModel?)
        fun onResultFail(resultCode: Int, errorMessage: String?)
    }
    /**
     * Null is ignored, so passing null cannot clear a listener already set; a non-null value
     * replaces the previous one.
     */
    fun setOnResultListener(onGetPaymentDetailsByReturnId: OnGetPaymentDetailsByReturnId?) {
        if (onGetPaymentDetailsByReturnId != null) {
            this.onGetPaymentDetailsByReturnId = onGetPaymentDetailsByReturnId
        }
    }

    fun getPaymentDetailsByReturnId(mContext: Context, paymentDetailsModel: PaymentDetailsModel) {
        val call = Singleton.getInstance(mContext, true).GetPaymentDetailsByReturnId(HeaderUtils.GetHeaders(), paymentDetailsModel)
        call!!.enqueue(object : Callback<PaymentDetailsModel> {
            override fun onResponse(call: Call<PaymentDetailsModel>, response: Response<PaymentDetailsModel>) {
                try {
                    // Only status 200 is success; any other code, even another 2xx such as 201,
                    // goes to onResultFail.
                    if (response.code() == 200) {
                        if (onGetPaymentDetailsByReturnId != null) {
                            onGetPaymentDetailsByReturnId!!.onResultSuccess(response.body())
                        }
                    } else {
                        if (onGetPaymentDetailsByReturnId != null) {
                            onGetPaymentDetailsByReturnId!!.onResultFail(response.code(), response.message())
                        }
                    }
                } catch (e: Exception) {
                    SendException(mContext, e, "${javaClass.name}-56")
                }

            }

            override fun onFailure(call: Call<PaymentDetailsModel>, t: Throwable) {
                if (onGetPaymentDetailsByReturnId != null) {
                    onGetPaymentDetailsByReturnId!!.onResultFail(0, "")
                }
            }
        })
    }
}
