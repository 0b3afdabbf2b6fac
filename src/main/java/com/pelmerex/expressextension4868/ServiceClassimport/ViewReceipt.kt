/*
 * Each viewReceipt call enqueues one request on the ApiInterface that Singleton shares and hands
 * the outcome to the OnViewReceipt held at the moment the answer arrives. That listener is read
 * inside the callback, so it may be set or replaced after the call starts. Callbacks run on the
 * main thread through Singleton's executor.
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

/**
 * Posts a PersonalExtensionsListModel to ViewReceipt; the answer's Path locates the PDF. The
 * result goes to one listener.
 */
class ViewReceipt {
    private var onViewReceipt: OnViewReceipt? = null

    /**
     * Passing null keeps the current listener; there is no way to clear it.
     */
    fun setOnResultListener(onViewReceipt: OnViewReceipt?) {
        if (onViewReceipt != null)
            this.onViewReceipt = onViewReceipt
    }

    fun viewReceipt(mContext: Context, personalExtensionsListModel: PersonalExtensionsListModel) {
        val call = Singleton.getInstance(mContext, true).ViewReceipt(HeaderUtils.GetHeaders(), personalExtensionsListModel)
        call.enqueue(object : Callback<PersonalExtensionsListModel> {
            override fun onResponse(call: Call<PersonalExtensionsListModel>, response: Response<PersonalExtensionsListModel>) {
                try {
                    // Any status but 200, including other 2xx codes, goes to onResultFail with its
                    // code and message.
                    if (response.code() == 200) {
                        if (onViewReceipt != null)
                            onViewReceipt!!.onResultSuccess(response.body())
                    } else {
                        if (onViewReceipt != null)
                            onViewReceipt!!.onResultFail(response.code(), response.message())
                    }
                } catch (e: Exception) {
                    // Exceptions from the listener are sent as an error report rather than thrown
                    // out of the callback.
                    SendException(mContext, e, javaClass.name + "-56")
                }
            }

            override fun onFailure(call: Call<PersonalExtensionsListModel>, t: Throwable) {
                if (onViewReceipt != null)
                    // A status of 0 marks a failed call with no response, so listeners can tell it
                    // from every HTTP code.
                    onViewReceipt!!.onResultFail(0, "")
            }
        })
    }

    interface OnViewReceipt {
        fun onResultSuccess(personalExtensionsListModel: PersonalExtensionsListModel?)
        fun onResultFail(resultCode: Int, errorMessage: String?)
    }
}
