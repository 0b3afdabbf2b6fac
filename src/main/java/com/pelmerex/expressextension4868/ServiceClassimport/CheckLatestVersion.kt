/*
 * Asks the service for a CheckLatestVersionModel, sending only headers, and routes the reply to
 * the listener set through setOnResultListener. Success and failure share one interface.
 * onResultSuccess receives the parsed body. onResultFail receives either the HTTP status with its
 * reason phrase, or 0 with an empty string when no response arrived.
 */
package com.pelmerex.expressextension4868.ServiceClassimport

import android.content.Context
import com.pelmerex.expressextension4868.Coreimport.CheckLatestVersionModel
import com.pelmerex.expressextension4868.Utils.HeaderUtils
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.Singleton
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckLatestVersion {
    private var onCheckLatestVersion: OnCheckLatestVersion? = null

    interface OnCheckLatestVersion {
        fun onResultSuccess(checkLatestVersionModel: CheckLatestVersionModel?)
        fun onResultFail(resultCode: Int, errorMessage: String?)
    }

    fun setOnResultListener(onCheckLatestVersion: OnCheckLatestVersion?) {
        if (onCheckLatestVersion != null) {
            this.onCheckLatestVersion = onCheckLatestVersion

        }
    }

    fun checkLatestVersion(mContext: Context) {
        // getInstance is called anew on every check, and the returned Call must be non-null, since
        // the !! below throws otherwise.
        val call = Singleton.getInstance(mContext, true).CheckLatestVersion(HeaderUtils.GetHeaders())
        call!!.enqueue(object : Callback<CheckLatestVersionModel> {
            override fun onResponse(
                call: Call<CheckLatestVersionModel>,
                response: Response<CheckLatestVersionModel>
            ) {
                try{
                    if(response.code() == 200){
                        if (onCheckLatestVersion != null)
                            onCheckLatestVersion!!.onResultSuccess(response.body())
                    }
                    else{
                        if (onCheckLatestVersion != null)
                            // message() is the HTTP reason phrase, which can be empty, so a status
                            // such as 404 may arrive with an empty string.
                            onCheckLatestVersion!!.onResultFail(response.code(),response.message())
                    }
                }catch (e: Exception){
                    // Only errors raised while handling the response, including inside the
                    // listener, are caught and reported here.
                    SendException(mContext,e,this.javaClass.name + "-56")
                }
            }

            override fun onFailure(call: Call<CheckLatestVersionModel>, t: Throwable) {
                if (onCheckLatestVersion != null)
                    onCheckLatestVersion!!.onResultFail(0,"")
            }

        })
    }
}
