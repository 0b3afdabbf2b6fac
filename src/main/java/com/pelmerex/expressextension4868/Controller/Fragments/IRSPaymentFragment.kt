/*
 * Shows and saves a user's balance-due and payment-method answers for one return, using two panels
 * in one layout: submissionLayout1 asks whether tax is owed and holds the liability amounts, and
 * submissionLayout2 offers electronic funds withdrawal or check/money order. Once the view exists,
 * onViewCreated wires the widgets and listeners, then fetches the saved details through
 * GetIRSPaymentDetailById and copies them into the widgets. When SharedPreferenceValues.isEditable
 * is true, the Next button validates and posts the form through SaveIRSPaymentDetails. When it is
 * false, Next only steps between panels and screens through NavigationInterface. Text watchers
 * keep balance due and amount to IRS derived from liability minus payments, while panel
 * visibility, irsPaymentOptionId and phoneFlag carry state between callbacks.
 */
package com.pelmerex.expressextension4868.Controller.Fragments

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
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
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.pelmerex.expressextension4868.Controller.Dialogs.CommonDialog
import com.pelmerex.expressextension4868.Coreimport.IRSPaymentDetailModel
import com.pelmerex.expressextension4868.Interfaceimport.NavigationInterface
import com.pelmerex.expressextension4868.R
import com.pelmerex.expressextension4868.ServiceClassimport.GetIRSPaymentDetailById
import com.pelmerex.expressextension4868.ServiceClassimport.SaveIRSPaymentDetails
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues
import com.pelmerex.expressextension4868.Utils.Utils

/**
 * Widgets are looked up with requireView on every use rather than cached, so every helper that
 * reads or writes them must run while the view exists; the network reply handlers check view
 * before touching them.
 */
class IRSPaymentFragment : Fragment{

    /**
     * mContext and navigationInterface are set by the two-argument constructor; after the
     * no-argument one, as when the system recreates the fragment, they are the fragment's context
     * and host activity.
     */
    private var mContext: Context? = null
        get() = field ?: context
    /**
     * Every navigation call goes through ?., so when neither the constructor nor the host activity
     * supplies a NavigationInterface, the Next, back and settings taps do nothing instead of
     * throwing.
     */
    private var navigationInterface: NavigationInterface? = null
        get() = field ?: activity as? NavigationInterface

    constructor()
    constructor(mContext: Context, navigationInterface: NavigationInterface) : this() {
        this.mContext = mContext
        this.navigationInterface = navigationInterface
    }

    /**
     * Inflates without attaching to the container, since the fragment framework adds the view
     * itself; all widget lookups wait until onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_irs_payment, container, false)
    }

    /**
     * Order matters here: initialization sets the spinner adapter and text watchers, and
     * setOnClickListener attaches the checked-change listeners, before getIRSPaymentDetail runs.
     * As a result the later programmatic setSelection, setText and isChecked writes from the
     * loaded details pass through the same formatting, recalculation, styling and visibility code
     * that user input would.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialization()
        setOnClickListener()
        getIRSPaymentDetail()
    }

    /**
     * Shows the progress overlay, posts the session identifiers from getIRSPaymentRequestModel and
     * fills the form from the reply; each reply path hides the overlay only after confirming that
     * the view still exists.
     */
    private fun getIRSPaymentDetail() {
        showProgress()
        val getIRSPaymentDetailById = GetIRSPaymentDetailById()
        getIRSPaymentDetailById.getIRSPaymentDetailById(mContext!!, getIRSPaymentRequestModel())
        // The listener is an anonymous object that holds the fragment, so it can be called after
        // the user has left this screen.
        getIRSPaymentDetailById.setOnResultListener(object : GetIRSPaymentDetailById.OnGetIRSPaymentDetailById {
            override fun onResultSuccess(irsPaymentDetailModel: IRSPaymentDetailModel?) {
                // A reply can arrive after the view is destroyed; returning here keeps the
                // requireView calls below from throwing IllegalStateException.
                if(view == null) return
                hideProgress()
                if(irsPaymentDetailModel != null){
                    // OS is compared ignoring case; any OS value other than Success or Failure
                    // leaves the form as it is, apart from hiding the overlay.
                    if(Utils.validateString(irsPaymentDetailModel.OS).equals("Success", true)){
                        // A blank TY falls back to the year before the current one: if
                        // getCurrentYear returns N, every label below shows N-1.
                        val taxYear: String = if(Utils.isValidString(irsPaymentDetailModel.TY)){
                            irsPaymentDetailModel.TY!!
                        }else{
                            (Utils.getCurrentYear()-1).toString()
                        }
                        // The label strings carry an @@taxYear placeholder that is replaced with
                        // the chosen year, so one resource serves any year.
                        requireView().findViewById<RadioButton>(R.id.doNotOweRb).text = getString(R.string.i_don_owe_tax).replace("@@taxYear", taxYear)
                        requireView().findViewById<RadioButton>(R.id.iOweRb).text = getString(R.string.i_owe_tax).replace("@@taxYear", taxYear)
                        // titleTv keeps this text only while the first panel is active; Next
                        // replaces it with the irs_payment string when it opens the payment panel.
                        val titleTvText = "$taxYear Tax liability"
                        requireView().findViewById<TextView>(R.id.titleTv).text = titleTvText
                        requireView().findViewById<TextView>(R.id.balance_due_sub_header).text = titleTvText
                        requireView().findViewById<TextView>(R.id.moneyOrderPoints).text = getString(R.string.points).replace("@@taxYear", taxYear)
                        requireView().findViewById<TextView>(R.id.addressTv).text = Utils.validateString(irsPaymentDetailModel.PayCheckMoneyOrderAddress)
                        // A PBALOPTION of "2" resets the form to an unanswered first panel. A
                        // value of "0" checks the don't-owe radio and "1" checks the owe radio.
                        // Any other value checks neither radio but still fills the amount fields
                        // below.
                        if(Utils.validateString(irsPaymentDetailModel.PBALOPTION).equals("2", true)){
                            clearFields()
                        }else{
                            requireView().findViewById<RadioButton>(R.id.doNotOweRb).isChecked = Utils.validateString(irsPaymentDetailModel.PBALOPTION).equals("0", true)
                            requireView().findViewById<RadioButton>(R.id.iOweRb).isChecked = Utils.validateString(irsPaymentDetailModel.PBALOPTION).equals("1", true)

                            // Amounts arrive as bare numbers and get a "$" prefix for display, so
                            // a PTAXLIABILITY of "1200" shows as "$1200"; a blank value leaves the
                            // field empty instead of showing a lone "$".
                            val totalTaxLiability = if(Utils.isValidString(irsPaymentDetailModel.PTAXLIABILITY)) "$" + irsPaymentDetailModel.PTAXLIABILITY else ""
                            val paymentMade = if(Utils.isValidString(irsPaymentDetailModel.PTOTPAYMENTS)) "$" + irsPaymentDetailModel.PTOTPAYMENTS else ""
                            val balanceDue = if(Utils.isValidString(irsPaymentDetailModel.PBALDUE)) "$" + irsPaymentDetailModel.PBALDUE else ""
                            val amountToIrs = if(Utils.isValidString(irsPaymentDetailModel.PPAYMENTTOIRS)) "$" + irsPaymentDetailModel.PPAYMENTTOIRS else ""

                            // The watchers on totalTaxEt and paymentMadeEt recompute balanceDueEt
                            // and amountToIrsEt on each of these first two writes. Because those
                            // two fields are set last, the stored values stay on screen, not the
                            // recomputed ones.
                            requireView().findViewById<TextInputEditText>(R.id.totalTaxEt).setText(totalTaxLiability)
                            requireView().findViewById<TextInputEditText>(R.id.paymentMadeEt).setText(paymentMade)
                            requireView().findViewById<TextInputEditText>(R.id.balanceDueEt).setText(balanceDue)
                            requireView().findViewById<TextInputEditText>(R.id.amountToIrsEt).setText(amountToIrs)

                            // A payment to IRS of "0" clears both method radios, their panels and
                            // their consent boxes. irsPaymentOptionId keeps whatever value it
                            // already had.
                            if(Utils.validateString(irsPaymentDetailModel.PPAYMENTTOIRS).equals("0", true)){
                                // Unchecking a radio can fire its listener, which shows the other
                                // method's panel, so each checked write is followed by an explicit
                                // GONE write.
                                requireView().findViewById<RadioButton>(R.id.efwCb).isChecked = false
                                requireView().findViewById<LinearLayout>(R.id.efwLayout).visibility = GONE
                                requireView().findViewById<MaterialCheckBox>(R.id.efwConsentCb).isChecked = false
                                requireView().findViewById<RadioButton>(R.id.moneyOrderCb).isChecked = false
                                requireView().findViewById<LinearLayout>(R.id.moneyOrderLayout).visibility = GONE
                                requireView().findViewById<MaterialCheckBox>(R.id.termsCb).isChecked = false
                            }else{

                                // Stored for the read-only Next path, which navigates on this
                                // value without a save round trip.
                                irsPaymentOptionId = Utils.validateString(irsPaymentDetailModel.IRSPaymentOptionId)
                                // Option id "1" selects electronic funds withdrawal and "0"
                                // selects check/money order; for any other id, neither radio is
                                // checked here.
                                val isEFW = Utils.validateString(irsPaymentDetailModel.IRSPaymentOptionId).equals("1", true)
                                requireView().findViewById<RadioButton>(R.id.efwCb).isChecked = isEFW
                                requireView().findViewById<LinearLayout>(R.id.efwLayout).visibility = if(isEFW) VISIBLE else GONE
                                // The consent box follows the option id, so a stored withdrawal
                                // reloads with consent already ticked.
                                requireView().findViewById<MaterialCheckBox>(R.id.efwConsentCb).isChecked = isEFW
                                // A blank AccountTypeID selects position 0, the entry that
                                // validation treats as no account type; a value of "2" selects the
                                // third entry.
                                requireView().findViewById<Spinner>(R.id.accountTypeSpinner).setSelection(if(Utils.isValidString(irsPaymentDetailModel.AccountTypeID)) irsPaymentDetailModel.AccountTypeID!!.toInt() else 0)
                                requireView().findViewById<TextInputEditText>(R.id.accountNumberEt).setText(Utils.validateString(irsPaymentDetailModel.AccountNumber))
                                requireView().findViewById<TextInputEditText>(R.id.routingNumberEt).setText(Utils.validateString(irsPaymentDetailModel.RTN))
                                requireView().findViewById<TextInputEditText>(R.id.phoneNumberEt).setText(Utils.validateString(irsPaymentDetailModel.TaxpayerDayTimePhone))
                                // Replaces the current date that initialization placed in this
                                // field, so the stored payment date is what the user sees.
                                requireView().findViewById<TextInputEditText>(R.id.paymentDateEt).setText(Utils.validateString(irsPaymentDetailModel.PaymentDateStr))
                                requireView().findViewById<RadioButton>(R.id.moneyOrderCb).isChecked = Utils.validateString(irsPaymentDetailModel.IRSPaymentOptionId).equals("0", true)
                                requireView().findViewById<LinearLayout>(R.id.moneyOrderLayout).visibility = if(Utils.validateString(irsPaymentDetailModel.IRSPaymentOptionId).equals("0", true)) VISIBLE else GONE
                                requireView().findViewById<MaterialCheckBox>(R.id.termsCb).isChecked = Utils.validateString(irsPaymentDetailModel.IRSPaymentOptionId).equals("0", true)
                            }
                        }

                    }else if(Utils.validateString(irsPaymentDetailModel.OS).equals("Failure", true)){
                        // Only an expired-token failure is acted on here, compared ignoring case:
                        // it shows a toast and logs out. Any other failure leaves the form as
                        // loaded and shows no message.
                        if(Utils.validateString(irsPaymentDetailModel.EM).equals("Access Token is Invalid", true)){
                            Toast.makeText(mContext, "Your session is expired", Toast.LENGTH_SHORT).show()
                            Utils.logOut(mContext)
                        }
                    }
                }else{
                    // A null body on the success callback is treated as an error and gets only the
                    // generic toast.
                    Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
                }
            }

            // Transport failures show the generic toast to the user, while errorMessage and a
            // class-name tag go to SendException.
            override fun onResultFail(resultCode: Int, errorMessage: String?) {
                if(view == null) return
                hideProgress()
                Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
                SendException(mContext, errorMessage, "${javaClass.name}-239")
            }

        })
    }

    /**
     * Returns the form to an unanswered first step: the first panel is shown, neither owe answer
     * nor payment method is chosen, and their detail sections are hidden. The amount fields and
     * payment inputs keep their text.
     */
    private fun clearFields(){
        requireView().findViewById<LinearLayout>(R.id.submissionLayout1).visibility = VISIBLE
        requireView().findViewById<LinearLayout>(R.id.submissionLayout2).visibility = GONE
        requireView().findViewById<RadioButton>(R.id.doNotOweRb).isChecked = false
        requireView().findViewById<RadioButton>(R.id.iOweRb).isChecked = false
        // Unchecking doNotOweRb makes its listener show iOweLayout, so this explicit GONE must
        // come after both unchecks.
        requireView().findViewById<LinearLayout>(R.id.iOweLayout).visibility = GONE
        requireView().findViewById<RadioButton>(R.id.efwCb).isChecked = false
        requireView().findViewById<RadioButton>(R.id.moneyOrderCb).isChecked = false
        requireView().findViewById<LinearLayout>(R.id.efwLayout).visibility = GONE
        requireView().findViewById<LinearLayout>(R.id.moneyOrderLayout).visibility = GONE
        requireView().findViewById<MaterialCheckBox>(R.id.termsCb).isChecked = false
    }

    /**
     * Builds the load request: an outer model whose IRSPayment holds only the access token, user
     * id, DId and RID from SharedPreferenceValues. getSaveRequestModel starts from the same four
     * fields and adds the form answers.
     */
    private fun getIRSPaymentRequestModel(): IRSPaymentDetailModel {
        val rootModel = IRSPaymentDetailModel()
        val innerModel = IRSPaymentDetailModel()
        innerModel.AT = SharedPreferenceValues.accessToken
        innerModel.UId = SharedPreferenceValues.loggedUid
        innerModel.DId = SharedPreferenceValues.getDID()
        innerModel.RID = SharedPreferenceValues.returnRID
        rootModel.IRSPayment = innerModel
        return rootModel
    }

    private fun setOnClickListener() {

        // CommonDialog is shown through mContext cast to AppCompatActivity, so the context,
        // whether given to the constructor or taken from the fragment, must be an
        // AppCompatActivity or the tap throws ClassCastException.
        requireView().findViewById<ImageView>(R.id.questionIcon).setOnClickListener{
            val commonDialog = CommonDialog(mContext, "Electronic Funds Withdrawal consent",
                getString(R.string.efw_consent))
            commonDialog.show((mContext as AppCompatActivity).supportFragmentManager, "dialog")
        }
        // The two method radios style each other as mirror images. The checked one gets text_color
        // and bold, the other gets grey_light_text and normal weight, and only the checked one's
        // detail panel is shown. The moneyOrderCb listener writes the inverse, so whichever of the
        // two fires last, the result is the same.
        requireView().findViewById<RadioButton>(R.id.efwCb).setOnCheckedChangeListener { _, isChecked ->

            requireView().findViewById<RadioButton>(R.id.efwCb).setTextColor(if(isChecked) ContextCompat.getColor(mContext!!, R.color.text_color) else ContextCompat.getColor(mContext!!, R.color.grey_light_text))
            requireView().findViewById<RadioButton>(R.id.efwCb).typeface = if(isChecked) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            requireView().findViewById<RadioButton>(R.id.moneyOrderCb).setTextColor(if(isChecked) ContextCompat.getColor(mContext!!, R.color.grey_light_text) else ContextCompat.getColor(mContext!!, R.color.text_color))
            requireView().findViewById<RadioButton>(R.id.moneyOrderCb).typeface = if(isChecked) Typeface.DEFAULT else Typeface.DEFAULT_BOLD

            requireView().findViewById<LinearLayout>(R.id.efwLayout).visibility = if(isChecked) VISIBLE else GONE
            requireView().findViewById<LinearLayout>(R.id.moneyOrderLayout).visibility = if(isChecked) GONE else VISIBLE

        }

        requireView().findViewById<RadioButton>(R.id.moneyOrderCb).setOnCheckedChangeListener { _, isChecked ->
            requireView().findViewById<RadioButton>(R.id.moneyOrderCb).setTextColor(if(isChecked) ContextCompat.getColor(mContext!!, R.color.text_color) else ContextCompat.getColor(mContext!!, R.color.grey_light_text))
            requireView().findViewById<RadioButton>(R.id.moneyOrderCb).typeface = if(isChecked) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            requireView().findViewById<RadioButton>(R.id.efwCb).setTextColor(if(isChecked) ContextCompat.getColor(mContext!!, R.color.grey_light_text) else ContextCompat.getColor(mContext!!, R.color.text_color))
            requireView().findViewById<RadioButton>(R.id.efwCb).typeface = if(isChecked) Typeface.DEFAULT else Typeface.DEFAULT_BOLD

            requireView().findViewById<LinearLayout>(R.id.efwLayout).visibility = if(isChecked) GONE else VISIBLE
            requireView().findViewById<LinearLayout>(R.id.moneyOrderLayout).visibility = if(isChecked) VISIBLE else GONE
        }

        // The current step is read from the visibility of submissionLayout1 and submissionLayout2;
        // no other field tracks it. In edit mode, a don't-owe answer saves at once and skips the
        // payment step. An owe answer opens the payment step once isTaxLiabilityInputValid passes.
        // On the payment step, a valid form is saved.
        requireView().findViewById<Button>(R.id.nextBtn).setOnClickListener {
            Utils.hideSoftKeyBoard(it, mContext)
            // isEditable is read on every click, so Next follows the preference as it is at click
            // time, while updateView fixed the enabled states at view creation.
            if(SharedPreferenceValues.isEditable){
                if(requireView().findViewById<LinearLayout>(R.id.submissionLayout1).visibility == VISIBLE){
                    if(requireView().findViewById<RadioButton>(R.id.doNotOweRb).isChecked){ //I don't owe tax
                        saveIRSPayment()
                    }else if(requireView().findViewById<RadioButton>(R.id.iOweRb).isChecked && isTaxLiabilityInputValid()){
                        requireView().findViewById<LinearLayout>(R.id.submissionLayout1).visibility = GONE
                        requireView().findViewById<LinearLayout>(R.id.submissionLayout2).visibility = VISIBLE
                        requireView().findViewById<TextView>(R.id.titleTv).text = getString(R.string.irs_payment)
                    }
                }else if(requireView().findViewById<LinearLayout>(R.id.submissionLayout2).visibility == VISIBLE){
                    if(isPaymentOptionInputValid()){
                        saveIRSPayment()
                    }
                }

            }else{
                // Read-only mode never validates or saves. It walks the same steps and ends at the
                // e-signature screen for a stored withdrawal, or at the summary otherwise.
                if(requireView().findViewById<LinearLayout>(R.id.submissionLayout1).visibility == VISIBLE){
                    if(requireView().findViewById<RadioButton>(R.id.doNotOweRb).isChecked){ //I don't owe tax
                        //Go to summary page
                        navigationInterface?.loadSummaryFragment()
                    }else if(requireView().findViewById<RadioButton>(R.id.iOweRb).isChecked){
                        requireView().findViewById<LinearLayout>(R.id.submissionLayout1).visibility = GONE
                        requireView().findViewById<LinearLayout>(R.id.submissionLayout2).visibility = VISIBLE
                        requireView().findViewById<TextView>(R.id.titleTv).text = getString(R.string.irs_payment)
                    }
                }else if(requireView().findViewById<LinearLayout>(R.id.submissionLayout2).visibility == VISIBLE){
                    // irsPaymentOptionId comes from the loaded details, not from the current
                    // radio state.
                    if(irsPaymentOptionId.equals("1", true)){
                        navigationInterface?.loadESignatureFragment()
                    }else{
                        navigationInterface?.loadSummaryFragment()
                    }
                }


            }

        }

        // On the first panel, back leaves this screen; on the payment panel it only swaps panels
        // and keeps every entered value.
        requireView().findViewById<ImageView>(R.id.backIcon).setOnClickListener {
            if(requireView().findViewById<LinearLayout>(R.id.submissionLayout1).visibility == VISIBLE)
                navigationInterface?.loadAddPersonalInformationFragment()
            else{
                requireView().findViewById<LinearLayout>(R.id.submissionLayout1).visibility = VISIBLE
                requireView().findViewById<LinearLayout>(R.id.submissionLayout2).visibility = GONE
            }
        }

        requireView().findViewById<ImageView>(R.id.settingsIcon).setOnClickListener {
            navigationInterface?.openSettingsActivity()
        }

        // The owe radios use the same mirror styling as the payment radios, and iOweLayout with
        // the amount fields follows them. When one radio becomes checked and the other unchecked,
        // both listeners leave iOweLayout in the same state: hidden for don't owe, shown for owe.
        requireView().findViewById<RadioButton>(R.id.doNotOweRb).setOnCheckedChangeListener { _, isChecked ->
            requireView().findViewById<RadioButton>(R.id.doNotOweRb).setTextColor(if(isChecked) ContextCompat.getColor(mContext!!, R.color.text_color) else ContextCompat.getColor(mContext!!, R.color.grey_light_text))
            requireView().findViewById<RadioButton>(R.id.doNotOweRb).typeface = if(isChecked) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            requireView().findViewById<RadioButton>(R.id.iOweRb).setTextColor(if(isChecked) ContextCompat.getColor(mContext!!, R.color.grey_light_text) else ContextCompat.getColor(mContext!!, R.color.text_color))
            requireView().findViewById<RadioButton>(R.id.iOweRb).typeface = if(isChecked) Typeface.DEFAULT else Typeface.DEFAULT_BOLD
            requireView().findViewById<LinearLayout>(R.id.iOweLayout).visibility = if(isChecked) GONE else VISIBLE
        }

        requireView().findViewById<RadioButton>(R.id.iOweRb).setOnCheckedChangeListener { _, isChecked ->
            requireView().findViewById<RadioButton>(R.id.iOweRb).setTextColor(if(isChecked) ContextCompat.getColor(mContext!!, R.color.text_color) else ContextCompat.getColor(mContext!!, R.color.grey_light_text))
            requireView().findViewById<RadioButton>(R.id.iOweRb).typeface = if(isChecked) Typeface.DEFAULT_BOLD else Typeface.DEFAULT

            requireView().findViewById<RadioButton>(R.id.doNotOweRb).setTextColor(if(isChecked) ContextCompat.getColor(mContext!!, R.color.grey_light_text) else ContextCompat.getColor(mContext!!, R.color.text_color))
            requireView().findViewById<RadioButton>(R.id.doNotOweRb).typeface = if(isChecked) Typeface.DEFAULT else Typeface.DEFAULT_BOLD

            requireView().findViewById<LinearLayout>(R.id.iOweLayout).visibility = if(isChecked) VISIBLE else GONE
        }

    }

    /**
     * Builds the request from the widgets as they are when this runs. The reply goes to
     * onSaveIRSPaymentDetails, which is created once with the fragment and reused for every save.
     */
    private fun saveIRSPayment(){
        showProgress()
        val saveIRSPaymentDetails = SaveIRSPaymentDetails()
        saveIRSPaymentDetails.saveIRSPaymentDetails(mContext!!, getSaveRequestModel())
        saveIRSPaymentDetails.setOnResultListener(onSaveIRSPaymentDetails)
    }

    private val onSaveIRSPaymentDetails = object : SaveIRSPaymentDetails.OnSaveIRSPaymentDetails{
        override fun onResultSuccess(irsPaymentDetailModel: IRSPaymentDetailModel?) {
            hideProgress()
            if(irsPaymentDetailModel != null){
                if(Utils.validateString(irsPaymentDetailModel.OS).equals("Success", true)){
                    // The next screen depends on the option id in the reply, not on the radios:
                    // "1" opens e-signature, and anything else, including a don't-owe save, opens
                    // the summary.
                    if(Utils.validateString(irsPaymentDetailModel.IRSPaymentOptionId).equals("1", true))
                        navigationInterface?.loadESignatureFragment()
                    else{
                        navigationInterface?.loadSummaryFragment()
                    }

                }else if(Utils.validateString(irsPaymentDetailModel.OS).equals("Failure", true)){
                    // The comparison ignores case, so it matches the same server text as the load
                    // path's check even though this literal uses a different capital.
                    if(Utils.validateString(irsPaymentDetailModel.EM).equals("Access Token is invalid", true)){
                        Toast.makeText(mContext, "Your session is expired", Toast.LENGTH_SHORT).show()
                        Utils.logOut(mContext)
                    }else{
                        // Other failures show the server's EM when it is present, and the generic
                        // error_message string when it is blank.
                        Toast.makeText(mContext, if(Utils.isValidString(irsPaymentDetailModel.EM))
                            irsPaymentDetailModel.EM else getString(R.string.error_message), Toast.LENGTH_SHORT).show()
                    }
                }
            }else{
                Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
            }
        }

        // Same handling as the load failure, with its own tag so reports from the two calls can be
        // told apart.
        override fun onResultFail(resultCode: Int, errorMessage: String?) {
            if(view == null) return
            hideProgress()
            Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
            SendException(mContext, errorMessage, "${javaClass.name}-476")
        }

    }

    /**
     * Adds the form answers to the session fields. Amounts are sent with every non-word character
     * removed, so "$1,200" becomes "1200". Don't owe sends PBALOPTION "0" with no amounts or
     * method. Owe sends "1" only while iOweLayout is visible. With neither radio checked,
     * PBALOPTION is left unset.
     */
    private fun getSaveRequestModel(): IRSPaymentDetailModel {
        val rootModel = IRSPaymentDetailModel()
        val innerModel = IRSPaymentDetailModel()
        innerModel.AT = SharedPreferenceValues.accessToken
        innerModel.UId = SharedPreferenceValues.loggedUid
        innerModel.DId = SharedPreferenceValues.getDID()
        innerModel.RID = SharedPreferenceValues.returnRID
        if(requireView().findViewById<RadioButton>(R.id.doNotOweRb).isChecked)
            innerModel.PBALOPTION = "0"
        else{
            if(requireView().findViewById<RadioButton>(R.id.iOweRb).isChecked){
                if(requireView().findViewById<LinearLayout>(R.id.iOweLayout).visibility == VISIBLE){
                    innerModel.PBALOPTION = "1"
                    innerModel.PTAXLIABILITY = requireView().findViewById<TextInputEditText>(R.id.totalTaxEt).text.toString().replace("\\W".toRegex(), "")
                    // An empty payments field counts as zero: the zero_dollar string is written
                    // back so the screen matches, and "0" is sent. That write fires the
                    // paymentMadeEt watcher, which can rewrite balanceDueEt and amountToIrsEt
                    // before the next lines read them.
                    innerModel.PTOTPAYMENTS = if(requireView().findViewById<TextInputEditText>(R.id.paymentMadeEt).text.toString().replace("\\W".toRegex(), "").equals("", true)){
                        requireView().findViewById<TextInputEditText>(R.id.paymentMadeEt).setText(getString(R.string.zero_dollar))
                        "0"
                    }else requireView().findViewById<TextInputEditText>(R.id.paymentMadeEt).text.toString().replace("\\W".toRegex(), "")
                    innerModel.PBALDUE = requireView().findViewById<TextInputEditText>(R.id.balanceDueEt).text.toString().replace("\\W".toRegex(), "")
                    innerModel.PPAYMENTTOIRS = requireView().findViewById<TextInputEditText>(R.id.amountToIrsEt).text.toString().replace("\\W".toRegex(), "")
                    // Withdrawal details are sent only while efwCb is checked and its panel is
                    // visible, and they go out as typed, unlike the amounts. Check/money order
                    // sends only option id "0". With neither method chosen, IRSPaymentOptionId is
                    // left unset.
                    if(requireView().findViewById<RadioButton>(R.id.efwCb).isChecked
                        && requireView().findViewById<LinearLayout>(R.id.efwLayout).visibility == VISIBLE){
                        innerModel.IRSPaymentOptionId = "1"
                        // AccountTypeID is the spinner position, the same number the load path
                        // passes to setSelection. Position 0 is the first array entry, which
                        // isPaymentOptionInputValid rejects.
                        innerModel.AccountTypeID = requireView().findViewById<Spinner>(R.id.accountTypeSpinner).selectedItemPosition.toString()
                        innerModel.AccountNumber = requireView().findViewById<TextInputEditText>(R.id.accountNumberEt).text.toString()
                        innerModel.RTN = requireView().findViewById<TextInputEditText>(R.id.routingNumberEt).text.toString()
                        innerModel.TaxpayerDayTimePhone = requireView().findViewById<TextInputEditText>(R.id.phoneNumberEt).text.toString()
                        innerModel.PaymentDateStr = requireView().findViewById<TextInputEditText>(R.id.paymentDateEt).text.toString()
                        // Consent is sent as the string "true" without reading efwConsentCb;
                        // isPaymentOptionInputValid blocks the save beforehand when that box is
                        // unticked.
                        innerModel.IsEFWConsent = "true"
                    }else if(requireView().findViewById<RadioButton>(R.id.moneyOrderCb).isChecked &&
                        requireView().findViewById<LinearLayout>(R.id.moneyOrderLayout).visibility == VISIBLE){
                                innerModel.IRSPaymentOptionId = "0"
                        }
                }
            }
        }

        rootModel.IRSPayment = innerModel
        return rootModel
    }

    /**
     * Runs on the payment panel before a save, and returns at once when no method is chosen. For
     * withdrawal, every field is checked in one pass. Each field runs through an else-if chain, so
     * only its first failing rule sets an error. For check/money order, only the terms box
     * matters.
     */
    private fun isPaymentOptionInputValid(): Boolean{

        var isValid = true
        if(!requireView().findViewById<RadioButton>(R.id.efwCb).isChecked &&
            !requireView().findViewById<RadioButton>(R.id.moneyOrderCb).isChecked){
            Toast.makeText(mContext, "Please select any option", Toast.LENGTH_SHORT).show()
            return false
        }

        // The EFW checks set isValid instead of returning, so every invalid field gets its error in
        // one pass.
        if(requireView().findViewById<RadioButton>(R.id.efwCb).isChecked) {
            // Position 0 is the first accounts_array entry and counts as no account type; it is
            // reported by toast, not as a field error.
            if (requireView().findViewById<Spinner>(R.id.accountTypeSpinner).selectedItemPosition == 0) {
                Toast.makeText(mContext, "Please select account type", Toast.LENGTH_SHORT).show()
                isValid = false
            }
            // Account number rules run in order: the number must be present, have at least four
            // characters, and then pass Utils.checkForZero.
            if (!Utils.isValidString(requireView().findViewById<TextInputEditText>(R.id.accountNumberEt).text.toString())) {
                Utils.setError(view?.findViewById<TextInputLayout>(R.id.accountNumberInputLayout), "Please enter account number")
                isValid = false
            } else if (Utils.validateString(requireView().findViewById<TextInputEditText>(R.id.accountNumberEt).text.toString()).length < 4) {
                Utils.setError(view?.findViewById<TextInputLayout>(R.id.accountNumberInputLayout), "Please enter valid account number")
                isValid = false
            } else if (Utils.checkForZero(requireView().findViewById<TextInputEditText>(R.id.accountNumberEt).text.toString())
            ) {
                Utils.setError(view?.findViewById<TextInputLayout>(R.id.accountNumberInputLayout), "Please enter valid account number")
                isValid = false
            }
            // Routing number rules run in order: present, at least nine characters, checkForZero,
            // then Utils.isInvalidRoutingNumber. Every failure after the first shows the same
            // valid-routing message.
            if (!Utils.isValidString(requireView().findViewById<TextInputEditText>(R.id.routingNumberEt).text.toString())
            ) {
                Utils.setError(view?.findViewById<TextInputLayout>(R.id.routingNumberInputLayout), "Please enter bank routing number")
                isValid = false
            } else if (Utils.validateString(requireView().findViewById<TextInputEditText>(R.id.routingNumberEt).text.toString()).length < 9
            ) {
                Utils.setError(view?.findViewById<TextInputLayout>(R.id.routingNumberInputLayout), "Please enter valid bank routing number")
                isValid = false
            } else if (Utils.checkForZero(requireView().findViewById<TextInputEditText>(R.id.routingNumberEt).text.toString())
            ) {
                Utils.setError(view?.findViewById<TextInputLayout>(R.id.routingNumberInputLayout), "Please enter valid bank routing number")
                isValid = false
            } else if (Utils.isInvalidRoutingNumber(requireView().findViewById<TextInputEditText>(R.id.routingNumberEt).text.toString())
            ) {
                Utils.setError(view?.findViewById<TextInputLayout>(R.id.routingNumberInputLayout), "Please enter valid bank routing number")
                isValid = false
            }
            // isValidPhone and checkForZero get the text as the phone watcher left it, for example
            // "(123) 456-7890", brackets and dash included.
            if (!Utils.isValidString(requireView().findViewById<TextInputEditText>(R.id.phoneNumberEt).text.toString())
            ) {
                Utils.setError(view?.findViewById<TextInputLayout>(R.id.phoneNumberInputLayout), "Please enter valid phone number")
                isValid = false
            } else if (!Utils.isValidPhone(requireView().findViewById<TextInputEditText>(R.id.phoneNumberEt).text.toString())
            ) {
                Utils.setError(view?.findViewById<TextInputLayout>(R.id.phoneNumberInputLayout), "Please enter valid phone number")
                isValid = false
            } else if (Utils.checkForZero(requireView().findViewById<TextInputEditText>(R.id.phoneNumberEt).text.toString())
            ) {
                Utils.setError(view?.findViewById<TextInputLayout>(R.id.phoneNumberInputLayout), "Please enter valid phone number")
                isValid = false
            }
            // A missing consent is reported by toast, not as a field error, and the other checks
            // still run.
            if (!requireView().findViewById<MaterialCheckBox>(R.id.efwConsentCb).isChecked) {
                Toast.makeText(
                    mContext,
                    "Please accept the terms of Electronic Funds Withdrawal",
                    Toast.LENGTH_SHORT
                ).show()
                isValid = false
            }
        }
        // For check/money order, an unticked terms box returns false at once and drops any isValid
        // result from the withdrawal checks.
        if(requireView().findViewById<RadioButton>(R.id.moneyOrderCb).isChecked) {
            if (!requireView().findViewById<MaterialCheckBox>(R.id.termsCb).isChecked) {
                Toast.makeText(
                    mContext,
                    "Please accept the terms of check/money order or credit/debit card",
                    Toast.LENGTH_SHORT
                ).show()
                return false
            }
        }

        return isValid
    }

    /**
     * Checks the first panel before the payment step opens. With owe chosen, total tax must keep
     * at least one word character after stripping symbols and must not be rejected by
     * checkForZero, so "$" alone fails. Amount to IRS must be present but may be zero, matching
     * the load path's "0" case. Payments made are not checked here; an empty value is sent as "0".
     */
    private fun isTaxLiabilityInputValid(): Boolean{
        var isValid = true
        if(!requireView().findViewById<RadioButton>(R.id.doNotOweRb).isChecked &&
            !requireView().findViewById<RadioButton>(R.id.iOweRb).isChecked){
            Toast.makeText(mContext, "Please select any one of the option", Toast.LENGTH_SHORT).show()
            return false
        }else if(requireView().findViewById<RadioButton>(R.id.iOweRb).isChecked){

            if (!Utils.isValidString(requireView().findViewById<TextInputEditText>(R.id.totalTaxEt).text.toString())) {
                Utils.setError(view?.findViewById<TextInputLayout>(R.id.totalTaxInputLayout), "Please enter valid tax liability")
                isValid = false
            }else if(Utils.isValidString(requireView().findViewById<TextInputEditText>(R.id.totalTaxEt).text.toString().replace("\\W".toRegex(), "")).not()){
                Utils.setError(view?.findViewById<TextInputLayout>(R.id.totalTaxInputLayout), "Please enter valid tax liability")
                isValid = false
            }else if(Utils.checkForZero(requireView().findViewById<TextInputEditText>(R.id.totalTaxEt).text.toString().replace("\\W".toRegex(), ""))){
                Utils.setError(view?.findViewById<TextInputLayout>(R.id.totalTaxInputLayout), "Please enter valid tax liability")
                isValid = false
            }

            // For amount to IRS, a lone "$" returns false at once; otherwise the result carries
            // any total-tax error found above.
            if (!Utils.isValidString(requireView().findViewById<TextInputEditText>(R.id.amountToIrsEt).text.toString())) {
                Utils.setError(view?.findViewById<TextInputLayout>(R.id.amountToIrsInputLayout), "Please enter payment To IRS")
                isValid = false
            }else if(Utils.isValidString(requireView().findViewById<TextInputEditText>(R.id.amountToIrsEt).text.toString().replace("\\W".toRegex(), "")).not()){
                Utils.setError(view?.findViewById<TextInputLayout>(R.id.amountToIrsInputLayout), "Please enter valid payment To IRS")
                return false
            }

            return isValid

        }
        // Reached only when doNotOweRb is checked and iOweRb is not, and then always true.
        return isValid
    }

    /**
     * Runs once per view creation, before listeners and loading. The current date set here is a
     * default that the loaded details may replace. setSpinnerValues must run before the load,
     * because the load calls setSelection on the spinner.
     */
    private fun initialization() {

        // LinkMovementMethod lets links or clickable spans in balance_due_txt respond to taps; the
        // text itself comes from the layout.
        requireView().findViewById<TextView>(R.id.balance_due_txt).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextInputEditText>(R.id.paymentDateEt).setText(Utils.getCurrentDate())

        updateView()
        textWatcher()
        setSpinnerValues()
        openIrsCalculatorPopUp()

    }

    /**
     * The clickable span covers indexes 41 to 52 of the 52-character sentence, which is the space
     * before "Learn more" and those two words. A tap opens CommonDialog with the balance_due_text
     * string, using the same AppCompatActivity cast as the question icon.
     */
    private fun openIrsCalculatorPopUp() {
        val spannable = SpannableString("Need assistance with your tax liability?. Learn more")
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val commonDialog = CommonDialog(mContext, "Tax Liability Information",
                    getString(R.string.balance_due_text))
                commonDialog.show(
                    (mContext as AppCompatActivity).supportFragmentManager, "dialog"
                )
            }

            // Calling super first keeps the default link drawing, such as the underline, and only
            // the text color is replaced with the parsed hex value.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#2673D1")
            }
        }, 41, 52, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        requireView().findViewById<TextView>(R.id.irs_calculator_text).text = spannable

        //movement method must be set to LinkMovementMethod
        requireView().findViewById<TextView>(R.id.irs_calculator_text).movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Fills the account type spinner from accounts_array, using layout_common_spinner for each
     * row; the chosen index is what goes out as AccountTypeID.
     */
    private fun setSpinnerValues() {
        // Position 0 of accounts_array counts as no account type in isPaymentOptionInputValid.
        val adapter = ArrayAdapter(mContext!!, R.layout.layout_common_spinner, resources.getStringArray(R.array.accounts_array))
        requireView().findViewById<Spinner>(R.id.accountTypeSpinner).adapter = adapter
    }

    /**
     * The phone watcher sets this when the raw text length reaches 3, 6 or 10, and clears it after
     * one reformat, carrying that signal across the watcher's own nested calls.
     */
    private var phoneFlag: Boolean = false

    /**
     * Adds four watchers. The three amount fields prefix "$" when the text grows from empty to one
     * character. The total-tax and payment watchers recompute balance due and amount to IRS, and
     * each of their writes to amountToIrsEt fires that field's watcher, which rebuilds dueTv. The
     * phone watcher inserts brackets, a space and a dash as digits arrive.
     */
    private fun textWatcher() {

        requireView().findViewById<TextInputEditText>(R.id.totalTaxEt).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Utils.clearError(view?.findViewById<TextInputLayout>(R.id.totalTaxInputLayout))
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // len holds the length before the edit, so afterTextChanged can tell a first typed
                // character from a deletion down to one character.
                len = s.length
            }

            var len = 0
            override fun afterTextChanged(s: Editable) {
                try {
                    val str: String = requireView().findViewById<TextInputEditText>(R.id.totalTaxEt).text.toString()
                    // Typing "5" into an empty field gives "$5". The setText re-enters this
                    // watcher with length 2, so it does not loop. Deleting "$5" down to "$" leaves
                    // the text alone, because len 2 is not below 1.
                    if (s.length == 1 && len < s.length) {
                        requireView().findViewById<TextInputEditText>(R.id.totalTaxEt).setText(String.format("$%s", str.substring(0, 1)))

                        // setText resets the cursor, so it is moved to the end; otherwise the next
                        // keystroke would land before the "$".
                        requireView().findViewById<TextInputEditText>(R.id.totalTaxEt).setSelection(requireView().findViewById<TextInputEditText>(R.id.totalTaxEt).text!!.length)
                    }
                }catch (exception : Exception){
                    SendException(mContext, exception, "${javaClass.name}-986")
                }

                // With payments blank or 0, both derived fields copy the total text as typed, so a
                // total of "$1500" sets both to "$1500".
                if(requireView().findViewById<TextInputEditText>(R.id.paymentMadeEt).text.toString().replace("\\W".toRegex(), "").equals("", true) ||
                    requireView().findViewById<TextInputEditText>(R.id.paymentMadeEt).text.toString().replace("\\W".toRegex(), "").equals("0", true)
                    || requireView().findViewById<TextInputEditText>(R.id.paymentMadeEt).text.toString().replace("\\W".toRegex(), "").equals("", true)){
                    requireView().findViewById<TextInputEditText>(R.id.balanceDueEt).setText(s)
                    requireView().findViewById<TextInputEditText>(R.id.amountToIrsEt).setText(s)
                    return
                }

                // An emptied total sets both derived fields to the zero_dollar string.
                if(s.toString().equals("", true) || s.isEmpty()){
                    requireView().findViewById<TextInputEditText>(R.id.balanceDueEt).setText(getString(R.string.zero_dollar))
                    requireView().findViewById<TextInputEditText>(R.id.amountToIrsEt).setText(getString(R.string.zero_dollar))
                    return
                }

                // Totals are compared on digits only. A total of "$1500" with payments of "$400"
                // gives "$1100" in both fields. A total of "$300" with payments of "$500", or a
                // total of "$" alone, falls through to the zero_dollar writes below.
                if(requireView().findViewById<TextInputEditText>(R.id.totalTaxEt).text.toString().replace("\\W".toRegex(), "").trim { it <= ' ' }.isNotEmpty()){
                    val totalTax: Int = requireView().findViewById<TextInputEditText>(R.id.totalTaxEt).text.toString().replace("\\W".toRegex(), "").toInt()
                    val paymentMade: Int = requireView().findViewById<TextInputEditText>(R.id.paymentMadeEt).text.toString().replace(
                        "\\W".toRegex(),
                        ""
                    ).toInt()

                    if(totalTax - paymentMade >= 0){
                        if(Utils.isValidString(requireView().findViewById<TextInputEditText>(R.id.totalTaxEt).text.toString().replace("\\W".toRegex(), ""))){
                            // balanceDueEt is written before amountToIrsEt, so the amountToIrsEt
                            // watcher, which reads both fields, builds dueTv from the new balance.
                            requireView().findViewById<TextInputEditText>(R.id.balanceDueEt).setText(
                                "$" + (requireView().findViewById<TextInputEditText>(R.id.totalTaxEt).text.toString().replace("\\W".toRegex(), "").toInt() - requireView().findViewById<TextInputEditText>(R.id.paymentMadeEt).text.toString().replace(
                                    "\\W".toRegex(),
                                    ""
                                ).toInt())
                            )
                            requireView().findViewById<TextInputEditText>(R.id.amountToIrsEt).setText(
                                "$" + (requireView().findViewById<TextInputEditText>(R.id.totalTaxEt).text.toString().replace("\\W".toRegex(), "").toInt() - requireView().findViewById<TextInputEditText>(R.id.paymentMadeEt).text.toString().replace(
                                    "\\W".toRegex(),
                                    ""
                                ).toInt())
                            )
                        }
                        return
                    }
                }
                requireView().findViewById<TextInputEditText>(R.id.balanceDueEt).setText(getString(R.string.zero_dollar))
                requireView().findViewById<TextInputEditText>(R.id.amountToIrsEt).setText(getString(R.string.zero_dollar))
            }
        })

        // Mirrors the total-tax watcher with the roles swapped. A blank or "0" total puts
        // zero_dollar in both fields, blank payments copy the total text, and otherwise the
        // difference is shown, clamped at zero.
        requireView().findViewById<TextInputEditText>(R.id.paymentMadeEt).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Utils.clearError(view?.findViewById<TextInputLayout>(R.id.paymentMadeInputLayout))
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                len = s.length
            }

            var len = 0
            override fun afterTextChanged(s: Editable) {
                try {
                    val str: String = requireView().findViewById<TextInputEditText>(R.id.paymentMadeEt).text.toString()
                    if (s.length == 1 && len < s.length) {
                        requireView().findViewById<TextInputEditText>(R.id.paymentMadeEt).setText(String.format("$%s", str.substring(0, 1)))
                        requireView().findViewById<TextInputEditText>(R.id.paymentMadeEt).setSelection(requireView().findViewById<TextInputEditText>(R.id.paymentMadeEt).text!!.length)
                    }
                }catch (exception : Exception){
                    SendException(mContext, exception, "${javaClass.name}-982")
                }

                if(requireView().findViewById<TextInputEditText>(R.id.totalTaxEt).text.toString().replace("\\W".toRegex(), "").equals("", true) ||
                    requireView().findViewById<TextInputEditText>(R.id.totalTaxEt).text.toString().replace("\\W".toRegex(), "").equals("0", true)
                ){
                    requireView().findViewById<TextInputEditText>(R.id.balanceDueEt).setText(getString(R.string.zero_dollar))
                    requireView().findViewById<TextInputEditText>(R.id.amountToIrsEt).setText(getString(R.string.zero_dollar))
                    return
                }

                // Clearing payments while the total reads "$800" sets both fields to "$800".
                if(s.toString().replace("\\W".toRegex(), "").equals("", true) || s.toString().replace("\\W".toRegex(), "").isEmpty()){
                    requireView().findViewById<TextInputEditText>(R.id.balanceDueEt).setText(requireView().findViewById<TextInputEditText>(R.id.totalTaxEt).text.toString())
                    requireView().findViewById<TextInputEditText>(R.id.amountToIrsEt).setText(requireView().findViewById<TextInputEditText>(R.id.totalTaxEt).text.toString())
                    return
                }

                // A total of "$800" with payments of "$300" shows "$500" in both fields; payments
                // of "$900" give a negative difference and zero_dollar instead.
                if(requireView().findViewById<TextInputEditText>(R.id.totalTaxEt).text.toString().replace("\\W".toRegex(), "").toInt() - requireView().findViewById<TextInputEditText>(R.id.paymentMadeEt).text.toString().replace("\\W".toRegex(), "").toInt() < 0){
                    requireView().findViewById<TextInputEditText>(R.id.balanceDueEt).setText(getString(R.string.zero_dollar))
                    requireView().findViewById<TextInputEditText>(R.id.amountToIrsEt).setText(getString(R.string.zero_dollar))
                }else if(Utils.isValidString(requireView().findViewById<TextInputEditText>(R.id.totalTaxEt).text.toString().replace("\\W".toRegex(), ""))){
                    requireView().findViewById<TextInputEditText>(R.id.balanceDueEt).setText(
                        "$" + (requireView().findViewById<TextInputEditText>(R.id.totalTaxEt).text.toString().replace("\\W".toRegex(), "").toInt() - requireView().findViewById<TextInputEditText>(R.id.paymentMadeEt).text.toString().replace("\\W".toRegex(), "").toInt())
                    )
                    requireView().findViewById<TextInputEditText>(R.id.amountToIrsEt).setText(
                        "$" + (requireView().findViewById<TextInputEditText>(R.id.totalTaxEt).text.toString().replace("\\W".toRegex(), "").toInt() - requireView().findViewById<TextInputEditText>(R.id.paymentMadeEt).text.toString().replace("\\W".toRegex(), "").toInt())
                    )
                }
            }
        })

        requireView().findViewById<TextInputEditText>(R.id.amountToIrsEt).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Utils.clearError(view?.findViewById<TextInputLayout>(R.id.amountToIrsInputLayout))
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                len = s.length
            }

            var len = 0
            override fun afterTextChanged(s: Editable) {
                try {
                    val str: String = requireView().findViewById<TextInputEditText>(R.id.amountToIrsEt).text.toString()
                    if (s.length == 1 && len < s.length) {
                        requireView().findViewById<TextInputEditText>(R.id.amountToIrsEt).setText(String.format("$%s", str.substring(0, 1)))

                        requireView().findViewById<TextInputEditText>(R.id.amountToIrsEt).setSelection(requireView().findViewById<TextInputEditText>(R.id.amountToIrsEt).text!!.length)
                    }
                }catch (exception : Exception){
                    SendException(mContext, exception, "${javaClass.name}-862")
                }

                // dueTv is rebuilt from the digits of both fields with ".00" appended: a balance
                // of "$1100" and an amount of "$600" read "You owe $1100.00 to IRS and have chosen
                // to pay $600.00 through". Editing balanceDueEt alone does not refresh it, because
                // that field has no watcher.
                requireView().findViewById<TextView>(R.id.dueTv).text = "You owe $" + requireView().findViewById<TextInputEditText>(R.id.balanceDueEt).text.toString().replace(
                    "\\W".toRegex(),
                    ""
                ) + ".00 to IRS and have chosen to pay $" + requireView().findViewById<TextInputEditText>(R.id.amountToIrsEt).text.toString().replace("\\W".toRegex(), "") + ".00 through"
            }
        })

        requireView().findViewById<TextInputEditText>(R.id.phoneNumberEt).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // The error is cleared before the edit here, while the amount fields clear theirs
                // in onTextChanged.
                Utils.clearError(view?.findViewById<TextInputLayout>(R.id.phoneNumberInputLayout))
            }
            override fun afterTextChanged(s: Editable) {
                try {
                    val phoneText = requireView().findViewById<TextInputEditText>(R.id.phoneNumberEt).text.toString()
                    val digits = phoneText.replace("\\W".toRegex(), "")
                    // Typing 1, 2, 3 reaches raw length 3 and sets the flag, so the text becomes
                    // "(123)"; the nested call sees three digits but no flag. The fourth digit
                    // makes the raw length 6 and sets the flag, which waits until the sixth digit
                    // turns "(123)456" into "(123) 456". The seventh digit makes the length 10,
                    // and the tenth digit gives "(123) 456-7890".
                    if(phoneText.length == 3 || phoneText.length == 6 || phoneText.length == 10) phoneFlag = true

                    if (digits.length == 3 && phoneFlag) {
                        phoneFlag = false
                        requireView().findViewById<TextInputEditText>(R.id.phoneNumberEt).setText(
                            String.format(
                                "(%s)",
                                digits.substring(0, 3)
                            )
                        )
                        requireView().findViewById<TextInputEditText>(R.id.phoneNumberEt).setSelection(
                            requireView().findViewById<TextInputEditText>(R.id.phoneNumberEt).text!!.length
                        )
                    } else if (digits.length == 6 && phoneFlag) {
                        phoneFlag = false
                        requireView().findViewById<TextInputEditText>(R.id.phoneNumberEt).setText(
                            String.format(
                                "(%s) %s",
                                digits.substring(0, 3),
                                digits.substring(3, 6)
                            )
                        )

                        requireView().findViewById<TextInputEditText>(R.id.phoneNumberEt).setSelection(
                            requireView().findViewById<TextInputEditText>(R.id.phoneNumberEt).text!!.length
                        )
                    } else if (digits.length == 10 && phoneFlag) {
                        phoneFlag = false
                        requireView().findViewById<TextInputEditText>(R.id.phoneNumberEt).setText(
                            String.format(
                                "(%s) %s-%s",
                                digits.substring(0, 3),
                                digits.substring(3, 6),
                                digits.substring(6, 10)
                            )
                        )

                        requireView().findViewById<TextInputEditText>(R.id.phoneNumberEt).setSelection(
                            requireView().findViewById<TextInputEditText>(R.id.phoneNumberEt).text!!.length
                        )
                    }
                }catch (exception : Exception){
                    SendException(mContext, exception, "${javaClass.name}-1079")
                }
            }
        })

    }

    /**
     * Applies isEditable once, at view creation, to every radio, text field, checkbox and the
     * spinner. Next, back and settings stay enabled, so read-only users can still step through the
     * panels.
     */
    private fun updateView() {
        requireView().findViewById<RadioButton>(R.id.doNotOweRb).isEnabled = SharedPreferenceValues.isEditable
        requireView().findViewById<RadioButton>(R.id.iOweRb).isEnabled = SharedPreferenceValues.isEditable
        requireView().findViewById<RadioButton>(R.id.efwCb).isEnabled = SharedPreferenceValues.isEditable
        requireView().findViewById<RadioButton>(R.id.moneyOrderCb).isEnabled = SharedPreferenceValues.isEditable

        requireView().findViewById<TextInputEditText>(R.id.totalTaxEt).isEnabled = SharedPreferenceValues.isEditable
        requireView().findViewById<TextInputEditText>(R.id.paymentMadeEt).isEnabled = SharedPreferenceValues.isEditable
        requireView().findViewById<TextInputEditText>(R.id.balanceDueEt).isEnabled = SharedPreferenceValues.isEditable
        requireView().findViewById<TextInputEditText>(R.id.amountToIrsEt).isEnabled = SharedPreferenceValues.isEditable
        requireView().findViewById<TextInputEditText>(R.id.accountNumberEt).isEnabled = SharedPreferenceValues.isEditable
        requireView().findViewById<TextInputEditText>(R.id.routingNumberEt).isEnabled = SharedPreferenceValues.isEditable
        requireView().findViewById<TextInputEditText>(R.id.phoneNumberEt).isEnabled = SharedPreferenceValues.isEditable
        requireView().findViewById<TextInputEditText>(R.id.paymentDateEt).isEnabled = SharedPreferenceValues.isEditable
        requireView().findViewById<Spinner>(R.id.accountTypeSpinner).isEnabled = SharedPreferenceValues.isEditable
        requireView().findViewById<MaterialCheckBox>(R.id.termsCb).isEnabled = SharedPreferenceValues.isEditable
        requireView().findViewById<MaterialCheckBox>(R.id.efwConsentCb).isEnabled = SharedPreferenceValues.isEditable


    }

    /**
     * Set only when the loaded details carry a nonzero payment to IRS, and read only by the
     * read-only Next path. There, a null value compares unequal to "1" through Kotlin's nullable
     * String.equals and leads to the summary.
     */
    private var irsPaymentOptionId: String? = null
    
    /**
     * Uses requireView, so it must be called while the view exists; both network calls start from
     * code that runs on the view.
     */
    private fun showProgress(){
        requireView().findViewById<RelativeLayout>(R.id.mainProgressLayout).visibility = VISIBLE
    }
    
    /**
     * The view?. call makes this a no-op once the view is gone, so reply handlers can call it
     * without their own check.
     */
    private fun hideProgress(){
        view?.findViewById<RelativeLayout>(R.id.mainProgressLayout)?.visibility = GONE
    }
    
}
