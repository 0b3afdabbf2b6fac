/*
 * Keeps the app's session values and screen flags in one private SharedPreferences file, so they
 * outlast the process. Each method looks the file up again through AppController.instance; calling
 * any of them before that instance is set makes the !! throw. Each save method writes one key and
 * finishes with apply(). A get method called right afterwards already sees the new value, because
 * apply() updates the in-memory copy at once. Getters return a fixed default when a key was never
 * written: null for strings, and true or false chosen per flag. Several getters also have a
 * property form that simply calls them.
 */
package com.pelmerex.expressextension4868.Utils

import android.content.Context

import com.pelmerex.expressextension4868.Utilsimport.AppController

object SharedPreferenceValues {

    /**
     * Name of the shared file; changing it leaves every value saved under the old name
     * unreachable, and the getters fall back to their defaults.
     */
    private const val PREFS_EE4868 = "PREFS_EE4868"
    /**
     * Public key names can be read outside this object, while the file name, FORM_EDITABLE and
     * IS_RETRANSMIT are private and reachable only through the methods below.
     */
    const val RN = "RN"
    const val PD = "PD"
    const val DID = "DID"
    const val CPA = "CPA"
    const val AT = "AT"
    private const val IS_RETRANSMIT = "IS_RETRANSMIT"

    /**
     * The three due-date keys hold plain strings; nothing here parses or checks their format.
     */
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
        // apply() returns before the disk write completes, so the caller is not blocked. A crash
        // in that short window can lose the change, which commit() would have written
        // synchronously.
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putBoolean(FORM_EDITABLE, isEditable)
        editor.apply()
    }

    /**
     * Defaults to true, so a form counts as editable until saveEditable(false) has been stored.
     */
    fun isEditable(): Boolean {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getBoolean(FORM_EDITABLE, true)
    }
    val isEditable: Boolean @JvmName("isEditableValue") get() = isEditable()

    fun saveRetransmitFlow(isRetransmit: Boolean) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putBoolean(IS_RETRANSMIT, isRetransmit)
        editor.apply()
    }

    fun isRetransmitFlow(): Boolean {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        // Defaults to true, so a fresh install reports the retransmit flow until false is saved.
        return pref.getBoolean(IS_RETRANSMIT, true)
    }
    val isRetransmitFlow: Boolean @JvmName("isRetransmitFlowValue") get() = isRetransmitFlow()

    fun saveUserName(mUserName: String?, mPassWord: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        // Passing null to putString works like remove(USERNAME), so getUserName then returns null.
        editor.putString(USERNAME, mUserName)
        // The password is not kept on the device; one that an earlier version stored is removed.
        editor.remove(PASSWORD)
        editor.apply()
    }

    fun getUserName(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(USERNAME, null)
    }
    val userName: String? @JvmName("userName") get() = getUserName()

    /**
     * Reads the PASSWORD key, which saveUserName removes on every call. After that it returns
     * null.
     */
    fun getPassWord(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(PASSWORD, null)
    }



    fun saveContactName(mContactname: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        // As with the other string saves, a null argument clears the key instead of storing text.
        editor.putString(CONTACT_NAME, mContactname)
        editor.apply()
    }

    fun getContactName(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(CONTACT_NAME, null)
    }

    /**
     * Stores the value under the RN key, and getRN returns it or null when the key is unset.
     */
    fun saveRN(returnNumber: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putString(RN, returnNumber)
        editor.apply()
    }


    fun getRN(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(RN, null)
    }

    fun saveLoggedUid(uid: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        // The same UID is exposed both through getLoggedUid() and through the loggedUid property
        // below.
        editor.putString(UID, uid)
        editor.apply()
    }

    fun getLoggedUid(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(UID, null)
    }
    val loggedUid: String? @JvmName("loggedUid") get() = getLoggedUid()


    fun savePD(pdId: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putString(PD, pdId)
        editor.apply()
    }

    fun getPD(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(PD, null)
    }
    val pd: String? get() = getPD()

    fun saveReturnRid(rid: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putString(RID, rid)
        editor.apply()
    }

    fun getReturnRID(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(RID, null)
    }
    val returnRID: String? @JvmName("returnRID") get() = getReturnRID()

    fun saveDID(did: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putString(DID, did)
        editor.apply()
    }

    fun getDID(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(DID, null)
    }
    /**
     * The did getter compiles to getDid(), which does not clash with getDID().
     */
    val did: String? get() = getDID()
    /**
     * The dID getter would compile to getDID(), the exact signature of the function above.
     * Renaming it to dID avoids the clash; did and dID return the same stored value.
     */
    val dID: String? @JvmName("dID") get() = getDID()

    fun saveAccessToken(accessToken: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        // The token is stored as plain text in the app-private file, under the AT key.
        editor.putString(AT, accessToken)
        editor.apply()
    }

    fun getAccessToken(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(AT, null)
    }
    val accessToken: String? @JvmName("accessToken") get() = getAccessToken()

    /**
     * The caller passes the string as userType, and it is kept under the CPA key; nothing here
     * checks its content.
     */
    fun saveCPA(userType: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putString(CPA, userType)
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

    /**
     * Only FORM4868N_US_DUE_DATE is written here; the other two due dates have their own keys and
     * do not affect this one.
     */
    fun saveForm4868NUSDueDate(dueDate: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putString(FORM4868N_US_DUE_DATE, dueDate)
        editor.apply()
    }

    fun getForm4868NUSDueDate(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(FORM4868N_US_DUE_DATE, null)
    }
    val form4868NUSDueDate: String? @JvmName("form4868NUSDueDate") get() = getForm4868NUSDueDate()

    fun saveForm4868DueDate(dueDate: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putString(FORM4868_DUE_DATE, dueDate)
        editor.apply()
    }


    fun getForm4868DueDate(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(FORM4868_DUE_DATE, null)
    }
    val form4868DueDate: String? @JvmName("form4868DueDate") get() = getForm4868DueDate()

    fun saveForm4868ExtDueDate(dueDate: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putString(FORM4868_EXT_DUE_DATE, dueDate)
        editor.apply()
    }


    fun getForm4868ExtDueDate(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(FORM4868_EXT_DUE_DATE, null)
    }
    val form4868ExtDueDate: String? @JvmName("form4868ExtDueDate") get() = getForm4868ExtDueDate()

    /**
     * The joint flag is kept as a String, not a Boolean. Reading IS_JOINT with getBoolean would
     * raise a ClassCastException, so callers must go through isJoint() and compare text.
     */
    fun saveJoint(isJoint: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putString(IS_JOINT, isJoint)
        editor.apply()
    }


    /**
     * Returns null when nothing was saved, which callers have to tell apart from any stored text.
     */
    fun isJoint(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(IS_JOINT, null)
    }

    fun saveDeviceToken(deviceToken: String?) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        // A later save replaces the earlier token; only one device token is held at a time.
        editor.putString(DEVICE_TOKEN, deviceToken)
        editor.apply()
    }

    fun getDeviceToken(): String? {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getString(DEVICE_TOKEN, null)
    }

    fun saveTaxPreparerCompleted(isTaxPreparerCompleted: Boolean) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putBoolean(TAX_PREPARER_COMPLETED, isTaxPreparerCompleted)
        editor.apply()
    }

    /**
     * Defaults to true, so the preparer step counts as completed unless false was explicitly
     * saved.
     */
    fun getTaxPreparerCompleted(): Boolean {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getBoolean(TAX_PREPARER_COMPLETED, true)
    }
    val taxPreparerCompleted: Boolean @JvmName("taxPreparerCompleted") get() = getTaxPreparerCompleted()

    fun savePopUp(canShow: Boolean) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putBoolean(POPUP, canShow)
        editor.apply()
    }

    fun getPopUp(): Boolean {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        // Defaults to false, so the popup is not shown until savePopUp(true) has been stored.
        return pref.getBoolean(POPUP, false)
    }
    val popUp: Boolean @JvmName("popUp") get() = getPopUp()

    fun saveNewForm(isNew: Boolean) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putBoolean(NEW_FORM, isNew)
        editor.apply()
    }

    fun isNewForm(): Boolean {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        // Defaults to false when NEW_FORM was never written.
        return pref.getBoolean(NEW_FORM, false)
    }
    val isNewForm: Boolean @JvmName("isNewFormValue") get() = isNewForm()

    fun saveNewUser(isFreshUser: Boolean) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putBoolean(NEW_USER, isFreshUser)
        editor.apply()
    }

    fun getNewUser(): Boolean {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        // Defaults to false, so a user counts as new only after saveNewUser(true).
        return pref.getBoolean(NEW_USER, false)
    }
    val newUser: Boolean @JvmName("newUser") get() = getNewUser()

    fun saveInitialLoading(isInitialLoadingDone: Boolean) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        editor.putBoolean(INITIAL_LOADING, isInitialLoadingDone)
        editor.apply()
    }

    /**
     * Defaults to false, so loading counts as not done until saveInitialLoading(true) has run.
     */
    fun getInitialLoading(): Boolean {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getBoolean(INITIAL_LOADING, false)
    }

    /**
     * The reader comes before its setter, unlike the other pairs; order in the object has no
     * effect. The value defaults to false.
     */
    fun isMyAccountEdit(): Boolean {
        val pref = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE)
        return pref.getBoolean(MY_ACCOUNT_EDIT, false)
    }

    fun saveMyAccountEdit(isEdit: Boolean) {
        val editor = AppController.instance!!.getSharedPreferences(PREFS_EE4868, Context.MODE_PRIVATE).edit()
        // Overwrites any earlier MY_ACCOUNT_EDIT value; isMyAccountEdit sees the change as soon as
        // apply() returns.
        editor.putBoolean(MY_ACCOUNT_EDIT, isEdit)
        editor.apply()
    }
}
