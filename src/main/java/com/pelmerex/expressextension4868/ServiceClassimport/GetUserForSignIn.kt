/*
 * Signs a user in by posting a LoginModel to the service from Singleton.getInstance with
 * HeaderUtils headers and handing the reply to one OnGetUserForSignIn listener. getUserForSignIn
 * only enqueues the request and returns at once. The outcome reaches the caller later through
 * onResultSuccess or onResultFail rather than as a return value, so setOnResultListener must run
 * before the reply arrives.
 */
package com.pelmerex.expressextension4868.ServiceClassimport

import android.content.Context

import com.pelmerex.expressextension4868.Coreimport.LoginModel
import com.pelmerex.expressextension4868.Utils.HeaderUtils
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.Singleton

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetUserForSignIn {

    private var onGetUserForSignIn: OnGetUserForSignIn? = null

    interface OnGetUserForSignIn {
        fun onResultSuccess(loginModel: LoginModel?)
        fun onResultFail(resultCode: Int, errorMessage: String?)
    }
    fun setOnResultListener(onGetUserForSignIn: OnGetUserForSignIn?) {
        if (onGetUserForSignIn != null) {
            this.onGetUserForSignIn = onGetUserForSignIn
        }
    }

    fun getUserForSignIn(mContext: Context, loginModel: LoginModel) {
        val call = Singleton.getInstance(mContext, true).GetUserForSignIn(HeaderUtils.GetHeaders(), loginModel)
        call!!.enqueue(object : Callback<LoginModel> {
            // With Retrofit's default Android callback executor, onResponse and onFailure run on
            // the main thread, so the listener can update views but should not block.
            override fun onResponse(call: Call<LoginModel>, response: Response<LoginModel>) {
                try {
                    if (response.code() == 200) {
                        if (onGetUserForSignIn != null) {
                            onGetUserForSignIn!!.onResultSuccess(response.body())
                        }
                    } else {
                        if (onGetUserForSignIn != null) {
                            onGetUserForSignIn!!.onResultFail(response.code(), response.message())
                        }
                    }
                } catch (e: Exception) {
                    SendException(mContext, e, "${javaClass.name}-56")
                }

            }

            override fun onFailure(call: Call<LoginModel>, t: Throwable) {
                if (onGetUserForSignIn != null) {
                    onGetUserForSignIn!!.onResultFail(0, "")
                }
            }
        })
    }
}
