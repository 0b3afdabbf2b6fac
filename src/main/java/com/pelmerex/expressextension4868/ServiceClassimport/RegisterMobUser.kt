/*
 * Registers a new mobile user by posting a SignUpModel to the Singleton-provided service with
 * HeaderUtils headers and passes the reply to one OnRegisterMobUser listener. The listener is
 * stored once through setOnResultListener and is shared by every registerMobUser call on the same
 * instance. Results of several overlapping requests therefore all arrive at that one listener, in
 * whatever order the replies come back.
 */
package com.pelmerex.expressextension4868.ServiceClassimport

import android.content.Context

import com.pelmerex.expressextension4868.Coreimport.SignUpModel
import com.pelmerex.expressextension4868.Utils.HeaderUtils
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.Singleton

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterMobUser {

    private var onRegisterMobUser: OnRegisterMobUser? = null

    interface OnRegisterMobUser {
        fun onResultSuccess(signUpModel: SignUpModel?)
        fun onResultFail(resultCode: Int, errorMessage: String?)
    }

    fun setOnResultListener(onRegisterMobUser: OnRegisterMobUser?) {
        if (onRegisterMobUser != null) {
            this.onRegisterMobUser = onRegisterMobUser
        }
    }

    /**
     * Each call builds and enqueues a fresh Retrofit Call; the callback keeps mContext until the
     * reply arrives, for use in SendException.
     */
    fun registerMobUser(mContext: Context, signUpModel: SignUpModel) {
        val call = Singleton.getInstance(mContext, true).RegisterMobUser(HeaderUtils.GetHeaders(), signUpModel)
        call!!.enqueue(object : Callback<SignUpModel> {
            override fun onResponse(call: Call<SignUpModel>, response: Response<SignUpModel>) {
                try {
                    if (response.code() == 200) {
                        if (onRegisterMobUser != null) {
                            onRegisterMobUser!!.onResultSuccess(response.body())
                        }
                    } else {
                        if (onRegisterMobUser != null) {
                            // A non-200 reply passes Retrofit's status code and reason phrase; the
                            // message can be empty, for example under HTTP/2, which has no reason
                            // phrase.
                            onRegisterMobUser!!.onResultFail(response.code(), response.message())
                        }
                    }
                } catch (e: Exception) {
                    SendException(mContext, e, "${javaClass.name}-56")
                }

            }

            override fun onFailure(call: Call<SignUpModel>, t: Throwable) {
                if (onRegisterMobUser != null) {
                    onRegisterMobUser!!.onResultFail(0, "")
                }
            }
        })
    }
}
