/*
 * Posts a PersonalExtensionsListModel through the service's SendErrorMail call and reports the
 * reply to one listener. Success means exactly HTTP 200; every other status, and any network or
 * conversion failure, arrives at onResultFail.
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

class SendErrorMail {
    /**
     * The callbacks read this field when they run rather than capturing it when sendErrorMail is
     * called, so replacing the listener mid-request redirects the result.
     */
    private var onSendErrorMail: OnSendErrorMail? = null

    fun setOnResultListener(onSendErrorMail: OnSendErrorMail?) {
        if (onSendErrorMail != null)
            this.onSendErrorMail = onSendErrorMail
    }

    /**
     * This returns immediately, and the result always comes later through the listener, never as a
     * return value.
     */
    fun sendErrorMail(mContext: Context, personalExtensionsListModel: PersonalExtensionsListModel?) {
        val call = Singleton.getInstance(mContext, true).SendErrorMail(HeaderUtils.GetHeaders(), personalExtensionsListModel!!)
        call!!.enqueue(object : Callback<PersonalExtensionsListModel> {
            override fun onResponse(call: Call<PersonalExtensionsListModel>, response: Response<PersonalExtensionsListModel>) {
                try {
                    if (response.code() == 200) {
                        if (onSendErrorMail != null)
                            onSendErrorMail!!.onResultSuccess(response.body())
                    } else {
                        if (onSendErrorMail != null)
                            // response.message() is the HTTP reason phrase, which can be empty,
                            // for example over HTTP/2.
                            onSendErrorMail!!.onResultFail(response.code(), response.message())
                    }
                } catch (e: Exception) {
                    SendException(mContext, e, javaClass.name + "-56")
                }
            }

            // The Throwable is not passed on, so the listener sees only code 0 and an empty
            // string.
            override fun onFailure(call: Call<PersonalExtensionsListModel>, t: Throwable) {
                if (onSendErrorMail != null)
                    onSendErrorMail!!.onResultFail(0, "")
            }
        })
    }

    interface OnSendErrorMail {
        fun onResultSuccess(personalExtensionsListModel: PersonalExtensionsListModel?)
        fun onResultFail(resultCode: Int, errorMessage: String?)
    }
}
