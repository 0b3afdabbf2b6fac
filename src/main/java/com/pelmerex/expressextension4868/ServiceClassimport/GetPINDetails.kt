/*
 * Sends an IRSPaymentDetailModel to the service's GetPINDetails method and reports the
 * IRSPaymentDetailModel it returns through an OnGetPINDetails listener. It uses the same model
 * type as GetIRSPaymentDetailById but a different service method. Callers set the listener, call
 * getPINDetails, and then receive at most one of onResultSuccess or onResultFail.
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

class GetPINDetails {
    private var onGetPINDetails: OnGetPINDetails? = null

    interface OnGetPINDetails {
        fun onResultSuccess(irsPaymentDetailModel: IRSPaymentDetailModel?)
        fun onResultFail(resultCode: Int, errorMessage: String?)
    }

    fun setOnResultListener(onGetPINDetails: OnGetPINDetails?) {
        if (onGetPINDetails != null) {
            this.onGetPINDetails = onGetPINDetails

        }
    }

    /**
     * Both the model and the Call built from it must be non-null, since each !! throws
     * NullPointerException otherwise. The method returns right after queuing.
     */
    fun getPINDetails(mContext: Context, irsPaymentDetailModel: IRSPaymentDetailModel?) {
        val call = Singleton.getInstance(mContext, true).GetPINDetails(
            HeaderUtils.GetHeaders(),
            irsPaymentDetailModel!!
        )
        call!!.enqueue(object : Callback<IRSPaymentDetailModel> {
            override fun onResponse(
                call: Call<IRSPaymentDetailModel>,
                response: Response<IRSPaymentDetailModel>
            ) {
                try {
                    if (response.code() == 200) {
                        if (onGetPINDetails != null)
                            onGetPINDetails!!.onResultSuccess(response.body())
                    } else {
                        if (onGetPINDetails != null)
                            // For example, a 401 reply calls onResultFail(401, message), where
                            // message is whatever reason phrase the response carried.
                            onGetPINDetails!!.onResultFail(response.code(), response.message())
                    }
                } catch (e: Exception) {
                    SendException(mContext, e, this.javaClass.name + "-56")
                }
            }

            override fun onFailure(call: Call<IRSPaymentDetailModel>, t: Throwable) {
                if (onGetPINDetails != null)
                    onGetPINDetails!!.onResultFail(0, "")
            }

        })

    }

}
