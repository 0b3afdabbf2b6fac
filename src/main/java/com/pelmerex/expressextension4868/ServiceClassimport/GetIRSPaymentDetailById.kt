/*
 * Sends an IRSPaymentDetailModel to the service's GetIRSPaymentDetailById method and passes the
 * IRSPaymentDetailModel it returns to a registered listener. The caller's thread only builds and
 * queues the call. Retrofit's callbacks then choose between onResultSuccess and onResultFail from
 * the status code. If no listener is registered when a callback runs, the result is dropped
 * without notice.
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

class GetIRSPaymentDetailById {
    /**
     * Holds the single receiver for every request made by this instance. Overlapping requests
     * report to the same listener, with nothing to identify which request finished.
     */
    private var onGetIRSPaymentDetailById: OnGetIRSPaymentDetailById? = null

    interface OnGetIRSPaymentDetailById {
        fun onResultSuccess(irsPaymentDetailModel: IRSPaymentDetailModel?)
        fun onResultFail(resultCode: Int, errorMessage: String?)
    }

    fun setOnResultListener(onGetIRSPaymentDetailById: OnGetIRSPaymentDetailById?) {
        if (onGetIRSPaymentDetailById != null) {
            this.onGetIRSPaymentDetailById = onGetIRSPaymentDetailById

        }
    }

    /**
     * The model must not be null and is passed unchanged to the service method.
     * HeaderUtils.GetHeaders() is evaluated anew on each call.
     */
    fun getIRSPaymentDetailById(
        mContext: Context,
        irsPaymentDetailModel: IRSPaymentDetailModel?
    ) {
        val call = Singleton.getInstance(mContext, true).GetIRSPaymentDetailById(
            HeaderUtils.GetHeaders(),
            irsPaymentDetailModel!!
        )
        call!!.enqueue(object : Callback<IRSPaymentDetailModel> {
            override fun onResponse(
                call: Call<IRSPaymentDetailModel>,
                response: Response<IRSPaymentDetailModel>
            ) {
                try {
                    // A status 200 with content gives the parsed model, while a 200 without
                    // content gives null.
                    if (response.code() == 200) {
                        if (onGetIRSPaymentDetailById != null)
                            onGetIRSPaymentDetailById!!.onResultSuccess(response.body())
                    } else {
                        if (onGetIRSPaymentDetailById != null)
                            onGetIRSPaymentDetailById!!.onResultFail(
                                response.code(),
                                response.message()
                            )
                    }
                } catch (e: Exception) {
                    SendException(mContext, e, this.javaClass.name + "-56")
                }
            }

            override fun onFailure(call: Call<IRSPaymentDetailModel>, t: Throwable) {
                if (onGetIRSPaymentDetailById != null)
                    // An empty string, not null, is passed as the message here.
                    onGetIRSPaymentDetailById!!.onResultFail(0, "")
            }

        })

    }
}
