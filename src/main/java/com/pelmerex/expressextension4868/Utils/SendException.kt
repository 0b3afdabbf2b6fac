package com.pelmerex.expressextension4868.Utils

import android.content.Context
import android.os.Build
import android.util.Log

import com.pelmerex.expressextension4868.Coreimport.PersonalExtensionsListModel
import com.pelmerex.expressextension4868.ServiceClassimport.SendErrorMail

/**
 * Reports an error through the SendErrorMail service as soon as it is constructed. error is what
 * went wrong (an exception, a message or null) and tag names the place, usually the class name
 * and a marker joined by "-". It runs inside catch blocks, so it never throws; without a context
 * nothing is sent.
 */
class SendException(mContext: Context?, error: Any?, tag: String) {

    init {
        try {
            if (mContext != null) {
                val errorLog = PersonalExtensionsListModel()
                errorLog.UserId = SharedPreferenceValues.getLoggedUid()
                errorLog.EA = SharedPreferenceValues.getUserName()
                errorLog.DModel = AndroidDeviceInfo.getDeviceModel(mContext)
                errorLog.DOSVersion = AndroidDeviceInfo.getDeviceOsVersion()
                errorLog.DSDK = Build.VERSION.SDK_INT.toString()
                errorLog.DMaunfacture = AndroidDeviceInfo.getDeviceManufacturer()
                errorLog.DN = AndroidDeviceInfo.getDeviceName()
                errorLog.Classname = tag.substringBeforeLast("-")
                errorLog.Methodname = tag.substringAfterLast("-", "")
                errorLog.Errormsg = when (error) {
                    null -> ""
                    is Throwable -> error.message ?: error.toString()
                    else -> error.toString()
                }
                errorLog.Technicaldetails =
                    if (error is Throwable) Log.getStackTraceString(error) else tag
                val request = PersonalExtensionsListModel()
                request.ErrorLog = errorLog
                SendErrorMail().sendErrorMail(mContext, request)
            }
        } catch (ignored: Throwable) {
            // Reporting must never add a failure of its own.
        }
    }
}
