/*
 * Shows and submits the e-signature step. Two groups of fields, tp and sp, each take a five-digit
 * PIN, a birth date, a signing date, and either a prior-year AGI or a prior-year PIN chosen by a
 * pair of radio buttons. onViewCreated first configures the views, then wires the listeners, then
 * asks GetPINDetails for saved values, and that callback fills the form. When editing is allowed,
 * Next validates every field, sends a nested IRSPaymentDetailModel through SavePINDetails and goes
 * to the summary on success; otherwise Next only navigates. Both requests take their access token
 * and ids from SharedPreferenceValues, and mainProgressLayout is shown while either request is
 * pending.
 */
package com.pelmerex.expressextension4868.Controller.Fragments

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.pelmerex.expressextension4868.Controller.Dialogs.MoreDialog
import com.pelmerex.expressextension4868.Coreimport.IRSPaymentDetailModel
import com.pelmerex.expressextension4868.Interfaceimport.NavigationInterface
import com.pelmerex.expressextension4868.R
import com.pelmerex.expressextension4868.ServiceClassimport.GetPINDetails
import com.pelmerex.expressextension4868.ServiceClassimport.SavePINDetails
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues
import com.pelmerex.expressextension4868.Utils.Utils

import kotlinx.android.synthetic.main.fragment_e_signature.*

import java.util.Calendar

/**
 * Layout views are reached through kotlinx synthetic properties, so they can be used only while
 * the fragment has a view, that is, between onCreateView and the view's destruction.
 */
class ESignatureFragment : Fragment {
    /**
     * The getter returns the value set by the two-argument constructor, or else the fragment's own
     * context, which is null while the fragment is detached. Dialogs, Toasts and both requests
     * read it.
     */
    private var mContext: Context? = null
        get() = field ?: context
    /**
     * The getter falls back to the host activity when that activity implements
     * NavigationInterface. If it stays null, every navigation call below does nothing, because
     * each one uses a safe call.
     */
    private var navigationInterface: NavigationInterface? = null
        get() = field ?: activity as? NavigationInterface

    /**
     * These hold the initial day, month and year for the sp date picker. They are seeded with
     * today's date in initialization and overwritten by each pick, so reopening the picker starts
     * at the last chosen date. Months are zero-based, as the picker reports them.
     */
    private var spDate 		=	0
    private var spMonth 	=	0
    private var spYear 		=	0
    /**
     * These hold the same values for the tp date picker.
     */
    private var tpDate 		=	0
    private var tpMonth 	=	0
    private var tpYear 		=	0

    constructor() : super()

    /**
     * After the no-argument constructor, as when the system recreates the fragment, mContext and
     * navigationInterface are the fragment's context and host activity. mContext must be an
     * AppCompatActivity for the dialog casts.
     */
    constructor( mContext: Context, navigationInterface: NavigationInterface ) : this() {
        this.mContext	=	mContext
        this.navigationInterface	=	navigationInterface
    }

    @Override
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_e_signature, container, false)
    }

    @Override
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order matters. initialization attaches the watchers and sets sp visibility.
        // onClickListener registers the radio listeners before preFillData, so the server response
        // later drives those listeners when it sets the radio states.
        initialization()
        onClickListener()
        preFillData()
    }

    private fun onClickListener(){
        // Each AGI/PIN radio pair is kept mutually exclusive by hand. Checking one button shows
        // its input, hides the other input, clears both texts and sets the partner to the opposite
        // state. The partner's listener then sets this button to the value it already has, so no
        // further change event fires and the chain stops after one hop. Because every change
        // clears both texts, any code that sets radio state must do so before filling the fields.
        tpAGIRb.setOnCheckedChangeListener { buttonView, isChecked ->
            tpAGIInputLayout.visibility	=	if(isChecked) View.VISIBLE else View.GONE
            tpPINInputLayout.visibility	=	if(isChecked) View.GONE else View.VISIBLE
            tpAGIEt.setText("")
            tpPINEt.setText("")
            tpPINRb.isChecked	=	!isChecked
        }
        // Mirror of the tpAGIRb listener, with the visibility roles swapped.
        tpPINRb.setOnCheckedChangeListener { buttonView, isChecked ->
            tpAGIInputLayout.visibility	=	if(isChecked) View.GONE else View.VISIBLE
            tpPINInputLayout.visibility	=	if(isChecked) View.VISIBLE else View.GONE
            tpAGIEt.setText("")
            tpPINEt.setText("")
            tpAGIRb.isChecked	=	!isChecked
        }

        // The sp pair follows exactly the same exclusivity and clearing rules as the tp pair
        // above.
        spAGIRb.setOnCheckedChangeListener { buttonView, isChecked ->
            spAGIInputLayout.visibility	=	if(isChecked) View.VISIBLE else View.GONE
            spPINInputLayout.visibility	=	if(isChecked) View.GONE else View.VISIBLE
            spAGIEt.setText("")
            spPINEt.setText("")
            spPINRb.isChecked	=	!isChecked
        }
        spPINRb.setOnCheckedChangeListener { buttonView, isChecked ->
            spAGIInputLayout.visibility	=	if(isChecked) View.GONE else View.VISIBLE
            spPINInputLayout.visibility	=	if(isChecked) View.VISIBLE else View.GONE
            spAGIEt.setText("")
            spPINEt.setText("")
            spAGIRb.isChecked	=	!isChecked
        }

        // mContext must be an AppCompatActivity here, because the dialog is shown through its
        // supportFragmentManager under the tag dialog.
        tpAGILearnMore.setOnClickListener {
            val dialog = MoreDialog(mContext, "Adjusted Gross Income", getString(R.string.agi_txt), "https://www.irs.gov/e-file-providers/definition-of-adjusted-gross-income")
            dialog.show((mContext as AppCompatActivity).supportFragmentManager, "dialog")
        }

        tpPINLearnMore.setOnClickListener {
            val dialog = MoreDialog(mContext, "PIN", getString(R.string.pin_txt), "https://www.irs.gov/identity-theft-fraud-scams/frequently-asked-questions-about-the-identity-protection-personal-identification-number-ip-pin")
            dialog.show((mContext as AppCompatActivity).supportFragmentManager, "dialog")
        }

        // The sp Learn More links reuse the tp handlers through performClick, so both groups open
        // the same two dialogs.
        spAGILearnMore.setOnClickListener {
            tpAGILearnMore.performClick()
        }

        spPINLearnMore.setOnClickListener {
            tpPINLearnMore.performClick()
        }

        tpDOBEt.setOnClickListener {
            // The listener stores the picked values so the next opening starts from them, then
            // writes the formatted date into the field. Setting the text also clears the field's
            // error through its TextWatcher.
            var dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                tpYear  =   year
                tpMonth =   month
                tpDate  =   dayOfMonth

                // MM/dd/yyyy
                var selectedDate:String	=	(if(month + 1 < 10) "0" + (month + 1).toString() else (month + 1).toString()) + "/" + (if(dayOfMonth < 10) "0" + dayOfMonth.toString() else dayOfMonth.toString()) + "/" + year.toString()

                // The picker's month is zero-based, hence month + 1. Month 2 and day 5 give 03/05/
                // followed by the four-digit year; single digits are zero-padded so the text
                // always has two-digit month and day parts.
                tpDOBEt.setText(selectedDate)
            }

            // The picker opens on the stored values, which are today's date until the user picks
            // one.
            var datePickerDialog = DatePickerDialog(mContext!!, dateSetListener, tpYear, tpMonth, tpDate)
            datePickerDialog.show()
        }

        spDOBEt.setOnClickListener {
            var dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                spYear  =   year
                spMonth =   month
                spDate  =   dayOfMonth

                // Formatted the same way as the tp picker, with month + 1 and zero padding.
                var selectedDate:String	=	(if(month + 1 < 10) "0" + (month + 1).toString() else (month + 1).toString()) + "/" + (if(dayOfMonth < 10) "0" + dayOfMonth.toString() else dayOfMonth.toString()) + "/" + year.toString()

                spDOBEt.setText(selectedDate)
            }

            var datePickerDialog = DatePickerDialog(mContext!!, dateSetListener, spYear, spMonth, spDate)
            datePickerDialog.show()
        }

        backIcon.setOnClickListener {
            navigationInterface?.loadIRSPaymentFragment()
        }

        settingsIcon.setOnClickListener {
            navigationInterface?.openSettingsActivity()
        }

        // When editing is allowed, Next validates and saves before moving on. Otherwise the
        // fetched data is only being viewed, so Next goes straight to the summary without sending
        // anything.
        nextBtn.setOnClickListener {

            if(SharedPreferenceValues.isEditable()){
                // isInputValid marks every invalid field before it returns, so one tap reveals all
                // problems at once.
                if(!isInputValid()){
                    return@setOnClickListener
                }
                createSignature()
            }
            else{
                navigationInterface?.loadSummaryFragment()
            }
        }

    }

    /**
     * The progress overlay stays until onSavePINDetails reports back. The listener is attached
     * only after the request starts, so a result delivered during the savePINDetails call itself
     * would have no listener to reach.
     */
    private fun createSignature(){
        showProgress()
        var savePINDetails	=	SavePINDetails()
        savePINDetails.savePINDetails(mContext!!, saveRequestModel())
        savePINDetails.setOnResultListener(onSavePINDetails)
    }

    /**
     * Builds an inner model holding the session identifiers and the form values, then wraps it in
     * an outer model through setIRSPayment. The request sends the wrapper, not the inner model.
     */
    private fun saveRequestModel(): IRSPaymentDetailModel {
        var irsPaymentDetailModelMain	=	IRSPaymentDetailModel()
        var irsPaymentDetailModel	=	IRSPaymentDetailModel()

        irsPaymentDetailModel.AT	=	SharedPreferenceValues.getAccessToken()
        irsPaymentDetailModel.UId	=	SharedPreferenceValues.getLoggedUid()
        irsPaymentDetailModel.DId	=	SharedPreferenceValues.getDID()
        irsPaymentDetailModel.RID	=	SharedPreferenceValues.getReturnRID()

        irsPaymentDetailModel.TPSignaturePIN    = Utils.validateString(tp5DigitsPINEt.text.toString())
        irsPaymentDetailModel.taxPayerDOBStr    = Utils.validateString(tpDOBEt.text.toString())
        irsPaymentDetailModel.TPSignatureDateStr= Utils.validateString(tpSignDateEt.text.toString())
        // sp signature values are included only while the sp signature section is visible. That
        // section is visible when the joint flag is set or the server returned an sp signature
        // PIN.
        if(spElectronicSignLayout.visibility	==	View.VISIBLE) {
            irsPaymentDetailModel.SPSignaturePIN    = Utils.validateString(sp5DigitsPINEt.text.toString())
            irsPaymentDetailModel.spouseDOBStr      = Utils.validateString(spDOBEt.text.toString())
            irsPaymentDetailModel.SPSignatureDateStr= Utils.validateString(spSignDateEt.text.toString())
        }


        // At most one of AGI or prior-year PIN is sent, matching the checked radio; if neither is
        // checked, both stay unset. The AGI text, including any leading $ added by the watcher,
        // goes through Utils.getAmt.
        if(tpAGIRb.isChecked	&&	!tpPINRb.isChecked)
            irsPaymentDetailModel.TPPYAGI   = Utils.getAmt(tpAGIEt.text.toString())
        if(!tpAGIRb.isChecked	&&	tpPINRb.isChecked)
            irsPaymentDetailModel.TPPYElectronicFilingPIN   = Utils.validateString(tpPINEt.text.toString())

        // sp verification values follow the same one-of rule, but only while that section is
        // visible.
        if(spVerificationLayout.visibility	==	View.VISIBLE) {
            if (spAGIRb.isChecked && !spPINRb.isChecked)
                irsPaymentDetailModel.SPPYAGI = Utils.getAmt(spAGIEt.text.toString())
            if (!spAGIRb.isChecked && spPINRb.isChecked)
                irsPaymentDetailModel.SPPYElectronicFilingPIN = Utils.validateString(spPINEt.text.toString())

        }
        irsPaymentDetailModelMain.setIRSPayment(irsPaymentDetailModel)
        return irsPaymentDetailModelMain
    }

    /**
     * Fetches any saved signature data. The overlay stays until onGetPINDetails runs, and the
     * listener is attached after the request starts, as in createSignature.
     */
    private fun preFillData(){
        showProgress()
        var getPINDetails	=	GetPINDetails()
        getPINDetails.getPINDetails(mContext!!, getRequestModel())
        getPINDetails.setOnResultListener(onGetPINDetails)
    }

    /**
     * Carries only the session and return identifiers, wrapped in an outer model the same way as
     * saveRequestModel.
     */
    private fun getRequestModel(): IRSPaymentDetailModel {
        var irsPaymentDetailModelMain	=	IRSPaymentDetailModel()
        var irsPaymentDetailModel	=	IRSPaymentDetailModel()

        irsPaymentDetailModel.AT	=	SharedPreferenceValues.getAccessToken()
        irsPaymentDetailModel.UId	=	SharedPreferenceValues.getLoggedUid()
        irsPaymentDetailModel.DId	=	SharedPreferenceValues.getDID()
        irsPaymentDetailModel.RID	=	SharedPreferenceValues.getReturnRID()

        irsPaymentDetailModelMain.setIRSPayment(irsPaymentDetailModel)
        return irsPaymentDetailModelMain
    }

    /**
     * Runs every check without returning early, so all invalid fields show an error together.
     * result becomes false on the first failure and stays false. Each error is later cleared by
     * that field's TextWatcher as soon as its text changes.
     */
    private fun isInputValid():Boolean{
        var result	=	true

        // A signing PIN fails when Utils.isValidString rejects it, when Utils.checkForZero reports
        // true, or when it has fewer than 5 characters after Utils.validateString. For example, a
        // 4-digit entry passes the first two tests but fails the length test.
        if(!Utils.isValidString(tp5DigitsPINEt.text.toString()))
        {
            Utils.setError(tp5DigitsPINInputLayout, "Enter a valid PIN")
            result  =   false
        }else{
            if(Utils.checkForZero( tp5DigitsPINEt.text.toString()))
            {
                Utils.setError(tp5DigitsPINInputLayout, "Enter a valid PIN")
                result = false
            }
            else if(Utils.validateString(tp5DigitsPINEt.text.toString()).length < 5)
            {
                Utils.setError(tp5DigitsPINInputLayout, "Enter a valid PIN")
                result = false
            }
        }

        if(!Utils.isValidString(tpDOBEt.text.toString())){
            Utils.setError(tpDOBInputLayout, "Select date")
            result  =   false
        }
        // The sp PIN and birth date are checked only when the sp signature section is visible, so
        // a hidden section never blocks submission.
        if(spElectronicSignLayout.visibility	==	View.VISIBLE){
            if(!Utils.isValidString(sp5DigitsPINEt.text.toString()))
            {
                Utils.setError(sp5DigitsPINInputLayout, "Enter a valid PIN")
                result  =   false
            }
            else{
                if(Utils.checkForZero( sp5DigitsPINEt.text.toString()))
                {
                    Utils.setError(sp5DigitsPINInputLayout, "Enter a valid PIN")
                    result = false
                }
                else if(Utils.validateString(sp5DigitsPINEt.text.toString()).length < 5)
                {
                    Utils.setError(sp5DigitsPINInputLayout, "Enter a valid PIN")
                    result = false
                }

            }

            if(!Utils.isValidString(spDOBEt.text.toString())){
                Utils.setError(spDOBInputLayout, "Select date")
                result  =   false
            }
        }

        // A Toast is used here instead of a field error because no input layout belongs to the
        // radio pair itself.
        if (!tpAGIRb.isChecked	&&	!tpPINRb.isChecked)
        {
            Toast.makeText(mContext, "Please Enter Taxpayer Prior Year Adjusted Gross Income(AGI) or Taxpayer Prior Year PIN.", Toast.LENGTH_SHORT).show()
            result  =   false
        }
        // The empty branch is the valid case. An AGI needs only to pass Utils.isValidString; it
        // has no length or zero test.
        if(tpAGIRb.isChecked	&&	Utils.isValidString(tpAGIEt.text.toString()))    {

        }else if(tpAGIRb.isChecked) {
            Utils.setError(tpAGIInputLayout, "Enter a valid AGI")
            result  =   false
        }
        // A prior-year PIN goes through the same three tests as the signing PIN. A checked PIN
        // radio with an empty field gets the same error.
        if(tpPINRb.isChecked	&&	Utils.isValidString(tpPINEt.text.toString())){
            if(Utils.checkForZero( tpPINEt.text.toString()))
            {
                Utils.setError(tpPINInputLayout, "Enter a valid PIN")
                result = false
            }
            else if(Utils.validateString(tpPINEt.text.toString()).length < 5)
            {
                Utils.setError(tpPINInputLayout, "Enter a valid PIN")
                result = false
            }

        }else if(tpPINRb.isChecked) {
            Utils.setError(tpPINInputLayout, "Enter a valid PIN")
            result  =   false
        }
        // The sp verification checks mirror the tp ones and run only while that section is
        // visible.
        if(spVerificationLayout.visibility	==	View.VISIBLE) {
            if (!spAGIRb.isChecked && !spPINRb.isChecked) {
                Toast.makeText(mContext, "Please Enter Spouse Prior Year Adjusted Gross Income(AGI) or Spouse Prior Year PIN or Electronic Filing PIN.", Toast.LENGTH_SHORT).show()
                result = false
            }
            if (spAGIRb.isChecked && Utils.isValidString(spAGIEt.text.toString())) {

            } else if (spAGIRb.isChecked){
                Utils.setError(spAGIInputLayout, "Enter a valid AGI")
                result = false
            }
            if (spPINRb.isChecked && Utils.isValidString(spPINEt.text.toString())) {
                if(Utils.checkForZero( spPINEt.text.toString()))
                {
                    Utils.setError(spPINInputLayout, "Enter a valid PIN")
                    result = false
                }
                else if(Utils.validateString(spPINEt.text.toString()).length < 5)
                {
                    Utils.setError(spPINInputLayout, "Enter a valid PIN")
                    result = false
                }
            } else if (spPINRb.isChecked) {
                Utils.setError(spPINInputLayout, "Enter a valid PIN")
                result = false
            }
        }

        return result
    }

    /**
     * Sets both signing dates to today and seeds both pickers with today's date. It then attaches
     * the watchers, shows the sp sections only when the stored joint flag is true, locks the
     * fields when editing is off, and builds the Learn More link.
     */
    private fun initialization(){
        tpSignDateEt.setText(Utils.getCurrentDate())
        spSignDateEt.setText(Utils.getCurrentDate())

        var calendar	=	Calendar.getInstance()
        tpYear  =   calendar.get(Calendar.YEAR)
        tpMonth =   calendar.get(Calendar.MONTH)
        tpDate  =   calendar.get(Calendar.DATE)

        spYear  =   calendar.get(Calendar.YEAR)
        spMonth =   calendar.get(Calendar.MONTH)
        spDate  =   calendar.get(Calendar.DATE)

        textWatcher()
        // The stored flag is a string and any letter case of true counts. Any other value hides
        // both sp sections until the server response shows them.
        var isJoint	=	Utils.validateString(SharedPreferenceValues.isJoint()).equals("true", true)
        spElectronicSignLayout.visibility	=	if(isJoint) View.VISIBLE else View.GONE
        spVerificationLayout.visibility	=	if(isJoint) View.VISIBLE else View.GONE

        updateView()
        setDialog()
    }

    private fun setDialog(){
        // The resource text plus the appended words becomes the TextView's content, so the span
        // offsets below depend on this exact suffix.
        var text = getString(R.string.verification_txt) + " Learn More"
        val spannable = SpannableString(text)

        // makes the trailing "Learn More" clickable
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                val dialog = MoreDialog(mContext, "IRS Verification", getString(R.string.verification_txt_more), "https://www.irs.gov/individuals/electronic-filing-pin-request")
                dialog.show((mContext as AppCompatActivity).supportFragmentManager, "dialog")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Calling super keeps the default link styling; only the colour is replaced with
                // the primary colour.
                ds.color = ContextCompat.getColor(mContext!!, R.color.colorPrimary)
            }
        }

        // Learn More is 10 characters long, so the span runs from text.length - 10 to the end and
        // the preceding space stays outside the link. Changing the appended words requires
        // changing the 10.
        spannable.setSpan(clickableSpan, text.length - 10, text.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        verificationTxt.text = spannable
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        verificationTxt.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Every text input is enabled only when SharedPreferenceValues.isEditable() is true. In the
     * non-editable state the fetched data is shown read-only, and disabled date fields do not open
     * their pickers.
     */
    private fun updateView(){
        tp5DigitsPINEt.isEnabled    =   SharedPreferenceValues.isEditable()
        tpDOBEt.isEnabled           =   SharedPreferenceValues.isEditable()
        tpSignDateEt.isEnabled      =   SharedPreferenceValues.isEditable()
        sp5DigitsPINEt.isEnabled    =   SharedPreferenceValues.isEditable()
        spDOBEt.isEnabled           =   SharedPreferenceValues.isEditable()
        spSignDateEt.isEnabled      =   SharedPreferenceValues.isEditable()
        tpAGIEt.isEnabled           =   SharedPreferenceValues.isEditable()
        tpPINEt.isEnabled           =   SharedPreferenceValues.isEditable()
        spAGIEt.isEnabled           =   SharedPreferenceValues.isEditable()
        spPINEt.isEnabled           =   SharedPreferenceValues.isEditable()
    }

    /**
     * Every watcher clears its field's error on any text change, undoing the marks set by
     * isInputValid. This includes changes made by code, such as prefill or the radio listeners.
     */
    private fun textWatcher(){
        tp5DigitsPINEt.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Utils.clearError(tp5DigitsPINInputLayout)
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        sp5DigitsPINEt.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Utils.clearError(sp5DigitsPINInputLayout)
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        tpDOBEt.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Utils.clearError(tpDOBInputLayout)
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        spDOBEt.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Utils.clearError(spDOBInputLayout)
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // prefixes the first typed character with "$"
        tpAGIEt.addTextChangedListener(object: TextWatcher {
            // len holds the text length before each edit. The prefix then applies only when the
            // text grows to one character, not when a deletion leaves one character behind.
            private var len  =  0
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                len = s!!.length
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Utils.clearError(tpAGIInputLayout)
            }

            override fun afterTextChanged(s: Editable?) {
                try {
                    var agiText: String = tpAGIEt.text.toString()
                    // For example, typing 5 into an empty field gives length 1 with len 0, so the
                    // text becomes $5 and the cursor moves to the end. The setText call fires this
                    // watcher again with length 2, so it does not loop.
                    if (s!!.length == 1 && len < s!!.length){
                        tpAGIEt.setText(String.format("$%s", agiText.substring(0, 1)))
                        tpAGIEt.setSelection(tpAGIEt.text!!.length)
                    }
                }catch(e: Exception){
                    // Any exception is reported through SendException with a class-name tag, so
                    // the text input is not interrupted.
                    SendException(mContext, e,this.javaClass.name + "-662")
                }
            }
        })

        // Same $ prefix rule and error clearing as the tp AGI field.
        spAGIEt.addTextChangedListener(object: TextWatcher {
            private var len  =  0
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                len = s!!.length
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Utils.clearError(spAGIInputLayout)
            }

            override fun afterTextChanged(s: Editable?) {
                try {
                    var agiText: String = spAGIEt.text.toString()
                    if (s!!.length == 1 && len < s!!.length){
                        spAGIEt.setText(String.format("$%s", agiText.substring(0, 1)))
                        spAGIEt.setSelection(spAGIEt.text!!.length)
                    }
                }catch(e: Exception){
                    SendException(mContext, e,this.javaClass.name + "-735")
                }
            }
        })

        tpPINEt.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Utils.clearError(tpPINInputLayout)
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        spPINEt.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Utils.clearError(spPINInputLayout)
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    /**
     * Fills the form from the saved data returned by GetPINDetails, or reports the failure.
     */
    private val onGetPINDetails	=	object : GetPINDetails.OnGetPINDetails {
        override fun onResultSuccess(irsPaymentDetailModel: IRSPaymentDetailModel?) {
            // The response can arrive after the view is destroyed. The synthetic properties below
            // need a view, so the callback stops here.
            if(view == null) return
            hideProgress()

            if(irsPaymentDetailModel != null){
                // OS is compared case-insensitively. Success fills the form, Failure shows a
                // message, and any other value does nothing beyond hiding the progress overlay.
                if(Utils.validateString(irsPaymentDetailModel.OS).equals("Success", true)){

                    tp5DigitsPINEt.setText(Utils.validateString(irsPaymentDetailModel.TPSignaturePIN))
                    // Dates go through Utils.getValidDate and Utils.getValidCurrentDate before
                    // display. The non-null assertions require the response to contain these
                    // strings.
                    tpDOBEt.setText(Utils.getValidDate(irsPaymentDetailModel.taxPayerDOBStr!!))
                    tpSignDateEt.setText(Utils.getValidCurrentDate(irsPaymentDetailModel.TPSignatureDateStr!!))

                    // Radio states are set before the field texts, because changing a radio clears
                    // both text fields through its listener. A prior-year electronic filing PIN
                    // selects PIN; otherwise a signature PIN selects AGI; with neither, the radios
                    // keep their current state.
                    if(Utils.isValidString(irsPaymentDetailModel.TPPYElectronicFilingPIN)){
                        tpAGIRb.isChecked   = false
                        tpPINRb.isChecked   = true
                    }
                    else if(Utils.isValidString(irsPaymentDetailModel.TPSignaturePIN)){
                        tpAGIRb.isChecked   = true
                        tpPINRb.isChecked   = false
                    }
                    if(Utils.isValidString(irsPaymentDetailModel.TPPYElectronicFilingPIN)){
                        tpAGIEt.setText("")
                        tpPINEt.setText(Utils.validateString(irsPaymentDetailModel.TPPYElectronicFilingPIN))
                    }
                    else if(Utils.isValidString(irsPaymentDetailModel.TPSignaturePIN)){
                        tpAGIEt.setText(Utils.validAmt(mContext!!, irsPaymentDetailModel.TPPYAGI!!))
                        tpPINEt.setText("")
                    }
                    // A returned sp signature PIN shows both sp sections even when the joint flag
                    // had hidden them. This block only ever shows the sections; it never hides
                    // them.
                    if(Utils.isValidString(irsPaymentDetailModel.SPSignaturePIN)) {
                        spElectronicSignLayout.setVisibility(if(Utils.isValidString(irsPaymentDetailModel.SPSignaturePIN)) View.VISIBLE else View.GONE)
                        spVerificationLayout.setVisibility(if(Utils.isValidString(irsPaymentDetailModel.SPSignaturePIN)) View.VISIBLE else View.GONE)
                    }

                    // The sp fields are filled whether or not their sections are visible, and
                    // hidden values are neither validated nor sent.
                    sp5DigitsPINEt.setText(Utils.validateString(irsPaymentDetailModel.SPSignaturePIN))
                    spDOBEt.setText(Utils.getValidDate(irsPaymentDetailModel.spouseDOBStr!!))
                    spSignDateEt.setText(Utils.getValidCurrentDate(irsPaymentDetailModel.SPSignatureDateStr!!))

                    // Same radio-before-text order and selection rule as the tp pair.
                    if(Utils.isValidString(irsPaymentDetailModel.SPPYElectronicFilingPIN)){
                        spAGIRb.isChecked   = false
                        spPINRb.isChecked   = true
                    }
                    else if(Utils.isValidString(irsPaymentDetailModel.SPSignaturePIN)){
                        spAGIRb.isChecked   = true
                        spPINRb.isChecked   = false
                    }
                    if(Utils.isValidString(irsPaymentDetailModel.SPPYElectronicFilingPIN)){
                        spAGIEt.setText("")
                        spPINEt.setText(Utils.validateString(irsPaymentDetailModel.SPPYElectronicFilingPIN))
                    }
                    else if(Utils.isValidString(irsPaymentDetailModel.SPSignaturePIN)){
                        spAGIEt.setText(Utils.validAmt(mContext!!, irsPaymentDetailModel.SPPYAGI!!))
                        spPINEt.setText("")
                    }
                }
                else if(Utils.validateString(irsPaymentDetailModel.OS).equals("Failure", true)){
                    // An invalid access token ends the session through Utils.logOut. Any other
                    // failure message shows the generic error.
                    if(Utils.validateString(irsPaymentDetailModel.EM).equals("Access Token is invalid", true)) {
                        Utils.logOut(mContext)
                        Toast.makeText(mContext, "Your session is expired", Toast.LENGTH_SHORT).show()
                    }
                    else{
                        Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
                    }
                }
            }else{
                Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
            }
        }

        // A failed request shows the generic message and reports errorMessage through
        // SendException with a class-name tag.
        override fun onResultFail(resultCode: Int, errorMessage: String?) {
            if(view == null) return
            hideProgress()
            Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
            SendException(mContext, errorMessage,this.javaClass.name + "-370")
        }

    }

    /**
     * Handles the save result: on success it moves to the summary, and on failure it shows the
     * same messages as the fetch callback.
     */
    private val onSavePINDetails = object : SavePINDetails.OnSavePINDetails{
        override fun onResultSuccess(irsPaymentDetailModel: IRSPaymentDetailModel?) {
            hideProgress()
            if(irsPaymentDetailModel != null){
                if(Utils.validateString(irsPaymentDetailModel.OS).equals("Success", true)){
                    // On success the stored joint flag is cleared with null before the summary is
                    // loaded.
                    SharedPreferenceValues.saveJoint(null)

                    navigationInterface?.loadSummaryFragment()
                }
                else if(Utils.validateString(irsPaymentDetailModel.OS).equals("Failure", true)){
                    if(Utils.validateString(irsPaymentDetailModel.EM).equals("Access Token is invalid", true)) {
                        Utils.logOut(mContext)
                        Toast.makeText(mContext, "Your session is expired", Toast.LENGTH_SHORT).show()
                    }
                    else{
                        Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
                    }
                }
            }else{
                Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
            }
        }

        override fun onResultFail(resultCode: Int, errorMessage: String?) {
            if(view == null) return
            hideProgress()
            Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
            SendException(mContext, errorMessage,this.javaClass.name + "-282")
        }
    }

    /**
     * The overlay is shown when each request starts, and the result callbacks hide it again.
     */
    private fun showProgress(){
        mainProgressLayout.visibility   =   View.VISIBLE
    }

    private fun hideProgress(){
        mainProgressLayout?.visibility   =   View.GONE
    }
}
