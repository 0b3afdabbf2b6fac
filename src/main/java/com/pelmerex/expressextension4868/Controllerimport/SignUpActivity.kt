/*
 * Runs the sign-up screen, which registers a user in one of two ways: by validating the email,
 * password, contact name and phone form, or by signing in to Firebase with a Google or Facebook
 * credential and then registering with that Firebase user's uid. Both ways build a SignUpModel
 * whose inner mobTaxUser carries the user and device data, send it through RegisterMobUser, and
 * share the onRegisterMobUser callback. On a "Success" reply, that callback saves the returned
 * values to SharedPreferenceValues and opens ReturnBaseActivity. initialization must run before
 * setOnClickListener, because the listeners use the lateinit callbackManager, mGoogleSignInClient
 * and mAuth.
 */
package com.pelmerex.expressextension4868.Controllerimport

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.pelmerex.expressextension4868.Controller.Dialogs.PasswordCheckListDialog
import com.pelmerex.expressextension4868.Controller.Dialogs.TaxBanditsDialog
import com.pelmerex.expressextension4868.Controller.HomeActivity
import com.pelmerex.expressextension4868.Coreimport.SignUpModel
import com.pelmerex.expressextension4868.R
import com.pelmerex.expressextension4868.ServiceClassimport.RegisterMobUser
import com.pelmerex.expressextension4868.Utils.AndroidDeviceInfo
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues
import com.pelmerex.expressextension4868.Utils.Utils
import kotlinx.android.synthetic.main.activity_sign_up.*

class SignUpActivity : AppCompatActivity() {
    // The activity itself, which is cast back to AppCompatActivity wherever a dialog needs
    // supportFragmentManager.
    private val mContext: Context = this
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    // Request code for the Google sign-in intent; onActivityResult matches it to tell the Google
    // result apart from others.
    private val RC_SIGN_IN = 1
    private lateinit var mAuth: FirebaseAuth
    // Receives the forwarded onActivityResult calls so that the Facebook callback registered on
    // fbLogin can fire.
    private lateinit var callbackManager: CallbackManager
    // Set when the raw phone text reaches length 3, 6 or 10, and cleared by the formatting pass
    // that uses it. The phone field's setText re-enters afterTextChanged, and because the flag is
    // already cleared by then, that second pass does not format again.
    private var isPhoneFormatPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features have to be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_sign_up)
        // Must come first: the click and callback wiring in setOnClickListener reads the fields
        // created here.
        initialization()
        setOnClickListener()
    }

    // Back always opens HomeActivity and closes this screen, rather than returning to whatever
    // started it.
    override fun onBackPressed() {
        startActivity(Intent(this@SignUpActivity, HomeActivity::class.java))
        finish()
    }

    /**
     * Function to validate required fields in sign-up page
     */
    fun isValidInput(): Boolean {
        // Every field is checked and can set its own error, so the user sees all problems at once.
        // Email is checked first, so its reset to true cannot undo a later failure.
        var isValid: Boolean
        isValid = true
        if (Utils.isValidString(emailEt.text.toString())) {
            if (Utils.isValidEmail(emailEt.text.toString())) {
                isValid = true
            } else {
                isValid = false
                Utils.setError(emailInputLayout, "Enter a valid email")
            }
        } else {
            isValid = false
            Utils.setError(emailInputLayout, "Enter a valid email")
        }

        val password = passwordEt.text.toString()
        // The password must pass each Utils rule: length, a lowercase letter, an uppercase letter,
        // a digit and a special character. The thresholds are defined in Utils.
        if (Utils.isValidString(password) && Utils.passwordLength(password) && Utils.passwordLowercase(password) && Utils.passwordUpperCase(
                password
            ) && Utils.passwordNumber(password) && Utils.passwordSpecialCharacters(password)
        ) {

        } else {
            isValid = false
            Utils.setError(passwordInputLayout, "Enter a valid password")
        }

        if (!Utils.isValidString(contactNameEt.text.toString())) {
            isValid = false
            Utils.setError(contactNameInputLayout, "Enter a valid contact name")
        }

        // Validates the text as displayed, including the brackets, space and hyphen added by the
        // phone formatter.
        if (Utils.isValidString(phoneEt.text.toString())) {
            if (Utils.isValidPhone(phoneEt.text.toString())) {

            } else {
                isValid = false
                Utils.setError(phoneInputLayout, "Enter a valid phone number")
            }
        } else {
            isValid = false
            Utils.setError(phoneInputLayout, "Enter a valid phone number")
        }

        return isValid
    }

    /**
     * Function to perform click actions
     */
    private fun setOnClickListener() {
        // fbLogin also receives the clicks forwarded from btnFacebook, and it asks for the public
        // profile and email permissions.
        fbLogin.setPermissions(listOf("public_profile", "email"))
        fbLogin.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult?) {
                // Turns the Facebook access token into a Firebase credential; false marks the
                // Facebook path when the request is built later.
                val credential = FacebookAuthProvider.getCredential(result!!.accessToken.token)
                proceedSignUp(credential, false)
            }

            override fun onCancel() {
                Toast.makeText(mContext, "Operation cancelled", Toast.LENGTH_SHORT).show()
            }

            override fun onError(error: FacebookException?) {
                SendException(mContext, error, "${javaClass.name}-FacebookException")
            }
        })
        // Shows the password rules in a dialog.
        pwdChecklist.setOnClickListener {
            PasswordCheckListDialog(mContext).show((mContext as AppCompatActivity).supportFragmentManager, "dialog")
        }
        emailEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Utils.clearError(emailInputLayout)
            }

        })
        passwordEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Clears the error only when characters are added. A deletion, or createAccount's
                // setText("") after failed validation, has count 0, so the password error stays
                // visible.
                if (count > 0) {
                    Utils.clearError(passwordInputLayout)
                }
            }
        })
        contactNameEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Utils.clearError(contactNameInputLayout)
            }

        })
        phoneEt.addTextChangedListener(object : TextWatcher {
            // Formats the typed digits as (xxx) xxx-xxxx
            override fun afterTextChanged(s: Editable) {
                try {
                    val txt = phoneEt.text.toString()
                    // Strips every non-word character, so "(555) 12" becomes "55512" and the
                    // digits can be regrouped.
                    val phoneNumber = txt.replace("\\W".toRegex(), "")
                    if (txt.length == 3 || txt.length == 6 || txt.length == 10) {
                        isPhoneFormatPending = true
                    }
                    // Example: typing "555" sets the flag at length 3, and this branch rewrites
                    // the field to "(555)". The re-entered pass sees 3 digits but no pending flag,
                    // so it leaves the field alone.
                    if (phoneNumber.length == 3 && isPhoneFormatPending) {
                        isPhoneFormatPending = false
                        phoneEt.setText(
                            String.format(
                                "(%s)",
                                phoneNumber.substring(0, 3)
                            )
                        )
                        // Puts the cursor back at the end after the whole text has been replaced.
                        phoneEt.setSelection(phoneEt.text!!.length)
                    } else if (phoneNumber.length == 6 && isPhoneFormatPending) {
                        isPhoneFormatPending = false
                        phoneEt.setText(
                            String.format(
                                "(%s) %s",
                                phoneNumber.substring(0, 3), phoneNumber.substring(3, 6)
                            )
                        )
                        phoneEt.setSelection(phoneEt.text!!.length)
                    } else if (phoneNumber.length == 10 && isPhoneFormatPending) {
                        isPhoneFormatPending = false
                        phoneEt.setText(
                            String.format(
                                "(%s) %s-%s",
                                phoneNumber.substring(0, 3), phoneNumber.substring(3, 6),
                                phoneNumber.substring(6, 10)
                            )
                        )
                        phoneEt.setSelection(phoneEt.text!!.length)
                    }
                } catch (e: Exception) {
                    // Any formatting error is reported instead of crashing the text watcher.
                    SendException(mContext, e, "${javaClass.name}-250")
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Utils.clearError(phoneInputLayout)
            }

        })
        // Starts the email and password path.
        createAccountBtn.setOnClickListener {
            createAccount()
        }

        // Goes to HomeActivity, the same place the back button leads.
        signInTv.setOnClickListener {
            startActivity(Intent(mContext, HomeActivity::class.java))
            finish()
        }
        btnGoogle.setOnClickListener {
            // Clears any earlier Firebase, Google and Facebook session before starting a new
            // provider sign-in.
            signOut()
            val signInIntent = mGoogleSignInClient.signInIntent
            // The result comes back through onActivityResult under RC_SIGN_IN.
            startActivityForResult(signInIntent, RC_SIGN_IN)
        }

        btnFacebook.setOnClickListener {
            signOut()
            // Forwards the click to fbLogin, whose registered callback handles the outcome.
            fbLogin.performClick()
        }

        btnTaxBandits.setOnClickListener {
            // The TaxBandits path also clears earlier sessions before opening its dialog.
            signOut()
            TaxBanditsDialog(mContext).show(
                (mContext as AppCompatActivity).supportFragmentManager,
                "dialog"
            )
        }
    }

    // Signs in to Firebase with the provider credential, and registers with the server only when
    // that succeeds. The completion listener is tied to this activity. A failure is only logged
    // and shown as a toast, and no progress overlay is shown before this point.
    private fun proceedSignUp(credential: AuthCredential, isGoogle: Boolean) {
        mAuth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    signUpWithGoogleFacebook(isGoogle)
                }
            }.addOnFailureListener(object : OnFailureListener {
                override fun onFailure(e: Exception) {
                    e.printStackTrace()
                    Log.i("facebook_message", e.message.toString())
                    Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun signOut() {
        mAuth.signOut()
        mGoogleSignInClient.signOut()
        LoginManager.getInstance().logOut()
    }

    // Shared by the form path and the social path. Each reply hides the progress overlay first.
    private val onRegisterMobUser = object : RegisterMobUser.OnRegisterMobUser {
        override fun onResultSuccess(signUpModel: SignUpModel?) {
            hideProgress()
            if (signUpModel != null) {
                // Status strings are compared ignoring case.
                if (signUpModel.os.equals("Success", true)) {
                    SharedPreferenceValues.saveAccessToken(signUpModel.at)
                    SharedPreferenceValues.savePhone(phoneEt.text.toString())
                    SharedPreferenceValues.saveLoggedUid(signUpModel.uId)
                    SharedPreferenceValues.saveDID(signUpModel.dId)
                    SharedPreferenceValues.saveContactName(signUpModel.cn)
                    // Stores whatever is in the email and password fields, which may be empty when
                    // the user came through Google or Facebook.
                    SharedPreferenceValues.saveUserName(emailEt.text.toString(), passwordEt.text.toString())
                    SharedPreferenceValues.saveCPA(signUpModel.ut)
                    SharedPreferenceValues.savePopUp(true)

                    // ut "2" comes from the tax-professional checkbox when the request is built.
                    val isCpa =
                        (Utils.validateString(signUpModel.ut).equals("2", true))
                    val isProCompleted = (signUpModel.ishpro.equals("true", true))
                    SharedPreferenceValues.saveEditable(true)
                    SharedPreferenceValues.saveNewForm(true)
                    SharedPreferenceValues.saveNewUser(true)
                    // The tax-preparer step counts as unfinished only for a CPA whose ishpro is
                    // not "true". For example, ut "2" with ishpro "false" saves false, and ut "1"
                    // always saves true.
                    SharedPreferenceValues.saveTaxPreparerCompleted(if (isCpa && !isProCompleted) false else true)
                    startActivity(Intent(mContext, ReturnBaseActivity::class.java))
                    finish()
                } else if (signUpModel.isAlreadyExist.equals(
                        "true",
                        true
                    ) && signUpModel.os.equals("Failure", true)
                ) {
                    // The password is cleared so the user retypes it before trying another
                    // address.
                    passwordEt.setText("")
                    Toast.makeText(
                        mContext,
                        "Email address already exists",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (signUpModel.isAlreadyExist.equals(
                        "false",
                        true
                    ) && signUpModel.os.equals("Failure", true)
                ) {
                    passwordEt.setText("")
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.error_message),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        // A transport or server failure shows the generic error and reports the message.
        override fun onResultFail(resultCode: Int, errorMessage: String?) {
            hideProgress()
            Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT)
                .show()
            SendException(mContext, errorMessage, "${javaClass.name}-399")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarded first so that Facebook results reach their callback; the Google check follows.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            // An unsuccessful Google task is ignored with no message.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            if (task.isSuccessful) {
                try {
                    val account = task.getResult(ApiException::class.java)
                    // An idToken is present only because initialization requested one with the web
                    // client id.
                    val credential = GoogleAuthProvider.getCredential(account!!.idToken, null)
                    proceedSignUp(credential, true)
                } catch (e: ApiException) {
                    SendException(mContext, e, "${this@SignUpActivity.javaClass.name}-259")
                }
            }
        }
    }

    // Registers only when Firebase holds a signed-in user; otherwise nothing happens and no
    // progress overlay is shown.
    private fun signUpWithGoogleFacebook(isGoogle: Boolean) {
        val firebaseUser = mAuth.currentUser
        if (firebaseUser != null) {
            showProgress()
            val registerMobUser = RegisterMobUser()
            registerMobUser.registerMobUser(
                mContext,
                googleFacebookRequestModel(firebaseUser, isGoogle)
            )
            registerMobUser.setOnResultListener(onRegisterMobUser)
        }
    }

    private fun googleFacebookRequestModel(
        firebaseUser: FirebaseUser,
        isGoogle: Boolean
    ): SignUpModel {
        // The outer model only wraps the user data under mobTaxUser, and it is the outer model
        // that gets sent.
        val signUpModelRequest = SignUpModel()
        val signUpModel = SignUpModel()
        if (isGoogle) {
            signUpModel.isGoogleUser = "true"
            signUpModel.googleId = Utils.validateString(firebaseUser.uid)
            signUpModel.ea = Utils.validateString(firebaseUser.email)
            signUpModel.cn = Utils.validateString(firebaseUser.displayName)
            signUpModel.ph = Utils.validateString(firebaseUser.phoneNumber)
        } else {
            // The Facebook path sends only the uid as facebookId; email, contact name and phone go
            // out empty.
            signUpModel.isFacebookUser = "true"
            signUpModel.facebookId = Utils.validateString(firebaseUser.uid)
            signUpModel.ea = Utils.validateString("")
            signUpModel.cn = Utils.validateString("")
            signUpModel.ph = Utils.validateString("")
        }
        // Social sign-ups carry no password.
        signUpModel.pwd = ""
        signUpModel.hyfUsId = "6"
        // "2" marks a tax professional and "1" any other user; the success handler reads this back
        // through ut.
        signUpModel.ut = if (taxProfessionalCb.isChecked) "2" else "1"
        signUpModel.uqId = Utils.getUniqueId(mContext)
        signUpModel.dos = "Android"
        signUpModel.com = "ANDROID"
        signUpModel.mdn = AndroidDeviceInfo.getDeviceManufacturer()
        signUpModel.mod = AndroidDeviceInfo.getDeviceModel(mContext)
        signUpModel.apptype = "2"
        signUpModel.ver = AndroidDeviceInfo.getDeviceOsVersion()
        signUpModel.dn = AndroidDeviceInfo.getDeviceName()
        signUpModelRequest.mobTaxUser = signUpModel
        return signUpModelRequest
    }

    // On invalid input, the password is cleared while the field errors stay visible.
    fun createAccount() {
        if (isValidInput()) {
            showProgress()
            val registerMobUser = RegisterMobUser()
            registerMobUser.registerMobUser(mContext, getRequestModel())
            registerMobUser.setOnResultListener(onRegisterMobUser)
        } else {
            passwordEt.setText("")
        }
    }

    /**
     * Builds the sign-up request from the form fields
     */
    private fun getRequestModel(): SignUpModel {
        // Builds the same wrapper and device fields as googleFacebookRequestModel, but takes
        // email, password, name and phone from the form.
        val signUpModelRequest = SignUpModel()
        val signUpModel = SignUpModel()
        signUpModel.ea = Utils.validateString(emailEt.text.toString())
        signUpModel.pwd = Utils.validateString(passwordEt.text.toString())
        signUpModel.cn = Utils.validateString(contactNameEt.text.toString())
        // The phone is sent as displayed, for example "(555) 123-4567".
        signUpModel.ph = Utils.validateString(phoneEt.text.toString())
        signUpModel.hyfUsId = "6"
        signUpModel.ut = if (taxProfessionalCb.isChecked) "2" else "1"
        signUpModel.uqId = Utils.getUniqueId(mContext)
        signUpModel.dos = "Android"
        signUpModel.com = "ANDROID"
        signUpModel.mdn = AndroidDeviceInfo.getDeviceManufacturer()
        signUpModel.mod = AndroidDeviceInfo.getDeviceModel(mContext)
        signUpModel.apptype = "2"
        signUpModel.ver = AndroidDeviceInfo.getDeviceOsVersion()
        signUpModel.dn = AndroidDeviceInfo.getDeviceName()
        signUpModelRequest.mobTaxUser = signUpModel
        return signUpModelRequest
    }

    /**
     * Function to initialize objects
     */
    private fun initialization() {
        callbackManager = CallbackManager.Factory.create()
        termsPrivacyTv.setMovementMethod(LinkMovementMethod.getInstance())
        // Requesting the ID token with the web client id is what lets onActivityResult build a
        // Firebase GoogleAuthProvider credential.
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, options)
        mAuth = FirebaseAuth.getInstance()
    }

    // Covers the screen while a registration request is running; both result callbacks hide it
    // again.
    private fun showProgress() {
        mainProgressLayout.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        mainProgressLayout.visibility = View.GONE
    }
}
