/*
 * A dialog fragment that gathers a recipient address, subject and message, checks them, and sends
 * them through either SendReceipt or SendForm, chosen by the isReceipt argument. onCreateDialog
 * builds a borderless, transparent window; onCreateView then inflates the form, looks up its views
 * in initialization and wires the buttons, so the view fields are only set after inflation. A tap
 * on send runs isInputValid, shows a progress overlay and hands getRequest's model to the chosen
 * sender. Both result listeners route success to proceedNext, which reads the reply's os and em
 * fields to decide between dismissing, logging out or a generic error.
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
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.pelmerex.expressextension4868.Coreimport.PersonalExtensionsListModel
import com.pelmerex.expressextension4868.R
import com.pelmerex.expressextension4868.ServiceClassimport.SendForm
import com.pelmerex.expressextension4868.ServiceClassimport.SendForm.OnSendForm
import com.pelmerex.expressextension4868.ServiceClassimport.SendReceipt
import com.pelmerex.expressextension4868.ServiceClassimport.SendReceipt.OnSendReceipt
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues.getDID
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues.accessToken
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues.loggedUid
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues.returnRID
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues.savePopUp
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues.userName
import com.pelmerex.expressextension4868.Utils.Utils.clearError
import com.pelmerex.expressextension4868.Utils.Utils.isValidEmail
import com.pelmerex.expressextension4868.Utils.Utils.isValidString
import com.pelmerex.expressextension4868.Utils.Utils.logOut
import com.pelmerex.expressextension4868.Utils.Utils.setError
import com.pelmerex.expressextension4868.Utils.Utils.validateString

/**
 * Dialog that collects a recipient, subject and message, then sends either a receipt or a form
 * depending on isReceipt. isReceipt is kept in the arguments, so that the dialog the system
 * recreates through the no-argument constructor, e.g. after a rotation, sends the same; mContext
 * is then the activity the dialog is attached to.
 */
class SendEmailDialog(context: Context? = null, isReceipt: Boolean = false) : DialogFragment() {

    /**
     * Arguments are written only when a context is passed, so a system-recreated instance keeps
     * the arguments it restores instead of having isReceipt overwritten with false.
     */
    init { if (context != null) arguments = Bundle().apply { putBoolean("isReceipt", isReceipt) } }
    /**
     * Read from the arguments on every access rather than cached; requireArguments throws if no
     * arguments were ever set or restored.
     */
    private val isReceipt get() = requireArguments().getBoolean("isReceipt")
    /**
     * Lazy, so requireContext is only reached on first use, which happens in onCreateDialog once
     * the fragment is attached; an explicitly passed context takes precedence.
     */
    private val mContext: Context by lazy { context ?: requireContext() }
    /**
     * Root of the inflated layout, kept across onCreateView calls so the previous copy can be
     * detached before a new one is inflated.
     */
    private var mView: View? = null
    /**
     * These view references are filled by initialization and stay null until onCreateView has
     * inflated the layout; the !! uses below rely on that order.
     */
    private var emailEt: TextInputEditText? = null
    private var subjectEt: TextInputEditText? = null
    private var messageEt: TextInputEditText? = null
    private var emailInputLayout: TextInputLayout? = null
    private var subjectInputLayout: TextInputLayout? = null
    private var messageInputLayout: TextInputLayout? = null
    private var sendBtn: Button? = null
    private var cancelBtn: Button? = null

    /**
     * Supplies the window the fragment's view is shown in: an empty LinearLayout placeholder with
     * no title and a transparent background, so only the inflated layout's own background is
     * visible.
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

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Stops the keyboard from opening when the dialog appears; dialog is non-null here because
        // onCreateDialog runs before onCreateView.
        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // Detach a previously inflated view before inflating a new one
        if (mView != null) {
            val parent: ViewGroup = mView!!.parent as ViewGroup
            parent.removeView(mView)
        }
        try {
            mView = inflater.inflate(R.layout.dialog_send_email, container, false)
            savePopUp(false)
            // initialization must run before onClickListener, because the click handlers
            // dereference the button fields it fills.
            initialization()
            onClickListener()
        } catch (e: InflateException) {
            // If inflation fails the error is reported and mView keeps its earlier value (null on
            // first creation), which is what the method then returns.
            SendException(mContext,e,"${javaClass.name}-89")
        }
        return mView
    }

    /**
     * Listener for SendReceipt: success goes to the shared proceedNext; failure hides the overlay,
     * shows the generic error text and reports the message.
     */
    private val onSendReceipt: OnSendReceipt = object : OnSendReceipt {
        override fun onResultSuccess(personalExtensionsListModel: PersonalExtensionsListModel?) {
            proceedNext(personalExtensionsListModel)
        }

        override fun onResultFail(resultCode: Int, errorMessage: String?) {
            hideProgress()
            Toast.makeText(mContext, mContext.getString(R.string.error_message), Toast.LENGTH_SHORT).show()
            SendException(mContext,errorMessage,"${javaClass.name}-140")
        }
    }

    /**
     * Same handling as onSendReceipt but for SendForm, so both send paths end the same way.
     */
    private val onSendForm: OnSendForm = object : OnSendForm {
        override fun onResultSuccess(personalExtensionsListModel: PersonalExtensionsListModel?) {
            proceedNext(personalExtensionsListModel)
        }

        override fun onResultFail(
            resultCode: Int,
            errorMessage: String?
        ) {
            hideProgress()
            Toast.makeText(mContext, mContext.getString(R.string.error_message), Toast.LENGTH_SHORT).show()
            SendException(mContext,errorMessage,"${javaClass.name}-162")
        }

    }

    private fun onClickListener() {
        // Sending only proceeds when every field passes; otherwise isInputValid has already marked
        // the failing fields.
        sendBtn!!.setOnClickListener {
            if(isInputValid()){
                sendEmail()
            }
        }

        cancelBtn!!.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Each tap creates a new sender object and a fresh request from the current field text, then
     * registers this dialog's listener on it.
     */
    private fun sendEmail() {
        showProgress()
        if(isReceipt){
            val sendReceipt = SendReceipt()
            sendReceipt.sendReceipt(mContext, getRequest())
            sendReceipt.setOnResultListener(onSendReceipt)
        }
        else{
            val sendForm = SendForm()
            sendForm.sendForm(mContext, getRequest())
            sendForm.setOnResultListener(onSendForm)
        }
    }

    /**
     * Decides the outcome from the reply: os "Success" dismisses with a confirmation; os "Failure"
     * with em "Access Token is invalid" logs the user out; any other Failure or a null reply shows
     * the generic error. An os value that is neither leaves the dialog open with no message.
     */
    private fun proceedNext(personalExtensionsListModel: PersonalExtensionsListModel?) {
        hideProgress()

        if (personalExtensionsListModel != null) {
            // equals with ignoreCase true, so "SUCCESS" or "success" match as well.
            if (validateString(personalExtensionsListModel.os).equals("Success", true)) {
                // The toast uses mContext rather than the fragment's view, so it can still be
                // shown after dismiss has removed the view.
                dismiss()
                Toast.makeText(mContext, "Email sent successfully", Toast.LENGTH_SHORT).show()
            } else if (validateString(personalExtensionsListModel.os).equals("Failure", true)) {
                if (validateString(personalExtensionsListModel.em).equals("Access Token is invalid",true)) {
                    logOut(mContext)
                    Toast.makeText(mContext, "Your session is expired", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.error_message), Toast.LENGTH_SHORT).show()
                }
            }
        }
        else{
            Toast.makeText(mContext, mContext.getString(R.string.error_message), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds the payload as an outer model whose sendForm field holds an inner model of the same
     * type; getRequest serves both the receipt and the form path, so both send this same shape.
     */
    private fun getRequest(): PersonalExtensionsListModel {

        val personalExtensionsListModel = PersonalExtensionsListModel()

        val personalDetailModel = PersonalExtensionsListModel()
        // Session values (rid, user id, user name, access token, device id) come from
        // SharedPreferenceValues; only sea, sub and mes come from the form.
        personalDetailModel.rid = returnRID
        personalDetailModel.uId = loggedUid
        personalDetailModel.ea = userName
        personalDetailModel.sea = validateString(emailEt!!.text.toString())
        personalDetailModel.sub = validateString(subjectEt!!.text.toString())
        personalDetailModel.mes = validateString(messageEt!!.text.toString())
        personalDetailModel.at = accessToken
        personalDetailModel.dId = getDID()


        personalExtensionsListModel.sendForm = personalDetailModel

        return personalExtensionsListModel
    }

    /**
     * Checks all three fields without stopping at the first failure, so every invalid field gets
     * its error at once; e.g. a bad email plus a subject rejected by isValidString marks both
     * layouts and returns false.
     */
    private fun isInputValid(): Boolean {
        var isValid = true

        if (!isValidEmail(emailEt!!.text.toString())) {
            setError(emailInputLayout,"Enter a valid email")
            isValid = false
        }
        if (!isValidString(subjectEt!!.text.toString())) {
            setError(subjectInputLayout,"Enter a valid subject")
            isValid = false
        }

        if (!isValidString(messageEt!!.text.toString())) {
            setError(messageInputLayout,"Enter a valid message")
            isValid = false
        }


        return isValid
    }

    /**
     * Looks up every view from mView, then adds the text watchers, which need emailEt, subjectEt
     * and messageEt to be set first.
     */
    private fun initialization() {
        sendBtn = mView!!.findViewById(R.id.sendBtn)
        cancelBtn = mView!!.findViewById(R.id.cancelBtn)
        emailInputLayout = mView!!.findViewById(R.id.emailInputLayout)
        subjectInputLayout = mView!!.findViewById(R.id.subjectInputLayout)
        messageInputLayout = mView!!.findViewById(R.id.messageInputLayout)
        emailEt = mView!!.findViewById(R.id.emailEt)
        subjectEt = mView!!.findViewById(R.id.subjectEt)
        messageEt = mView!!.findViewById(R.id.messageEt)
        textWatcher()
    }

    /**
     * Each watcher clears its own field's error on any edit, so an error set by isInputValid goes
     * away as soon as the user starts correcting that field.
     */
    private fun textWatcher(){
        emailEt!!.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                clearError(emailInputLayout)
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        subjectEt!!.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                clearError(subjectInputLayout)
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        messageEt!!.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                clearError(messageInputLayout)
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    private fun showProgress() {
        // Uses the fragment's view, which is mView once onCreateView has returned it.
        view!!.findViewById<RelativeLayout>(R.id.mainProgressLayout).visibility = View.VISIBLE
    }

    private fun hideProgress() {
        // After a dismissal the view is gone and there is nothing to hide.
        view?.findViewById<RelativeLayout>(R.id.mainProgressLayout)?.visibility = View.GONE
    }
}
