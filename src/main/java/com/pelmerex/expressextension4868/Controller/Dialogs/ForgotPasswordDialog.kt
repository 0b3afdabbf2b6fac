/*
 * Shows a title-less dialog with a transparent background where a user enters an email to ask for
 * a password reset. onCreateView inflates the layout and wires the two buttons, plus a watcher
 * that clears the field error on each edit. Submit checks the email, shows a progress overlay and
 * sends a ForgotPassword request built from the email. The onForgotPassword callback then hides
 * the overlay and, based on the returned os and em values, closes the dialog with a toast, logs
 * the user out when the token has expired, or marks the email as not registered.
 */
package com.pelmerex.expressextension4868.Controller.Dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.pelmerex.expressextension4868.Coreimport.PersonalExtensionsListModel
import com.pelmerex.expressextension4868.R
import com.pelmerex.expressextension4868.ServiceClassimport.ForgotPassword
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues
import com.pelmerex.expressextension4868.Utils.Utils

/**
 * The no-argument constructor is the one the system uses when it recreates the dialog, e.g. after
 * a rotation: mContext is then the activity the dialog is attached to.
 */
class ForgotPasswordDialog(context: Context? = null) : DialogFragment() {

    private val mContext: Context by lazy { context ?: requireContext() }

    private var mView: View? = null
    private var submitBtn: Button? = null
    private var cancelBtn: Button? = null
    private var emailEt: TextInputEditText? = null
    private var emailInputLayout: TextInputLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Keeps the keyboard from opening on its own when the dialog appears.
        dialog!!.window!!
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // A view kept from an earlier creation is still attached to its old parent, so it is
        // detached before a new layout is inflated.
        if (mView != null) {
            val parent = mView!!.parent as ViewGroup
            parent.removeView(mView)
        }
        try {

            mView = inflater.inflate(R.layout.dialog_forgot_password, container, false)

            // Clears the saved pop-up flag each time the dialog content is built.
            SharedPreferenceValues.savePopUp(false)

            initialization()

            onClickListener()
        } catch (e: InflateException) {
            // An inflation failure is reported through SendException, tagged with the class name
            // and "-88". mView then keeps its earlier value, and that value is what gets returned.
            SendException(mContext, e, javaClass.name + "-88")
        }

        return mView
    }

    private fun onClickListener() {

        submitBtn!!.setOnClickListener { forgotPassword() }

        cancelBtn!!.setOnClickListener { dismiss() }
    }

    private fun forgotPassword() {

        if (isInputValid()) {
            showProgress()
            val forgotPassword = ForgotPassword()
            forgotPassword.forgotPassword(mContext, requestModel)

            forgotPassword.setOnResultListener(onForgotPassword)
        }
    }

    /**
     * Builds a fresh request each time it is read. The email text goes into the un field of a
     * nested userLogin model, which is the only field filled in.
     */
    private val requestModel: PersonalExtensionsListModel
        get() {
            val requestModel = PersonalExtensionsListModel()
            val userLogin = PersonalExtensionsListModel()
            userLogin.un = Utils.validateString(emailEt!!.text.toString())
            requestModel.userLogin = userLogin
            return requestModel
        }

    private fun isInputValid(): Boolean {

        var valid = true

        // When the check fails, nothing is sent and no overlay is shown. The error text stays on
        // the layout until the next edit clears it.
        if (!Utils.isValidEmail(emailEt!!.text.toString())) {
            valid = false
            Utils.setError(emailInputLayout, "Enter a valid email")
        }

        return valid
    }

    private fun initialization() {

        submitBtn = mView!!.findViewById(R.id.submitBtn)
        cancelBtn = mView!!.findViewById(R.id.cancelBtn)
        emailInputLayout = mView!!.findViewById(R.id.emailInputLayout)
        emailEt = mView!!.findViewById(R.id.emailEt)

        textWatcher()
    }

    private fun textWatcher() {
        emailEt!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Any edit clears the error, whether it came from isInputValid or from a "Failure"
            // reply, so the error does not stay on corrected text.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Utils.clearError(emailInputLayout)
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }



    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val layout = LinearLayout(mContext)
        // A size of -1 by -1 is MATCH_PARENT in both directions. DialogFragment later makes the
        // view returned by onCreateView the dialog's content.
        layout.layoutParams = ViewGroup.LayoutParams(-1, -1)
        val dialog = Dialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)

        // Color 0 is fully transparent, so only the inflated layout's own background shows, and
        // the window is then sized to that content.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        return dialog
    }

    private val onForgotPassword: ForgotPassword.OnForgotPassword = object : ForgotPassword.OnForgotPassword {
        override fun onResultSuccess(personalExtensionsListModel: PersonalExtensionsListModel?) {

            hideProgress()

            // A reply with os "Success", in any letter case, closes the dialog. A "Failure" with
            // em "Access Token is Invalid" ends the session, and a "Failure" with any other valid
            // em is shown as an unregistered email. Any other reply leaves the dialog open with no
            // message.
            if (personalExtensionsListModel != null) {

                if (Utils.validateString(personalExtensionsListModel.os)
                        .equals("Success", ignoreCase = true)
                ) {
                    dismiss()
                    Toast.makeText(
                        mContext,
                        "Instruction to reset the password has been sent to your email",
                        Toast.LENGTH_LONG
                    ).show()

                } else if (Utils.validateString(personalExtensionsListModel.os)
                        .equals("Failure", ignoreCase = true)
                    && Utils.validateString(
                        personalExtensionsListModel.em
                    )
                        .equals("Access Token is Invalid", ignoreCase = true)
                ) {
                    Toast.makeText(
                        mContext,
                        "Your session is expired",
                        Toast.LENGTH_SHORT
                    ).show()
                    Utils.logOut(mContext)

                } else if (Utils.validateString(personalExtensionsListModel.os)
                        .equals("Failure", ignoreCase = true)
                    && Utils.isValidString(personalExtensionsListModel.em)
                ) {
                    Utils.setError(emailInputLayout, "Email not registered with us")
                }
            } else {
                // A null model gets the generic error_message string.
                Toast.makeText(
                    mContext,
                    getString(R.string.error_message),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // A failed call only removes the overlay. The user sees no message and can submit again.
        override fun onResultFail(resultCode: Int, errorMessage: String?) {
            hideProgress()
        }
    }

    private fun showProgress() {
        val mainProgress = view?.findViewById<RelativeLayout>(R.id.mainProgressLayout)
        mainProgress!!.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        // After a dismissal the view is gone and there is nothing to hide.
        val mainProgress = view?.findViewById<RelativeLayout>(R.id.mainProgressLayout)
        mainProgress?.visibility = View.GONE
    }
}
