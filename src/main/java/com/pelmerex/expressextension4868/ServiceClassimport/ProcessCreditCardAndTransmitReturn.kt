/*
 * Submits a CreditCardModel to the service obtained from Singleton, with headers from HeaderUtils,
 * and reports the resulting CreditCardModel to one OnProcessCreditCardAndTransmitReturn listener.
 * processCreditCardAndTransmitReturn enqueues the Retrofit call and returns immediately. The
 * callback then picks onResultSuccess for status 200 and onResultFail for any other status or for
 * a failed call.
 */
package com.pelmerex.expressextension4868.ServiceClassimport

import android.content.Context

import com.pelmerex.expressextension4868.Coreimport.CreditCardModel
import com.pelmerex.expressextension4868.Utils.HeaderUtils
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.Singleton

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProcessCreditCardAndTransmitReturn {

    private var onProcessCreditCardAndTransmitReturn: OnProcessCreditCardAndTransmitReturn? = null

    interface OnProcessCreditCardAndTransmitReturn {
        fun onResultSuccess(creditCardModel: CreditCardModel?)
        fun onResultFail(resultCode: Int, errorMessage: String?)
    }

    fun setOnResultListener(onProcessCreditCardAndTransmitReturn: OnProcessCreditCardAndTransmitReturn?) {
        if (onProcessCreditCardAndTransmitReturn != null) {
            this.onProcessCreditCardAndTransmitReturn = onProcessCreditCardAndTransmitReturn
        }
    }

    fun processCreditCardAndTransmitReturn(mContext: Context, creditCardModel: CreditCardModel) {
        val call = Singleton.getInstance(mContext, true).ProcessCreditCardAndTransmitReturn(HeaderUtils.GetHeaders(), creditCardModel)
        call!!.enqueue(object : Callback<CreditCardModel> {
            override fun onResponse(call: Call<CreditCardModel>, response: Response<CreditCardModel>) {
                try {
                    if (response.code() == 200) {
                        if (onProcessCreditCardAndTransmitReturn != null) {
                            onProcessCreditCardAndTransmitReturn!!.onResultSuccess(response.body())
                        }
                    } else {
                        if (onProcessCreditCardAndTransmitReturn != null) {
                            onProcessCreditCardAndTransmitReturn!!.onResultFail(response.code(), response.message())
                        }
                    }
                } catch (e: Exception) {
                    // The tag combines the anonymous Callback's class name with a fixed suffix.
                    // Each of these request classes uses the same suffix, so the class name is
                    // what tells the reports apart.
                    SendException(mContext, e, "${javaClass.name}-56")
                }

            }

            // Unlike onResponse, this body has no try/catch, so an exception from the listener's
            // onResultFail is not passed to SendException.
            override fun onFailure(call: Call<CreditCardModel>, t: Throwable) {
                if (onProcessCreditCardAndTransmitReturn != null) {
                    onProcessCreditCardAndTransmitReturn!!.onResultFail(0, "")
                }
            }
        })
    }
}
