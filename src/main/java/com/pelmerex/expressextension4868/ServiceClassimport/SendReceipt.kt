/*
 * Sends a PersonalExtensionsListModel through the service's SendReceipt call and passes the reply
 * to the single listener stored in onSendReceipt. Set the listener before the reply arrives,
 * because a reply that finds no listener is dropped without notice.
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

class SendReceipt {
    private var onSendReceipt: OnSendReceipt? = null

    fun setOnResultListener(onSendReceipt: OnSendReceipt?) {
        if (onSendReceipt != null)
            this.onSendReceipt = onSendReceipt
    }

    /**
     * The model must not be null, since the !! throws NullPointerException before any request goes
     * out.
     */
    fun sendReceipt(mContext: Context, personalExtensionsListModel: PersonalExtensionsListModel?) {
        val call = Singleton.getInstance(mContext, true).SendReceipt(HeaderUtils.GetHeaders(), personalExtensionsListModel!!)
        call!!.enqueue(object : Callback<PersonalExtensionsListModel> {
            override fun onResponse(call: Call<PersonalExtensionsListModel>, response: Response<PersonalExtensionsListModel>) {
                try {
                    // This checks for exactly 200, so a 204 reply, for example, is reported as
                    // onResultFail(204, message) even though it is a success status.
                    if (response.code() == 200) {
                        if (onSendReceipt != null)
                            onSendReceipt!!.onResultSuccess(response.body())
                    } else {
                        if (onSendReceipt != null)
                            onSendReceipt!!.onResultFail(response.code(), response.message())
                    }
                } catch (e: Exception) {
                    // Exceptions from the listener's callbacks end up here, and the tag uses the
                    // anonymous Callback's class name plus a fixed suffix.
                    SendException(mContext, e, javaClass.name + "-56")
                }
            }

            override fun onFailure(call: Call<PersonalExtensionsListModel>, t: Throwable) {
                if (onSendReceipt != null)
                    onSendReceipt!!.onResultFail(0, "")
            }
        })
    }

    interface OnSendReceipt {
        fun onResultSuccess(personalExtensionsListModel: PersonalExtensionsListModel?)
        fun onResultFail(resultCode: Int, errorMessage: String?)
    }
}
