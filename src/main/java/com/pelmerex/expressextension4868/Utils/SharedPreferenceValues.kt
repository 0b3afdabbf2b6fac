package com.pelmerex.expressextension4868.Utils

import android.content.Context

import com.pelmerex.expressextension4868.Utilsimport.AppController

object SharedPreferenceValues {

    private const val PREFS_EE4868 = "PREFS_EE4868"
    const val RN = "RN"
    const val PD = "PD"
    const val DID = "DID"
    const val CPA = "CPA"
    const val AT = "AT"
    private const val IS_RETRANSMIT = "IS_RETRANSMIT"

    const val FORM4868N_US_DUE_DATE = "FORM4868N_US_DUE_DATE"
    const val FORM4868_DUE_DATE = "FORM4868_DUE_DATE"
    const val FORM4868_EXT_DUE_DATE = "FORM4868_EXT_DUE_DATE"

    private const val FORM_EDITABLE = "FORM_EDITABLE"
    const val IS_JOINT = "IS_JOINT"
    const val RID = "RID"
    const val CONTACT_NAME = "CONTACT_NAME"
    const val PHONE = "PHONE"
    const val UID = "UID"
    const val DEVICE_TOKEN = "DEVICE_TOKEN"
    const val TAX_PREPARER_COMPLETED = "TAX_PREPARER_COMPLETED"

    const val POPUP = "POPUP"
    const val NEW_FORM = "NEW_FORM"
    const val NEW_USER = "NEW_USER"
    const val INITIAL_LOADING = "INITIAL_LOADING"
    const val MY_ACCOUNT_EDIT = "MY_ACCOUNT_EDIT"

    const val USERNAME = "USERNAME"
    const val PASSWORD = "PASSWORD"

    fun saveEditable(isEditable: Boolean) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putBoolean(FORM_EDITABLE, isEditable)
        editor.apply()
    }

    fun isEditable(): Boolean {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getBoolean(FORM_EDITABLE, true)
    }

    fun saveRetransmitFlow(isRetransmit: Boolean) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putBoolean(IS_RETRANSMIT, isRetransmit)
        editor.apply()
    }

    fun isRetransmitFlow(): Boolean {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getBoolean(IS_RETRANSMIT, true)
    }

    fun saveUserName(mUserName: String?, mPassWord: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putString(USERNAME, mUserName)
        editor.putString(PASSWORD, mPassWord)
        editor.apply()
    }

    fun getUserName(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(USERNAME, null)
    }

    fun getPassWord(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(PASSWORD, null)
    }



    fun saveContactName(mContactname: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putString(CONTACT_NAME, mContactname)
        editor.apply()
    }

    fun getContactName(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(CONTACT_NAME, null)
    }

    fun saveRN(s: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putString(RN, s)
        editor.apply()
    }


    fun getRN(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(RN, null)
    }

    fun saveLoggedUid(uid: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putString(UID, uid)
        editor.apply()
    }

    fun getLoggedUid(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(UID, null)
    }


    fun savePD(s: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putString(PD, s)
        editor.apply()
    }

    fun getPD(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(PD, null)
    }

    fun saveReturnRid(s: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putString(RID, s)
        editor.apply()
    }

    fun getReturnRID(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(RID, null)
    }

    fun saveDID(_DID: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putString(DID, _DID)
        editor.apply()
    }

    fun getDID(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(DID, null)
    }

    fun saveAccessToken(s: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putString(AT, s)
        editor.apply()
    }

    fun getAccessToken(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(AT, null)
    }

    fun saveCPA(s: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putString(CPA, s)
        editor.apply()
    }

    fun getCPA(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(CPA, null)
    }

    fun savePhone(phone: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putString(PHONE, phone)
        editor.apply()
    }

    fun getPhone(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(PHONE, null)
    }

    fun saveForm4868NUSDueDate(s: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putString(FORM4868N_US_DUE_DATE, s)
        editor.apply()
    }

    fun getForm4868NUSDueDate(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(FORM4868N_US_DUE_DATE, null)
    }

    fun saveForm4868DueDate(s: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putString(FORM4868_DUE_DATE, s)
        editor.apply()
    }


    fun getForm4868DueDate(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(FORM4868_DUE_DATE, null)
    }

    fun saveForm4868ExtDueDate(s: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putString(FORM4868_EXT_DUE_DATE, s)
        editor.apply()
    }


    fun getForm4868ExtDueDate(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(FORM4868_EXT_DUE_DATE, null)
    }

    fun saveJoint(isJoint: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putString(IS_JOINT, isJoint)
        editor.apply()
    }


    fun isJoint(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(IS_JOINT, null)
    }

    fun saveDeviceToken(deviceToken: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putString(DEVICE_TOKEN, deviceToken)
        editor.apply()
    }

    fun getGetDeviceToken(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(DEVICE_TOKEN, null)
    }

    fun saveTaxPreparerCompleted(isTaxPreparerCompleted: Boolean) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putBoolean(TAX_PREPARER_COMPLETED, isTaxPreparerCompleted)
        editor.apply()
    }

    fun getTaxPreparerCompleted(): Boolean {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getBoolean(TAX_PREPARER_COMPLETED, true)
    }

    fun savePopUp(canShow: Boolean) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putBoolean(POPUP, canShow)
        editor.apply()
    }

    fun getPopUp(): Boolean {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getBoolean(POPUP, false)
    }

    fun saveNewForm(isNew: Boolean) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putBoolean(NEW_FORM, isNew)
        editor.apply()
    }

    fun isNewForm(): Boolean {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getBoolean(NEW_FORM, false)
    }

    fun saveNewUser(isFreshUser: Boolean) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putBoolean(NEW_USER, isFreshUser)
        editor.apply()
    }

    fun getNewUser(): Boolean {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getBoolean(NEW_USER, false)
    }

    fun saveInitialLoading(isInitialLoadingDone: Boolean) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putBoolean(INITIAL_LOADING, isInitialLoadingDone)
        editor.apply()
    }

    fun getGetInitialLoading(): Boolean {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getBoolean(INITIAL_LOADING, false)
    }

    fun isMyAccountEdit(): Boolean {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getBoolean(MY_ACCOUNT_EDIT, false)
    }

    fun saveMyAccountEdit(isEdit: Boolean) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putBoolean(MY_ACCOUNT_EDIT, isEdit)
        editor.apply()
    }
}
