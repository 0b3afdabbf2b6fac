/*
 * Runs the launch sequence. It wipes one preference file, records device details and, when no push
 * token is stored, asks Firebase Messaging for one, then asks the server for the latest app
 * version. If the server version is newer, an update alert blocks the way; otherwise the returned
 * due dates are saved and static country, state and time zone data is requested. That data is
 * turned into parallel id and label lists and written to the local database, and the user moves on
 * to initial loading or sign-in. Each step starts from the previous step's callback, and every
 * failure path here only reports or toasts, so the splash stays showing.
 */
package com.pelmerex.expressextension4868.Controllerimport

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.messaging.FirebaseMessaging
import com.pelmerex.expressextension4868.Controller.InitialLoadingActivity
import com.pelmerex.expressextension4868.Controller.HomeActivity
import com.pelmerex.expressextension4868.Coreimport.AssignStaticDataModel
import com.pelmerex.expressextension4868.Coreimport.CheckLatestVersionModel
import com.pelmerex.expressextension4868.Coreimport.CountryModel
import com.pelmerex.expressextension4868.Coreimport.StateModel
import com.pelmerex.expressextension4868.Coreimport.TimeZoneModel
import com.pelmerex.expressextension4868.R
import com.pelmerex.expressextension4868.Repositoryimport.DatabaseHandler
import com.pelmerex.expressextension4868.ServiceClassimport.AssignStaticData
import com.pelmerex.expressextension4868.ServiceClassimport.CheckLatestVersion
import com.pelmerex.expressextension4868.Utils.AndroidDeviceInfo
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues
import com.pelmerex.expressextension4868.Utils.Utils
import java.util.Vector

class SplashScreenActivity : AppCompatActivity() {

    private val mContext: Context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_splash_screen)
        // Clears every entry in the APPLICATION_PREFRENCE file on each launch, before the device
        // details and token below are gathered.
        getSharedPreferences("APPLICATION_PREFRENCE", Context.MODE_PRIVATE).edit().clear().apply()
        try {
            // collect device info
            val deviceInfo = AndroidDeviceInfo()
            deviceInfo.addDeviceInfo("AndroidDeviceName", "ANDROID")
            deviceInfo.addDeviceInfo("AndroidDeviceModel", Build.MODEL)
            deviceInfo.addDeviceInfo("AndroidDeviceOsVersion", Build.VERSION.RELEASE)
            deviceInfo.addDeviceInfo(
                "AndroidDeviceSdkVersion",
                Build.VERSION.SDK_INT.toString()
            )
            deviceInfo.addDeviceInfo("AndroidDeviceManufacturer", Build.MANUFACTURER)
            deviceInfo.addDeviceInfo("DeviceId", Utils.getUniqueId(mContext))
            // The token request runs asynchronously and this method does not wait for it, so
            // saveAndroidDeviceInfo and the version check run before the token arrives. The
            // listener saves whatever token it gets, valid or not; only the log message differs.
            if (!Utils.isValidString(SharedPreferenceValues.getDeviceToken())) {
                FirebaseMessaging.getInstance().token
                    .addOnSuccessListener { token ->
                        val noTokenMessage = "unable to generate device token"
                        val message = if (Utils.isValidString(token)) "device token generated" else noTokenMessage
                        Log.i("device_token", message)
                        SharedPreferenceValues.saveDeviceToken(token)
                    }
            }
            deviceInfo.saveAndroidDeviceInfo()
            // check force update
            checkForceUpdate()
        } catch (ex: Exception) {
            // An exception from device collection or from starting the version check is reported
            // with a tag, and nothing navigates afterwards.
            SendException(mContext, ex, javaClass.name + "-78")
        }
    }

    private fun checkForceUpdate() {
        // The outcome arrives in onCheckLatestVersion below.
        val handler = CheckLatestVersion()
        handler.checkLatestVersion(mContext)
        handler.setOnResultListener(onCheckLatestVersion)
    }

    private val onCheckLatestVersion: CheckLatestVersion.OnCheckLatestVersion =
        object : CheckLatestVersion.OnCheckLatestVersion {
            override fun onResultSuccess(objResponse: CheckLatestVersionModel?) {
                // A null response, or a version string that fails Utils.isValidString, shows only
                // a toast and goes no further.
                if (objResponse != null && Utils.isValidString(objResponse.andriodE990AppVersion)) {
                    try {
                        // Versions are compared number by number between the dots, a missing
                        // number counting as 0. For example, a server value of "1.2" is newer than
                        // "1.1.4", so the update alert is shown, and "1.0.10" is older. A
                        // non-numeric server version throws NumberFormatException, which is
                        // reported, and the splash then stays put.
                        val currentAppVersion = "1.1.4".split(".").map { it.toInt() }
                        val latestAppVersion = objResponse.andriodE990AppVersion!!.split(".").map { it.toInt() }
                        // newer holds the first non-zero difference between matching parts,
                        // computed as latest minus current. For example, "1.1.10" against "1.1.4"
                        // gives differences 0, 0 and 6, so newer is 6 and the alert shows.
                        // Identical versions have no non-zero difference, so ?: 0 makes newer 0.
                        val newer = (0 until maxOf(currentAppVersion.size, latestAppVersion.size)).map {
                            latestAppVersion.getOrElse(it) { 0 } - currentAppVersion.getOrElse(it) { 0 } }.firstOrNull { it != 0 } ?: 0
                        if (newer > 0) showAlert()
                        else {
                            // The three due dates are stored and the static data load starts only
                            // when no update is needed, so an outdated install never reaches the
                            // database step.
                            SharedPreferenceValues.saveForm4868DueDate(
                                Utils.validateString(
                                    objResponse.form4868DueDate
                                )
                            )
                            SharedPreferenceValues.saveForm4868NUSDueDate(
                                Utils.validateString(
                                    objResponse.form4868NUSDueDate
                                )
                            )
                            SharedPreferenceValues.saveForm4868ExtDueDate(
                                Utils.validateString(
                                    objResponse.form4868ExtDueDate
                                )
                            )

                            val oAssignStaticData = AssignStaticData()
                            oAssignStaticData.assignStaticData(mContext)
                            oAssignStaticData.setOnResultListener(onAssignStaticData)
                        }
                    } catch (ex: NumberFormatException) {
                        SendException(mContext, ex, javaClass.name + "-116")
                    }
                } else {
                    // pop toast
                    Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onResultFail(resultCode: Int, errorMessage: String?) {
                SendException(mContext, errorMessage, javaClass.name + "-128")
            }
        }

    private val onAssignStaticData: AssignStaticData.OnAssignStaticData = object : AssignStaticData.OnAssignStaticData {
        override fun onResultSuccess(objResponse: AssignStaticDataModel?) {
            // A null response does nothing, which leaves the splash in place.
            if (objResponse != null) {
                // The vector holds nine entries at fixed indexes: country ids and names at 0 and
                // 1, state ids and names at 2 and 3, nulls at 4 and 5, and time zone ids, texts
                // and values at 6 to 8. Reordering these adds changes which list InsertToDb
                // receives at each index.
                val vectorList = Vector<Vector<String>?>()
                vectorList.add(getCountryIdList(objResponse.countryList))
                vectorList.add(getCountryNameList(objResponse.countryList))
                vectorList.add(getStateIdList(objResponse.stateList))
                vectorList.add(getStateNameList(objResponse.stateList))
                vectorList.add(null)
                vectorList.add(null)
                vectorList.add(getTimeZoneIdList(objResponse.timeZonesList))
                vectorList.add(getTimeZoneNameList(objResponse.timeZonesList))
                vectorList.add(getTimeZoneValueList(objResponse.timeZonesList))
                val databaseHandler = DatabaseHandler(mContext)
                databaseHandler.InsertToDb(vectorList)
                // If initial loading has not yet happened, InitialLoadingActivity opens; otherwise
                // HomeActivity (the sign-in screen) does. finish() removes the splash either way.
                if (!SharedPreferenceValues.getInitialLoading()) startActivity(
                    Intent(
                        mContext,
                        InitialLoadingActivity::class.java
                    )
                )
                else startActivity(Intent(mContext, HomeActivity::class.java))
                finish()
            }
        }

        override fun onResultFail(resultCode: Int, errorMessage: String?) {
            SendException(mContext, errorMessage, javaClass.name + "-171")
        }
    }

    /**
     * Each list helper builds one column: a placeholder entry first, then one value per model in
     * input order, so index i+1 in an id list and in its matching label list both refer to model
     * i. For example, countries with cid "5" and "9" give "0", "5", "9". A null or empty input
     * gives an empty vector with no placeholder.
     */
    private fun getCountryIdList(countryList: Vector<CountryModel>?): Vector<String> {
        val vCountryId = Vector<String>()
        if (countryList != null && countryList.size > 0) {
            vCountryId.add("0")
            for (i in countryList.indices) vCountryId.add(countryList[i].cid)
        }
        return vCountryId
    }

    /**
     * Pairs with getCountryIdList by index, with "--Select Country--" opposite id "0".
     */
    private fun getCountryNameList(countryList: Vector<CountryModel>?): Vector<String> {
        val vCountryName = Vector<String>()
        if (countryList != null && countryList.size > 0) {
            vCountryName.add("--Select Country--")
            for (i in countryList.indices) vCountryName.add(countryList[i].cn)
        }
        return vCountryName
    }

    private fun getStateIdList(stateList: Vector<StateModel>?): Vector<String> {
        val vStateId = Vector<String>()
        if (stateList != null && stateList.size > 0) {
            vStateId.add("0")
            for (i in stateList.indices) vStateId.add(stateList[i].sid)
        }
        return vStateId
    }

    /**
     * Pairs with getStateIdList by index, with "--Select State--" opposite id "0".
     */
    private fun getStateNameList(stateList: Vector<StateModel>?): Vector<String> {
        val vStateName = Vector<String>()
        if (stateList != null && stateList.size > 0) {
            vStateName.add("--Select State--")
            for (i in stateList.indices) vStateName.add(stateList[i].sn)
        }
        return vStateName
    }

    private fun getTimeZoneIdList(timeZoneList: Vector<TimeZoneModel>?): Vector<String> {
        val timeZoneIdList = Vector<String>()
        if (timeZoneList != null && timeZoneList.size > 0) {
            timeZoneIdList.add("0")
            for (i in timeZoneList.indices) timeZoneIdList.add(timeZoneList[i].tzId)
        }
        return timeZoneIdList
    }

    /**
     * All three time zone helpers read the same list, so ids, texts and values stay aligned by
     * index, each after its own placeholder.
     */
    private fun getTimeZoneNameList(timeZoneList: Vector<TimeZoneModel>?): Vector<String> {
        val timeZoneNameList = Vector<String>()
        if (timeZoneList != null && timeZoneList.size > 0) {
            timeZoneNameList.add("Default Value")
            for (i in timeZoneList.indices) timeZoneNameList.add(timeZoneList[i].tzTxt)
        }
        return timeZoneNameList
    }

    /**
     * Follows the same placeholder-first layout, aligned with getTimeZoneIdList by index.
     */
    private fun getTimeZoneValueList(timeZoneList: Vector<TimeZoneModel>?): Vector<String> {
        val timeZoneValueList = Vector<String>()
        if (timeZoneList != null && timeZoneList.size > 0) {
            timeZoneValueList.add("--Select State--")
            for (i in timeZoneList.indices) timeZoneValueList.add(timeZoneList[i].tzVal)
        }
        return timeZoneValueList
    }

    /**
     * Cancelling the dialog, for example with the back key, finishes the splash, so no path leads
     * from this dialog into the rest of the app.
     */
    fun showAlert() {
        val alertDialog = AlertDialog.Builder(mContext)
        alertDialog.create()
        alertDialog.setTitle("Update Available")
        alertDialog.setMessage("To access our new features download the latest version of our app")
        alertDialog.setPositiveButton("Go To Market") { dialog, _ ->
            try {
                dialog.dismiss()
                // If no installed app handles the market URI, startActivity throws
                // ActivityNotFoundException. The catch reports it, and the splash is not finished
                // even though the dialog is already dismissed.
                val showPlayStore = Intent(Intent.ACTION_VIEW)
                showPlayStore.data =
                    Uri.parse("market://details?id=com.pelmerex.expressextension4868")
                mContext.startActivity(showPlayStore)
                finish()
            } catch (ex: Exception) {
                SendException(mContext, ex, javaClass.name + "-320")
            }
        }
        alertDialog.setOnCancelListener { finish() }
        alertDialog.show()
    }
}
