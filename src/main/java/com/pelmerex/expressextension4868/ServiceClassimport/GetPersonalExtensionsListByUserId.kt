/*
 * Requests a PersonalExtensionsListModel from the service held by Singleton, sending the given
 * model and the headers from HeaderUtils, and forwards the outcome to one
 * OnGetPersonalExtensionsListByUserId listener. The listener should be set through
 * setOnResultListener before getPersonalExtensionsListByUserId is called. The callback checks the
 * field only when the reply arrives and drops the result if the field is still null.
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

class GetPersonalExtensionsListByUserId {

    private var onGetPersonalExtensionsListByUserId: OnGetPersonalExtensionsListByUserId? = null

    interface OnGetPersonalExtensionsListByUserId {
        fun onResultSuccess(personalExtensionsListModel: PersonalExtensionsListModel?)
        fun onResultFail(resultCode: Int, errorMessage: String?)
    }

    fun setOnResultListener(onGetPersonalExtensionsListByUserId: OnGetPersonalExtensionsListByUserId?) {
        if (onGetPersonalExtensionsListByUserId != null) {
            this.onGetPersonalExtensionsListByUserId = onGetPersonalExtensionsListByUserId
        }
    }

    fun getPersonalExtensionsListByUserId(mContext: Context, personalExtensionsListModel: PersonalExtensionsListModel) {
        val call =
                Singleton.getInstance(mContext, true).GetPersonalExtensionsListByUserId(HeaderUtils.GetHeaders(), personalExtensionsListModel)
        // The !! throws NullPointerException right here, before anything is enqueued, if the
        // service method returned null.
        call!!.enqueue(object : Callback<PersonalExtensionsListModel> {
            override fun onResponse(call: Call<PersonalExtensionsListModel>,
                                    response: Response<PersonalExtensionsListModel>) {
                try {
                    if (response.code() == 200) {
                        if (onGetPersonalExtensionsListByUserId != null) {
                            onGetPersonalExtensionsListByUserId!!.onResultSuccess(response.body())
                        }
                    } else {
                        if (onGetPersonalExtensionsListByUserId != null) {
                            onGetPersonalExtensionsListByUserId!!.onResultFail(response.code(), response.message())
                        }
                    }
                } catch (e: Exception) {
                    // Any exception thrown inside onResponse, including one raised by the
                    // listener's own callback, is caught and passed to SendException with the
                    // context and a tag built from the anonymous callback's class name.
                    SendException(mContext, e, "${javaClass.name}-56")
                }

            }

            override fun onFailure(call: Call<PersonalExtensionsListModel>, t: Throwable) {
                if (onGetPersonalExtensionsListByUserId != null) {
                    onGetPersonalExtensionsListByUserId!!.onResultFail(0, "")
                }
            }
        })
    }
}
