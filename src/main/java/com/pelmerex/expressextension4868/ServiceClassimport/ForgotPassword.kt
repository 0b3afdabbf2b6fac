/*
 * Sends a PersonalExtensionsListModel to the service's ForgotPassword method and reports the reply
 * to a listener registered beforehand. The result type is the same model class that was sent, so
 * success delivers the model the server returned, or null when the body is empty. Control leaves
 * forgotPassword as soon as the request is queued, and the listener methods run later from
 * Retrofit's callbacks.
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

class ForgotPassword {
    private var onForgotPassword: OnForgotPassword? = null

    /**
     * At most one of these two methods runs for each request.
     */
    interface OnForgotPassword {
        fun onResultSuccess(personalExtensionsListModel: PersonalExtensionsListModel?)
        fun onResultFail(resultCode: Int, errorMessage: String?)
    }

    fun setOnResultListener(onForgotPassword: OnForgotPassword?) {
        if (onForgotPassword != null) {
            this.onForgotPassword = onForgotPassword

        }
    }

    /**
     * The model must not be null. It is passed to the service method along with headers from
     * HeaderUtils.
     */
    fun forgotPassword(
        mContext: Context,
        personalExtensionsListModel: PersonalExtensionsListModel?
    ) {
        val call = Singleton.getInstance(mContext, true).ForgotPassword(
            HeaderUtils.GetHeaders(),
            personalExtensionsListModel!!
        )
        call!!.enqueue(object : Callback<PersonalExtensionsListModel> {
            override fun onResponse(
                call: Call<PersonalExtensionsListModel>,
                response: Response<PersonalExtensionsListModel>
            ) {
                try {
                    if (response.code() == 200) {
                        if (onForgotPassword != null)
                            onForgotPassword!!.onResultSuccess(response.body())
                    } else {
                        if (onForgotPassword != null)
                            onForgotPassword!!.onResultFail(response.code(), response.message())
                    }
                } catch (e: Exception) {
                    // Exceptions from the listener are reported with the anonymous callback's
                    // class name plus a fixed suffix, then swallowed.
                    SendException(mContext, e, this.javaClass.name + "-56")
                }
            }

            // Reached when no HTTP response exists, such as on a connection error or timeout. Code
            // 0 lies outside the range of HTTP status codes.
            override fun onFailure(call: Call<PersonalExtensionsListModel>, t: Throwable) {
                if (onForgotPassword != null)
                    onForgotPassword!!.onResultFail(0, "")
            }

        })
    }

}
