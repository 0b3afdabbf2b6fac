/*
 * Posts a PersonalDetailsModel through the Singleton-provided service with HeaderUtils headers and
 * delivers the reply to one OnGetPersonalDetailsById listener. setOnResultListener stores the
 * listener, and getPersonalDetailsById enqueues the asynchronous Retrofit call, whose callback
 * maps the outcome to onResultSuccess or onResultFail.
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

class GetPersonalDetailsById {

    private var onGetPersonalDetailsById: OnGetPersonalDetailsById? = null

    interface OnGetPersonalDetailsById {
        fun onResultSuccess(personalDetailsModel: PersonalDetailsModel?)
        fun onResultFail(resultCode: Int, errorMessage: String?)
    }
    fun setOnResultListener(onGetPersonalDetailsById: OnGetPersonalDetailsById?) {
        if (onGetPersonalDetailsById != null) {
            this.onGetPersonalDetailsById = onGetPersonalDetailsById
        }
    }

    fun getPersonalDetailsById(mContext: Context, personalDetailsModel: PersonalDetailsModel) {
        val call = Singleton.getInstance(mContext, true).GetPersonalDetailsById(HeaderUtils.GetHeaders(), personalDetailsModel)
        call!!.enqueue(object : Callback<PersonalDetailsModel> {
            override fun onResponse(call: Call<PersonalDetailsModel>, response: Response<PersonalDetailsModel>) {
                try {
                    if (response.code() == 200) {
                        if (onGetPersonalDetailsById != null) {
                            // response.body() can be null, for example on a 200 reply with an
                            // empty body, so the listener must accept a null model.
                            onGetPersonalDetailsById!!.onResultSuccess(response.body())
                        }
                    } else {
                        if (onGetPersonalDetailsById != null) {
                            onGetPersonalDetailsById!!.onResultFail(response.code(), response.message())
                        }
                    }
                } catch (e: Exception) {
                    SendException(mContext, e, "${javaClass.name}-56")
                }

            }

            // Called when no HTTP response was obtained, such as on a network error. The listener
            // gets code 0 and an empty message, and since no HTTP status is 0 it can tell this
            // case apart from a server reply.
            override fun onFailure(call: Call<PersonalDetailsModel>, t: Throwable) {
                if (onGetPersonalDetailsById != null) {
                    onGetPersonalDetailsById!!.onResultFail(0, "")
                }
            }
        })
    }
}
