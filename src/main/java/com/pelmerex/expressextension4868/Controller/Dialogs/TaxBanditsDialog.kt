/*
 * A dialog fragment with an email and a password field that validates both when the sign-in button
 * is tapped and then shows a progress overlay. Unlike SendEmailDialog it keeps no per-view fields:
 * every lookup goes through mView.findViewById, so mView must be inflated before textWatcher,
 * onClickListener or isInputValid run. onCreateView inflates the layout, attaches the watchers and
 * wires the two buttons, while onCreateDialog supplies the same transparent, untitled,
 * content-sized window.
 */
package com.pelmerex.expressextension4868.Controller.Dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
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

import androidx.fragment.app.DialogFragment

import com.google.android.material.textfield.TextInputEditText
import com.pelmerex.expressextension4868.R
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.Utils

/**
 * Sign-in dialog with an email and a password field. Its window setup matches SendEmailDialog.
 * The no-argument constructor is the one the system uses when it recreates the dialog, e.g. after
 * a rotation: mContext is then the activity the dialog is attached to.
 */
class TaxBanditsDialog(context: Context? = null) : DialogFragment() {

    /**
     * Lazy, so requireContext is only reached on first use after the fragment is attached; an
     * explicitly passed context takes precedence.
     */
    private val mContext: Context by lazy { context ?: requireContext() }
    /**
     * The only view state kept; every control is found through it on demand.
     */
    private var mView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Suppresses the automatic keyboard; dialog is non-null here because onCreateDialog has
        // already run.
        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // Detach a previously inflated view before inflating a new one
        if (mView != null) {
            val parent: ViewGroup = mView!!.parent as ViewGroup
            parent.removeView(mView)
        }
        try {
            mView = inflater.inflate(R.layout.dialog_tax_bandits, container, false)
            // Both calls dereference mView, so they must follow a successful inflate.
            textWatcher()
            onClickListener()
        } catch (e: InflateException) {
            // On failure the error is reported and mView, still null on first creation, is
            // returned.
            SendException(mContext,e,"${javaClass.name}-89")
        }
        return mView
    }

    private fun onClickListener() {
        // Sign-in only starts when both fields pass validation.
        mView!!.findViewById<Button>(R.id.signInBtn).setOnClickListener {
            if(isInputValid()){
                signInWithTaxBandits()
            }
        }

        mView!!.findViewById<Button>(R.id.cancelBtn).setOnClickListener {
            dismiss()
        }
    }

    private fun signInWithTaxBandits() {
        showProgress()
    }

    /**
     * Both fields are checked even if the first fails, so the email and password layouts can show
     * their errors together.
     */
    private fun isInputValid(): Boolean {
        var isValid = true

        if (!Utils.isValidEmail(mView!!.findViewById<TextInputEditText>(R.id.emailEt).text.toString())) {
            Utils.setError(mView!!.findViewById(R.id.emailInputLayout),"Enter a valid email")
            isValid = false
        }

        if (!Utils.isValidString(mView!!.findViewById<TextInputEditText>(R.id.passwordEt).text.toString())) {
            Utils.setError(mView!!.findViewById(R.id.passwordInputLayout),"Enter a valid password")
            isValid = false
        }


        return isValid
    }

    private fun textWatcher(){

        // Any change to a field clears that field's error, so the message set by isInputValid
        // disappears while the user edits.
        mView!!.findViewById<TextInputEditText>(R.id.emailEt).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Utils.clearError(mView!!.findViewById(R.id.emailInputLayout))
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        mView!!.findViewById<TextInputEditText>(R.id.passwordEt).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Utils.clearError(mView!!.findViewById(R.id.passwordInputLayout))
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    /**
     * Same window as SendEmailDialog: an empty LinearLayout placeholder, no title, transparent
     * background and a size that wraps its content.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = LinearLayout(mContext)
        layout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        val dialog = Dialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return dialog
    }


    private fun showProgress() {
        mView!!.findViewById<RelativeLayout>(R.id.mainProgressLayout).visibility = View.VISIBLE
    }

    private fun hideProgress() {
        mView!!.findViewById<RelativeLayout>(R.id.mainProgressLayout).visibility = View.GONE
    }
}
