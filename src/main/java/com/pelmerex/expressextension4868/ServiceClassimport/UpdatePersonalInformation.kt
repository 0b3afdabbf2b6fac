/*
 * Uploads a PersonalDetailsModel with the shared request headers through the service's
 * UpdatePersonalInformation call and reports the asynchronous reply to one listener. HTTP 200
 * produces onResultSuccess with the returned model; any other status produces onResultFail with
 * the status and reason, and a network or conversion failure produces onResultFail(0, "").
 */
package com.pelmerex.expressextension4868.ServiceClassimport

import android.content.Context

import com.pelmerex.expressextension4868.Coreimport.PersonalDetailsModel
import com.pelmerex.expressextension4868.Utils.HeaderUtils
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.Singleton

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdatePersonalInformation {
    /**
     * There is one listener per instance, and it is kept for every later call on the same
     * instance.
     */
    private var onUpdatePersonalInformation: OnUpdatePersonalInformation? = null

    /**
     * A null argument leaves the current listener in place.
     */
    fun setOnResultListener(onUpdatePersonalInformation: OnUpdatePersonalInformation?) {
        if (onUpdatePersonalInformation != null)
            this.onUpdatePersonalInformation = onUpdatePersonalInformation
    }

    fun updatePersonalInformation(mContext: Context, personalDetailsModel: PersonalDetailsModel?) {
        val call = Singleton.getInstance(mContext, true).UpdatePersonalInformation(HeaderUtils.GetHeaders(), personalDetailsModel!!)
        call!!.enqueue(object : Callback<PersonalDetailsModel> {
            override fun onResponse(call: Call<PersonalDetailsModel>, response: Response<PersonalDetailsModel>) {
                try {
                    if (response.code() == 200) {
                        if (onUpdatePersonalInformation != null)
                            onUpdatePersonalInformation!!.onResultSuccess(response.body())
                    } else {
                        if (onUpdatePersonalInformation != null)
                            // For example, a 401 reply produces onResultFail(401,
                            // response.message()).
                            onUpdatePersonalInformation!!.onResultFail(response.code(), response.message())
                    }
                } catch (e: Exception) {
                    // This catches only exceptions raised while handling the reply, including
                    // those thrown by the listener itself.
                    SendException(mContext, e, javaClass.name + "-56")
                }
            }

            override fun onFailure(call: Call<PersonalDetailsModel>, t: Throwable) {
                if (onUpdatePersonalInformation != null)
                    onUpdatePersonalInformation!!.onResultFail(0, "")
            }
        })
    }

    interface OnUpdatePersonalInformation {
        fun onResultSuccess(personalDetailsModel: PersonalDetailsModel?)
        fun onResultFail(resultCode: Int, errorMessage: String?)
    }
}
