/*
 * Sends a PersonalExtensionsListModel to the service's DeleteReturnById method with headers from
 * HeaderUtils and reports the outcome through an OnDeleteReturnById listener. The listener lives
 * in one mutable field, so registering another listener replaces it. Every later callback from
 * this instance then goes to the newest listener, including the callback for a request already in
 * flight.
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

class DeleteReturnById {
    private var onDeleteReturnById: OnDeleteReturnById? = null

    interface OnDeleteReturnById {
        fun onResultSuccess(personalExtensionsListModel: PersonalExtensionsListModel?)
        fun onResultFail(resultCode: Int, errorMessage: String?)
    }

    fun setOnResultListener(onDeleteReturnById: OnDeleteReturnById?) {
        if (onDeleteReturnById != null) {
            this.onDeleteReturnById = onDeleteReturnById

        }
    }

    /**
     * The model must be non-null and is sent as given. The reply arrives later through the
     * listener rather than as a return value.
     */
    fun deleteReturnById(
        mContext: Context,
        personalExtensionsListModel: PersonalExtensionsListModel?
    ) {
        val call = Singleton.getInstance(mContext, true).DeleteReturnById(
            HeaderUtils.GetHeaders(),
            personalExtensionsListModel!!
        )
        call!!.enqueue(object : Callback<PersonalExtensionsListModel> {
            override fun onResponse(
                call: Call<PersonalExtensionsListModel>,
                response: Response<PersonalExtensionsListModel>
            ) {
                try {
                    // Any status other than exactly 200 counts as failure, so a 2xx such as 202
                    // reaches onResultFail.
                    if (response.code() == 200) {
                        if (onDeleteReturnById != null)
                            onDeleteReturnById!!.onResultSuccess(response.body())
                    } else {
                        if (onDeleteReturnById != null)
                            onDeleteReturnById!!.onResultFail(response.code(), response.message())
                    }
                } catch (e: Exception) {
                    SendException(mContext, e, this.javaClass.name + "-56")
                }
            }

            override fun onFailure(call: Call<PersonalExtensionsListModel>, t: Throwable) {
                if (onDeleteReturnById != null)
                    onDeleteReturnById!!.onResultFail(0, "")
            }

        })

    }
}
