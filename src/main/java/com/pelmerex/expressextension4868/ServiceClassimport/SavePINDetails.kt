/*
 * Posts an IRSPaymentDetailModel through the service's SavePINDetails call and hands the decoded
 * reply, or an error code, to the single listener held in onSavePINDetails. The listener is looked
 * up when the reply lands, so it can be set after savePINDetails is called, as long as that
 * happens before the reply.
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

class SavePINDetails {
    /**
     * This stays null until setOnResultListener gets a non-null value, and while it is null every
     * result is silently dropped.
     */
    private var onSavePINDetails: OnSavePINDetails? = null

    fun setOnResultListener(onSavePINDetails: OnSavePINDetails?) {
        if (onSavePINDetails != null)
            this.onSavePINDetails = onSavePINDetails
    }

    /**
     * The !! on the model means a null argument fails here with NullPointerException and no
     * request is sent.
     */
    fun savePINDetails(mContext: Context, irsPaymentDetailModel: IRSPaymentDetailModel?) {
        val call = Singleton.getInstance(mContext, true).SavePINDetails(HeaderUtils.GetHeaders(), irsPaymentDetailModel!!)
        call!!.enqueue(object : Callback<IRSPaymentDetailModel> {
            override fun onResponse(call: Call<IRSPaymentDetailModel>, response: Response<IRSPaymentDetailModel>) {
                try {
                    // For example, a 404 reply calls onResultFail(404, message), and a 200 reply
                    // calls onResultSuccess with the body, which is passed on as nullable.
                    if (response.code() == 200) {
                        if (onSavePINDetails != null)
                            onSavePINDetails!!.onResultSuccess(response.body())
                    } else {
                        if (onSavePINDetails != null)
                            onSavePINDetails!!.onResultFail(response.code(), response.message())
                    }
                } catch (e: Exception) {
                    SendException(mContext, e, javaClass.name + "-56")
                }
            }

            override fun onFailure(call: Call<IRSPaymentDetailModel>, t: Throwable) {
                if (onSavePINDetails != null)
                    onSavePINDetails!!.onResultFail(0, "")
            }
        })
    }

    interface OnSavePINDetails {
        fun onResultSuccess(irsPaymentDetailModel: IRSPaymentDetailModel?)
        fun onResultFail(resultCode: Int, errorMessage: String?)
    }
}
