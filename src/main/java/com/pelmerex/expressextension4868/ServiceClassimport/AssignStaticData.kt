/*
 * Requests an AssignStaticDataModel without a request body and reports the result to a single
 * listener. Callers register the listener, then call assignStaticData. Retrofit's enqueue runs the
 * request asynchronously, and the listener field is read only when a callback fires, so a listener
 * set after the call still gets the result.
 */
package com.pelmerex.expressextension4868.ServiceClassimport

import android.content.Context
import com.pelmerex.expressextension4868.Coreimport.AssignStaticDataModel
import com.pelmerex.expressextension4868.Utils.HeaderUtils
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.Singleton
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AssignStaticData {
    private var onAssignStaticData: OnAssignStaticData? = null

    interface OnAssignStaticData {
        fun onResultSuccess(assignStaticDataModel: AssignStaticDataModel?)
        fun onResultFail(resultCode: Int, errorMessage: String?)
    }

    fun setOnResultListener(onAssignStaticData: OnAssignStaticData?) {
        // Null is ignored, so an earlier listener stays registered and cannot be cleared.
        if (onAssignStaticData != null) {
            this.onAssignStaticData = onAssignStaticData

        }
    }

    fun assignStaticData(mContext: Context) {
        val call = Singleton.getInstance(mContext, true).AssignStaticData(HeaderUtils.GetHeaders())
        call!!.enqueue(object : Callback<AssignStaticDataModel> {
            override fun onResponse(
                call: Call<AssignStaticDataModel>,
                response: Response<AssignStaticDataModel>
            ) {
                try {
                    // Only status 200 counts as success; a 201 or a 204 goes to onResultFail.
                    if (response.code() == 200) {
                        if (onAssignStaticData != null)
                            onAssignStaticData!!.onResultSuccess(response.body())
                    } else {
                        if (onAssignStaticData != null)
                            onAssignStaticData!!.onResultFail(response.code(), response.message())
                    }
                } catch (e: Exception) {
                    SendException(mContext, e, this.javaClass.name + "-50")
                }
            }

            override fun onFailure(call: Call<AssignStaticDataModel>, t: Throwable) {
                if (onAssignStaticData != null)
                    // There is no HTTP status here, so code 0 with an empty message marks a
                    // transport failure, and the Throwable is dropped.
                    onAssignStaticData!!.onResultFail(0, "")
            }

        })
    }
}
