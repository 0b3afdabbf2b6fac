/*
 * Submits a PersonalExtensionsListModel through the service's SendForm call and forwards the
 * asynchronous result to the listener in onSendForm. The request and result handling match
 * SendReceipt and SendErrorMail; only the service method called differs.
 */
package com.pelmerex.expressextension4868.ServiceClassimport

import android.content.Context

import com.pelmerex.expressextension4868.Coreimport.PersonalExtensionsListModel
import com.pelmerex.expressextension4868.Utils.HeaderUtils
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.Singleton

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SendForm {
    private var onSendForm: OnSendForm? = null

    /**
     * Null is ignored, so a listener, once set, can only be swapped for another one.
     */
    fun setOnResultListener(onSendForm: OnSendForm?) {
        if (onSendForm != null)
            this.onSendForm = onSendForm
    }

    /**
     * Both the model and the call returned by the service must be non-null; if either is null,
     * this throws before the request is queued.
     */
    fun sendForm(mContext: Context, personalExtensionsListModel: PersonalExtensionsListModel?) {
        val call = Singleton.getInstance(mContext, true).SendForm(HeaderUtils.GetHeaders(), personalExtensionsListModel!!)
        call!!.enqueue(object : Callback<PersonalExtensionsListModel> {
            override fun onResponse(call: Call<PersonalExtensionsListModel>, response: Response<PersonalExtensionsListModel>) {
                try {
                    // A 201 status counts as failure here and produces onResultFail(201, message).
                    if (response.code() == 200) {
                        if (onSendForm != null)
                            onSendForm!!.onResultSuccess(response.body())
                    } else {
                        if (onSendForm != null)
                            onSendForm!!.onResultFail(response.code(), response.message())
                    }
                } catch (e: Exception) {
                    SendException(mContext, e, javaClass.name + "-56")
                }
            }

            // Network errors and unreadable replies arrive here and are reported as
            // onResultFail(0, "").
            override fun onFailure(call: Call<PersonalExtensionsListModel>, t: Throwable) {
                if (onSendForm != null)
                    onSendForm!!.onResultFail(0, "")
            }
        })
    }

    interface OnSendForm {
        fun onResultSuccess(personalExtensionsListModel: PersonalExtensionsListModel?)
        fun onResultFail(resultCode: Int, errorMessage: String?)
    }
}
