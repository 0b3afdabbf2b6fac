/*
 * Sends a PersonalExtensionsListModel to the service's AuditForm4868 method along with headers
 * from HeaderUtils. It passes the returned model, or a failure code, to one registered listener.
 * The request is queued asynchronously, so auditForm4868 returns before any listener method runs.
 * If no listener has been set by the time a callback fires, the outcome is silently discarded.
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

class AuditForm4868 {
    private var onAuditForm4868: OnAuditForm4868? = null

    interface OnAuditForm4868 {
        fun onResultSuccess(personalExtensionsListModel: PersonalExtensionsListModel?)
        fun onResultFail(resultCode: Int, errorMessage: String?)
    }

    fun setOnResultListener(onAuditForm4868: OnAuditForm4868?) {
        if (onAuditForm4868 != null) {
            this.onAuditForm4868 = onAuditForm4868

        }
    }

    fun auditForm4868(
        mContext: Context,
        personalExtensionsListModel: PersonalExtensionsListModel?
    ) {
        // A null model throws NullPointerException here, before any request is built or sent.
        val call = Singleton.getInstance(mContext, true).AuditForm4868(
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
                        if (onAuditForm4868 != null)
                            // The body can still be null, for example when a 200 reply has no
                            // content, so listeners must accept null.
                            onAuditForm4868!!.onResultSuccess(response.body())
                    } else {
                        if (onAuditForm4868 != null)
                            onAuditForm4868!!.onResultFail(response.code(), response.message())
                    }
                } catch (e: Exception) {
                    // Exceptions thrown by the listener itself end up here and are reported rather
                    // than rethrown.
                    SendException(mContext, e, this.javaClass.name + "-56")
                }
            }

            override fun onFailure(call: Call<PersonalExtensionsListModel>, t: Throwable) {
                if (onAuditForm4868 != null)
                    onAuditForm4868!!.onResultFail(0, "")
            }

        })
    }
}
