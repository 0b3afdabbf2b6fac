/*
 * Drives a combined sign-in and sign-up screen. Each form's button validates its fields, shows a
 * progress overlay and passes a nested request model to a service object. That object's result
 * listener hides the overlay and then does one of two things: it stores the returned account data
 * through SharedPreferenceValues and opens the next activity, or it clears the password and
 * reports the failure. Validation marks each bad field on its input layout, and text watchers
 * clear those marks as the user types. The phone field regroups its digits as they are typed, with
 * isPhoneFormatPending carrying state between watcher calls.
 */
package com.pelmerex.expressextension4868.Controller

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.pelmerex.expressextension4868.Controller.Dialogs.CommonDialog
import com.pelmerex.expressextension4868.Controller.Dialogs.ForgotPasswordDialog
import com.pelmerex.expressextension4868.Controller.Dialogs.PasswordCheckListDialog
import com.pelmerex.expressextension4868.Controllerimport.DashboardActivity
import com.pelmerex.expressextension4868.Controllerimport.ReturnBaseActivity
import com.pelmerex.expressextension4868.Coreimport.LoginModel
import com.pelmerex.expressextension4868.Coreimport.SignUpModel
import com.pelmerex.expressextension4868.R
import com.pelmerex.expressextension4868.ServiceClassimport.GetUserForSignIn
import com.pelmerex.expressextension4868.ServiceClassimport.RegisterMobUser
import com.pelmerex.expressextension4868.Utils.AndroidDeviceInfo
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues
import com.pelmerex.expressextension4868.Utils.Utils.clearError
import com.pelmerex.expressextension4868.Utils.Utils.getUniqueId
import com.pelmerex.expressextension4868.Utils.Utils.isValidEmail
import com.pelmerex.expressextension4868.Utils.Utils.isValidPhone
import com.pelmerex.expressextension4868.Utils.Utils.isValidString
import com.pelmerex.expressextension4868.Utils.Utils.passwordLength
import com.pelmerex.expressextension4868.Utils.Utils.passwordLowercase
import com.pelmerex.expressextension4868.Utils.Utils.passwordNumber
import com.pelmerex.expressextension4868.Utils.Utils.passwordSpecialCharacters
import com.pelmerex.expressextension4868.Utils.Utils.passwordUpperCase
import com.pelmerex.expressextension4868.Utils.Utils.setError
import com.pelmerex.expressextension4868.Utils.Utils.validateString
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : AppCompatActivity() {
    // Set by the phone watcher when the raw text length is 3, 6 or 10, and cleared just before a
    // format is applied. Clearing it first means the nested afterTextChanged fired by setText
    // finds it false and does not format again. It stays true across later keystrokes until a
    // matching digit count is reached.
    private var isPhoneFormatPending: Boolean = false
    // The activity itself, used as the Context for services, toasts and dialogs. Dialog calls cast
    // it back to AppCompatActivity to reach supportFragmentManager.
    private val mContext: Context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Both calls reach views through the activity_home synthetic properties, so they must run
        // after setContentView.
        initialization()
        setOnClickListener()
    }

    // Runs from the sign-in button and from the Done action on the password field. The result
    // arrives later in onGetUserForSignIn, which hides the overlay shown here.
    private fun signIn() {
        if (isSignInInputValid()) {
            showProgress()
            val getUserForSignIn = GetUserForSignIn()
            getUserForSignIn.getUserForSignIn(mContext, getLoginRequestModel())
            getUserForSignIn.setOnResultListener(onGetUserForSignIn)
        } else {
            // After a failed check only the password is cleared and the email is kept. The field
            // errors set during validation stay until the user edits those fields.
            login_passwordEt.setText("")

        }
    }

    // Mirrors signIn for the sign-up form, with the result delivered to onRegisterMobUser.
    fun createAccount() {
        if (isSignUpInputValid()) {
            showProgress()
            val registerMobUser = RegisterMobUser()
            registerMobUser.registerMobUser(mContext, getRequestModel())
            registerMobUser.setOnResultListener(onRegisterMobUser)
        } else {
            passwordEt.setText("")
        }
    }

    // Fills an inner LoginModel with the typed credentials and device details from getUniqueId and
    // AndroidDeviceInfo. It then wraps that model in a second LoginModel under userLogin, and the
    // wrapper is what gets sent.
    private fun getLoginRequestModel(): LoginModel {
        val mainModel = LoginModel()
        val login = LoginModel()
        login.un = validateString(login_emailEt.text.toString())
        login.pwd = validateString(login_passwordEt.text.toString())

        login.uqId = getUniqueId(mContext)
        login.dos = "Android"
        login.com = "ANDROID"
        login.dn = "5"
        login.apptype= "2"
        login.mdn = AndroidDeviceInfo.getDeviceManufacturer()
        login.mod = AndroidDeviceInfo.getDeviceModel(mContext)
        login.ver = AndroidDeviceInfo.getDeviceOsVersion()

        mainModel.userLogin = login
        return mainModel
    }

    // Keeps checking after the first failure so every empty or invalid field shows its error at
    // once. Unlike sign-up, it applies no email format check.
    private fun isSignInInputValid(): Boolean {
        var isValid = true
        if (!isValidString(login_emailEt.text.toString())) {
            isValid = false
            setError(login_emailInputLayout, "Enter a valid email")
        }
        if (!isValidString(login_passwordEt.text.toString())) {
            isValid = false
            setError(login_passwordInputLayout, "Enter a valid password")
        }
        return isValid
    }

    // Each failing field gets its own error, and any failure makes the whole result false.
    private fun isSignUpInputValid(): Boolean {
        var isValid = true

        if (!isValidString(emailEt.text.toString())) {
            isValid = false
            setError(emailInputLayout, "Enter a valid email")
        } else {
            // The format check runs only when isValidString passed, so the email layout receives a
            // single message.
            if (!isValidEmail(emailEt.text.toString())) {
                isValid = false
                setError(emailInputLayout, "Enter a valid email")
            }
        }

        val password: String = passwordEt.text.toString()
        // The password must pass all six checks, and evaluation stops at the first one that fails.
        // Every failure produces the same generic message, so the user has to consult the
        // checklist dialog for the specific rules.
        if (!isValidString(password) || !passwordLength(password) || !passwordLowercase(password)
                || !passwordUpperCase(password) || !passwordNumber(password) || !passwordSpecialCharacters(password)) {
            isValid = false
            setError(passwordInputLayout, "Enter a valid password")
        }

        if (!isValidString(contactNameEt.text.toString())) {
            isValid = false
            setError(contactNameInputLayout, "Enter a valid contact name")
        }
        if (!isValidString(phoneEt.text.toString()) || !isValidPhone(phoneEt.text.toString())) {
            isValid = false
            setError(phoneInputLayout, "Enter a valid phone number")
        }
        return isValid
    }

    // Builds the sign-up payload nested under mobTaxUser. Unlike the login model, dn here comes
    // from AndroidDeviceInfo.getDeviceName() rather than a fixed value.
    private fun getRequestModel(): SignUpModel {
        val requestModel = SignUpModel()
        val signUpModel = SignUpModel()
        signUpModel.ea = validateString(emailEt.text.toString())
        signUpModel.pwd = validateString(passwordEt.text.toString())
        signUpModel.cn = validateString(contactNameEt.text.toString())
        signUpModel.ph = validateString(phoneEt.text.toString())
        signUpModel.hyfUsId = "6"
        // Sends "2" when taxProfessionalCb is checked and "1" otherwise. The response's ut value
        // is later compared with "2" to set isCpa.
        signUpModel.ut = if (taxProfessionalCb.isChecked) {
            "2"
        } else {
            "1"
        }
        signUpModel.uqId = getUniqueId(mContext)
        signUpModel.dos = "Android"
        signUpModel.com = "ANDROID"
        signUpModel.mdn = AndroidDeviceInfo.getDeviceManufacturer()
        signUpModel.mod = AndroidDeviceInfo.getDeviceModel(mContext)
        signUpModel.apptype = "2"
        signUpModel.ver = AndroidDeviceInfo.getDeviceOsVersion()
        signUpModel.dn = AndroidDeviceInfo.getDeviceName()
        requestModel.mobTaxUser = signUpModel
        return requestModel
    }

    // Branches on the response's os and isAlreadyExist values. A null model only hides the
    // overlay, and an unmatched combination leaves the form unchanged.
    private val onRegisterMobUser = object : RegisterMobUser.OnRegisterMobUser {
        override fun onResultSuccess(signUpModel: SignUpModel?) {
            hideProgress()
            signUpModel?.let {
                if (signUpModel.os.equals("Success", true)) {
                    // The phone and user name are stored from the form fields, not from the
                    // response. saveUserName receives both the email and the password as typed.
                    SharedPreferenceValues.saveAccessToken(signUpModel.at)
                    SharedPreferenceValues.savePhone(phoneEt.text.toString())
                    SharedPreferenceValues.saveLoggedUid(signUpModel.uId)
                    SharedPreferenceValues.saveDID(signUpModel.dId)
                    SharedPreferenceValues.saveContactName(signUpModel.cn)
                    SharedPreferenceValues.saveUserName(emailEt.text.toString(), passwordEt.text.toString())
                    SharedPreferenceValues.saveCPA(signUpModel.ut)
                    SharedPreferenceValues.savePopUp(true)
                    // isCpa is true only when ut is "2" and isProCompleted only when ishpro is
                    // "true". For example, ut "2" with ishpro "false" stores false for tax
                    // preparer completion, while ut "1" stores true whatever ishpro holds.
                    val isCpa: Boolean = validateString(signUpModel.ut).equals("2", true)
                    val isProCompleted = signUpModel.ishpro.equals("true", true)
                    SharedPreferenceValues.saveEditable(true)
                    SharedPreferenceValues.saveNewForm(true)
                    // After a successful sign-up the new-user flag is always true, whereas sign-in
                    // derives it from isbe.
                    SharedPreferenceValues.saveNewUser(true)
                    SharedPreferenceValues.saveTaxPreparerCompleted(
                            if (isCpa && !isProCompleted)
                                false
                            else
                                true
                    )
                    startActivity(Intent(mContext, ReturnBaseActivity::class.java))
                    // Finishing removes this screen, so Back from the next activity does not
                    // return here.
                    finish()
                } else if (signUpModel.isAlreadyExist.equals("true", true) && signUpModel.os.equals("Failure", true)) {
                    passwordEt.setText("")
                    emailInputLayout.error = "Email address already exists"
                } else if (signUpModel.isAlreadyExist.equals("false", true) && signUpModel.os.equals("Failure", true)) {
                    passwordEt.setText("")
                    Toast.makeText(applicationContext, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
                }
            }
        }

        // resultCode is ignored. The error text goes to SendException tagged with this anonymous
        // listener's class name plus a fixed suffix.
        override fun onResultFail(resultCode: Int, errorMessage: String?) {
            hideProgress()
            Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
            SendException(mContext, errorMessage, this.javaClass.name + "-399")
        }
    }

    // A null model clears the password and shows the generic error. A non-null model is routed by
    // its os value, which passes through validateString.
    private val onGetUserForSignIn = object : GetUserForSignIn.OnGetUserForSignIn {
        override fun onResultSuccess(loginModel: LoginModel?) {
            hideProgress()
            if (loginModel != null) {
                if (validateString(loginModel.os).equals("Success", true)) {
                    SharedPreferenceValues.saveLoggedUid(loginModel.uId)
                    SharedPreferenceValues.savePhone(loginModel.ph)
                    SharedPreferenceValues.saveUserName(login_emailEt.text.toString(), login_passwordEt.text.toString())
                    SharedPreferenceValues.saveAccessToken(loginModel.at)
                    SharedPreferenceValues.saveContactName(loginModel.cn)
                    SharedPreferenceValues.saveDID(loginModel.dId)
                    SharedPreferenceValues.saveCPA(loginModel.ut)
                    val isCpa: Boolean = validateString(loginModel.ut).equals("2", true)
                    // isBasicCompleted is true when isbe equals "false". That value becomes the
                    // saved new-user flag and also drives the routing below.
                    val isBasicCompleted = loginModel.isbe.equals("false", true)
                    val isProCompleted = loginModel.ishpro.equals("true", true)
                    SharedPreferenceValues.saveNewUser(isBasicCompleted)
                    SharedPreferenceValues.saveEditable(true)
                    SharedPreferenceValues.saveNewForm(true)
                    SharedPreferenceValues.saveTaxPreparerCompleted(
                            if (isCpa && !isProCompleted)
                                false
                            else
                                true
                    )

                    // For example, ut "2" with ishpro "true" and isbe "true" routes to
                    // DashboardActivity, while ut "2" with ishpro "false" routes to
                    // ReturnBaseActivity. Likewise, ut "1" with isbe "false" routes to
                    // ReturnBaseActivity and ut "1" with isbe "true" routes to DashboardActivity.
                    val cls: Class<*>
                    if (isCpa) {
                        cls = if (isProCompleted && !isBasicCompleted) DashboardActivity::class.java
                        else ReturnBaseActivity::class.java
                    } else {
                        cls = if (isBasicCompleted) {
                            ReturnBaseActivity::class.java
                        } else {
                            DashboardActivity::class.java
                        }
                    }
                    startActivity(Intent(mContext, cls))
                    finish()
                } else if (validateString(loginModel.os).equals("Failure", true)) {
                    login_passwordEt.setText("")
                    if (validateString(loginModel.em).equals("Locked", true)) {
                        CommonDialog(mContext, "Your Account Is Temporarily Locked", getString(R.string.locked_msg))
                                .show((mContext as AppCompatActivity).supportFragmentManager, "dialog")
                    } else {
                        Toast.makeText(mContext, "Invalid email address and password", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                login_passwordEt.setText("")
                Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
            }
        }

        // As in the sign-up listener, resultCode is unused and the error is forwarded with a
        // class-name tag.
        override fun onResultFail(resultCode: Int, errorMessage: String?) {
            hideProgress()
        Toast.makeText(mContext, resources.getString(R.string.error_message), Toast.LENGTH_SHORT).show()
        SendException(mContext, errorMessage, javaClass.name + "-217")
    }

}

// LinkMovementMethod makes the links inside termsPrivacyTv's text respond to taps.
private fun initialization() {
    termsPrivacyTv.movementMethod = LinkMovementMethod.getInstance()
}

// Wires the navigation links, both submit buttons, the two dialogs and one TextWatcher per input.
// Each watcher clears its own field's error.
private fun setOnClickListener() {
    forgotPasswordTv.setOnClickListener {
        ForgotPasswordDialog(mContext).show((mContext as AppCompatActivity).supportFragmentManager, "dialog")
    }
    login_emailEt.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            clearError(login_emailInputLayout)
        }

    })
    login_passwordEt.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // count is the number of characters just inserted, so pure deletions such as a
            // backspace (before 1, count 0) leave the password error visible.
            if (count > 0) {
                clearError(login_passwordInputLayout)
            }
        }
    })
    // Returning false reports the action as not consumed, so the editor's default Done handling
    // still follows signIn.
    login_passwordEt.setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            signIn()

        }
        false
    }
    // Opens the dialog that lists the password rules enforced in isSignUpInputValid.
    pwdChecklist.setOnClickListener{
        PasswordCheckListDialog(mContext).show((mContext as AppCompatActivity).supportFragmentManager,"dialog")
    }
    //signup
    emailEt.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            clearError(emailInputLayout)
        }
    })
    passwordEt.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (count > 0) {
                clearError(passwordInputLayout)
            }
        }
    })
    contactNameEt.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            clearError(contactNameInputLayout)
        }
    })
    phoneEt.addTextChangedListener(object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            clearError(phoneInputLayout)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            // Exceptions raised while reformatting are reported through SendException instead of
            // escaping the watcher.
            try {
                val phoneString = phoneEt.text.toString()
                // Removes non-word characters such as parentheses, spaces and hyphens, leaving the
                // digits that decide which format applies.
                val phoneNumber = phoneString.replace("\\W".toRegex(), "")

                // The trigger uses the raw text length, formatting included, while the branches
                // below use the stripped digit count. That mismatch is why the pending flag has to
                // persist between keystrokes.
                if (phoneString.length == 3 ||
                        phoneString.length == 6 ||
                        phoneString.length == 10) {

                    // set isPhoneFormatPending
                    isPhoneFormatPending = true
                }

                // Trace: typing 555 gives length 3, which sets the flag and produces "(555)".
                // Typing 4 makes "(5554)" at length 6, setting the flag again, and the digit count
                // reaches 6 at "(555456)", which becomes "(555) 456". Continuing in the same way
                // yields "(555) 456-7890" at ten digits.
                if (phoneNumber.length == 3 && isPhoneFormatPending) {
                    isPhoneFormatPending = false
                    phoneEt.setText(String.format("(%s)", phoneNumber.substring(0, 3)))
                    // setText resets the cursor, so it is moved to the end and typing continues
                    // after the inserted formatting.
                    phoneEt.setSelection(phoneEt.text!!.length)
                } else if (phoneNumber.length == 6 && isPhoneFormatPending) {
                    isPhoneFormatPending = false
                    phoneEt.setText(String.format("(%s) %s", phoneNumber.substring(0, 3), phoneNumber.substring(3, 6)))
                    phoneEt.setSelection(phoneEt.text!!.length)
                } else if (phoneNumber.length == 10 && isPhoneFormatPending) {
                    isPhoneFormatPending = false
                    phoneEt.setText(String.format("(%s) %s-%s", phoneNumber.substring(0, 3), phoneNumber.substring(3, 6), phoneNumber.substring(6, 10)))
                    phoneEt.setSelection(phoneEt.text!!.length)
                }
            } catch (e: Exception) {
                SendException(mContext, e, this.javaClass.name + "-250")
            }

        }
    })
    // Shows the sign-in form and the link to sign-up, hiding the opposite pair. signUpTv below
    // does the reverse.
    signInTv.setOnClickListener {
        signUpLayout.visibility = View.GONE
        signInLayout.visibility = View.VISIBLE
        nav_signUpLayout.visibility=View.VISIBLE
        nav_signInLayout.visibility=View.GONE
    }
    signUpTv.setOnClickListener {
        signUpLayout.visibility = View.VISIBLE
        signInLayout.visibility = View.GONE
        nav_signInLayout.visibility=View.VISIBLE
        nav_signUpLayout.visibility=View.GONE

    }
    // Each button goes through its own validation before any request is sent.
    signInBtn.setOnClickListener { signIn() }
    createAccountBtn.setOnClickListener { createAccount() }
}

// Shown before each request and hidden at the start of all four result callbacks.
private fun showProgress() {
    mainProgressLayout.visibility = View.VISIBLE
}

private fun hideProgress() {
    mainProgressLayout.visibility = View.GONE
}

}
