/*
 * Sends a CPAProfileDetailsModel to the service's GetCPAProfileByUserId method and delivers the
 * CPAProfileDetailsModel it returns to an OnGetCPAProfileByUserId listener. The same model type
 * serves as both request and reply. The caller gets the reply only through the listener, not from
 * getCPAProfileByUserId, which returns Unit right after queuing the call.
 */
package com.pelmerex.expressextension4868.ServiceClassimport

import android.content.Context
import com.pelmerex.expressextension4868.Coreimport.CPAProfileDetailsModel
import com.pelmerex.expressextension4868.Utils.HeaderUtils
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.Singleton
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetCPAProfileByUserId {
    private var onGetCPAProfileByUserId: OnGetCPAProfileByUserId? = null

    interface OnGetCPAProfileByUserId {
        fun onResultSuccess(cpaProfileDetailsModel: CPAProfileDetailsModel?)
        fun onResultFail(resultCode: Int, errorMessage: String?)
    }

    /**
     * Passing null does nothing rather than unregistering, so an instance keeps its last non-null
     * listener until another one replaces it.
     */
    fun setOnResultListener(onGetCPAProfileByUserId: OnGetCPAProfileByUserId?) {
        if (onGetCPAProfileByUserId != null) {
            this.onGetCPAProfileByUserId = onGetCPAProfileByUserId

        }
    }

    fun getCPAProfileByUserId(
        mContext: Context,
        cpaProfileDetailsModel: CPAProfileDetailsModel?
    ) {
        // Headers are fetched fresh from HeaderUtils for each request. A null model fails here
        // with NullPointerException before anything is sent.
        val call = Singleton.getInstance(mContext, true).GetCPAProfileByUserId(
            HeaderUtils.GetHeaders(),
            cpaProfileDetailsModel!!
        )
        call!!.enqueue(object : Callback<CPAProfileDetailsModel> {
            override fun onResponse(
                call: Call<CPAProfileDetailsModel>,
                response: Response<CPAProfileDetailsModel>
            ) {
                try {
                    if (response.code() == 200) {
                        if (onGetCPAProfileByUserId != null)
                            onGetCPAProfileByUserId!!.onResultSuccess(response.body())
                    } else {
                        if (onGetCPAProfileByUserId != null)
                            // For example, a 500 reply calls onResultFail(500, reason phrase), and
                            // this code does not read the error body.
                            onGetCPAProfileByUserId!!.onResultFail(
                                response.code(),
                                response.message()
                            )
                    }
                } catch (e: Exception) {
                    SendException(mContext, e, this.javaClass.name + "-56")
                }
            }

            override fun onFailure(call: Call<CPAProfileDetailsModel>, t: Throwable) {
                if (onGetCPAProfileByUserId != null)
                    onGetCPAProfileByUserId!!.onResultFail(0, "")
            }

        })

    }
}
