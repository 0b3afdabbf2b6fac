/*
 * Shows a product's fee summary, lets the user opt into paid text and fax alerts and add up to two
 * email addresses, then either saves those choices or moves on to the next screen. When the view
 * is created it sets up the widgets, attaches listeners, and fetches payment details for the
 * return held in SharedPreferenceValues. The fetch response fills in the prices, restores saved
 * alerts and emails, and sets balanceFee. After that, the alert checkboxes move balanceFee and the
 * shown total, and text watchers format the phone and fax input. The Next button validates the
 * input and, depending on SharedPreferenceValues flags, either navigates directly or sends a save
 * request whose success callback opens the credit card screen.
 */
package com.pelmerex.expressextension4868.Controller.Fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.pelmerex.expressextension4868.Coreimport.PaymentDetailsModel
import com.pelmerex.expressextension4868.Interfaceimport.NavigationInterface
import com.pelmerex.expressextension4868.R
import com.pelmerex.expressextension4868.ServiceClassimport.GetPaymentDetailsByReturnId
import com.pelmerex.expressextension4868.ServiceClassimport.SavePaymentDetails
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues
import com.pelmerex.expressextension4868.Utils.Utils
import kotlinx.android.synthetic.main.fragment_sku.*
import java.text.NumberFormat
import java.util.Locale

/**
 * All screen changes go through navigationInterface, and each navigation call is skipped when it
 * is null.
 */
class SkuFragment() : Fragment() {

    /**
     * Falls back to the fragment's current context, which is null while the fragment is not
     * attached.
     */
    private var mContext: Context? = null
        get() = field ?: context
    /**
     * Falls back to the host activity if it implements NavigationInterface; otherwise this is
     * null.
     */
    private var navigationInterface: NavigationInterface? = null
        get() = field ?: activity as? NavigationInterface

    /**
     * Per-alert prices parsed from the fetch response; the checkbox listeners add them to or
     * subtract them from balanceFee.
     */
    private var textFee: Double = 0.0
    private var faxFee: Double = 0.0
    /**
     * Running total shown in totalFeesTv: set from the SKU balance plus any restored alert fees,
     * then moved by the checkbox listeners.
     */
    private var balanceFee: Double = 0.0
    /**
     * Armed when the shown phone text reaches 3, 6 or 10 characters and cleared as soon as a
     * format is applied, so each grouping is inserted once per arming.
     */
    private var phoneFlag: Boolean = false
    private var faxFlag: Boolean = false
    /**
     * SKU id from the fetch response, sent back as selectedSKUId when saving; it stays empty if
     * the response had no productSKU.
     */
    private var selectedSkuId: String = ""

    /**
     * Only this constructor sets mContext and navigationInterface. After the no-arg constructor,
     * as when the system recreates the fragment, they are the fragment's context and host
     * activity.
     */
    constructor(mContext: Context, navigationInterface: NavigationInterface) : this() {
        this.mContext = mContext
        this.navigationInterface = navigationInterface
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sku, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Widgets are set up and listeners attached before the fetch starts, so the response's
        // changes to checkboxes and fields run through those listeners and watchers.
        initialization();
        setOnClickListener();
        getSkuDetails();
    }

    private fun getSkuDetails() {
        // The progress layout stays visible until one of the fetch callbacks hides it.
        showProgress();
        val getPaymentDetailsByReturnId = GetPaymentDetailsByReturnId()
        getPaymentDetailsByReturnId.getPaymentDetailsByReturnId(mContext!!, getRequestModel())
        getPaymentDetailsByReturnId.setOnResultListener(onGetPaymentDetailsByReturnId)
    }

    /**
     * The outer model only wraps an inner one set as paymentDetail, which carries the session
     * credentials and return id; no alert or email data is sent when fetching.
     */
    private fun getRequestModel(): PaymentDetailsModel {
        val model = PaymentDetailsModel()

        val details = PaymentDetailsModel()
        details.AT = SharedPreferenceValues.accessToken
        details.dId = SharedPreferenceValues.dID
        details.uId = SharedPreferenceValues.loggedUid
        details.RID = SharedPreferenceValues.returnRID
        model.paymentDetail = details

        return model
    }

    private fun setOnClickListener() {
        // Fires on user taps and also when the fetch response checks a box. Either way it clears
        // the number field, so a restored number must be set after the box is checked.
        textAlertCb.setOnCheckedChangeListener{ buttonView, isChecked->
            phoneNumberEt.isEnabled = isChecked && SharedPreferenceValues.isEditable
            phoneNumberEt.setText("")
            // The total moves only when the balance is already positive or the retransmit flow is
            // on. Example: balanceFee 10.00 and textFee 2.00; checking gives 12.00 and unchecking
            // returns it to 10.00.
            if (balanceFee > 0 || SharedPreferenceValues.isRetransmitFlow){
                if (isChecked)
                    balanceFee += textFee
                else balanceFee -= textFee
                totalFeesTv.text = NumberFormat.getCurrencyInstance(Locale.US).format(balanceFee)
            }
        }

        // Same handling as the text alert listener, applied to the fax number and faxFee.
        faxAlertCb.setOnCheckedChangeListener{ buttonView, isChecked->
            faxNumberEt.isEnabled = isChecked && SharedPreferenceValues.isEditable
            faxNumberEt.setText("")
            if (balanceFee > 0 || SharedPreferenceValues.isRetransmitFlow){
                if (isChecked)
                    balanceFee += faxFee
                else balanceFee -= faxFee
                totalFeesTv.text = NumberFormat.getCurrencyInstance(Locale.US).format(balanceFee)
            }
        }

        backIcon.setOnClickListener {
            if (navigationInterface != null)
                navigationInterface!!.loadAuditFragment()
        }

        settingsIcon.setOnClickListener {
            if (navigationInterface != null)
                navigationInterface!!.openSettingsActivity()
        }

        nextBtn.setOnClickListener {
            // When editing is off, nothing is validated or saved and the credit card screen opens
            // directly.
            if (SharedPreferenceValues.isEditable){
                if (isInputValid()){
                    // Compares the displayed total with the zero-dollar string resource; in the
                    // retransmit flow a zero total skips saving and goes straight to the IRS
                    // transmit screen.
                    if (totalFeesTv.text.equals(getString(R.string.zero_dollar_))
                        && SharedPreferenceValues.isRetransmitFlow){ //$0.00 retransmit
                        if (navigationInterface != null)
                            navigationInterface!!.loadIRSTransmitFragment(null)
                    } else {
                        savePaymentDetails()
                    }
                }
            } else { //load credit card screen
                if (navigationInterface != null)
                    navigationInterface!!.loadCreditCardFragment(null)
            }
        }
    }



    /**
     * Runs every check instead of stopping at the first problem, so all errors show at once. A
     * checked alert's number must pass the non-empty, phone-format and zero checks in that order,
     * and only the first one that fails sets the error. Email addresses are optional and are
     * checked only when non-empty.
     */
    private fun isInputValid(): Boolean {
        var isValid = true;
        if (faxAlertCb.isChecked) {
            if (!Utils.isValidString(faxNumberEt.text.toString())) {
                Utils.setError(faxNumberInputLayout, "Please enter valid fax number")
                isValid = false //Invalid
            } else if (!Utils.isValidPhone(faxNumberEt.text.toString())) {
                Utils.setError(faxNumberInputLayout, "Please enter valid fax number")
                isValid = false //Invalid
            } else if (Utils.checkForZero(faxNumberEt.text.toString())) {
                Utils.setError(faxNumberInputLayout, "Please enter valid fax number")
                isValid = false //Invalid
            }
        }
        if (textAlertCb.isChecked) {
            if (!Utils.isValidString(phoneNumberEt.text.toString())) {
                Utils.setError(phoneNumberInputLayout, "Please enter valid phone number")
                isValid = false //Invalid
            } else if (!Utils.isValidPhone(phoneNumberEt.text.toString())) {
                Utils.setError(phoneNumberInputLayout, "Please enter valid phone number")
                isValid = false //Invalid
            } else if (Utils.checkForZero(phoneNumberEt.text.toString())) {
                Utils.setError(phoneNumberInputLayout, "Please enter valid phone number")
                isValid = false //Invalid
            }
        }

        if (Utils.isValidString(emailAddress1Et.text.toString())) {
            if (!Utils.isValidEmail(emailAddress1Et.text.toString())) {
                Utils.setError(emailAddress1InputLayout, "Please enter valid email")
                isValid = false //Invalid
            }
        }

        if (Utils.isValidString(emailAddress2Et.text.toString())) {
            if (!Utils.isValidEmail(emailAddress2Et.text.toString())) {
                Utils.setError(emailAddress2InputLayout, "Please enter valid email")
                return false //Invalid
            }
        }

        return isValid
    }

    /**
     * No progress indicator is shown for the save; the result comes back through
     * onSavePaymentDetails.
     */
    private fun savePaymentDetails() {
        val savePaymentDetails = SavePaymentDetails()
        savePaymentDetails.savePaymentDetails(mContext!!, getSaveRequestModel())
        savePaymentDetails.setOnResultListener(onSavePaymentDetails)
    }

    /**
     * Builds a nested request. The outer paymentDetail carries credentials, the return id and
     * selectedSkuId. Its returnNotification carries only the non-empty emails and the numbers
     * whose alert box is checked; all other fields stay unset.
     */
    private fun getSaveRequestModel(): PaymentDetailsModel {

        val model = PaymentDetailsModel()
        val details = PaymentDetailsModel()
        details.uId = SharedPreferenceValues.loggedUid
        details.RID = SharedPreferenceValues.returnRID

        if (Utils.isValidString(emailAddress1Et.text.toString())){
            details.emailAddress1 = emailAddress1Et.text.toString()
        }

        if (Utils.isValidString(emailAddress2Et.text.toString())){
            details.emailAddress2 = emailAddress2Et.text.toString()
        }

        if (textAlertCb.isChecked) {
            details.textPhoneNumber = phoneNumberEt.text.toString()
        }

        if (faxAlertCb.isChecked) {
            details.faxNumber = faxNumberEt.text.toString()
        }

        val paymentDetails = PaymentDetailsModel()
        paymentDetails.AT = SharedPreferenceValues.accessToken
        paymentDetails.RID = SharedPreferenceValues.returnRID
        paymentDetails.dId = SharedPreferenceValues.dID
        paymentDetails.uId = SharedPreferenceValues.loggedUid
        paymentDetails.selectedSKUId = selectedSkuId
        paymentDetails.returnNotification = details

        model.paymentDetail = paymentDetails

        return model
    }

    private fun initialization() {
        val message = "IRS notifications will be automatically sent to the email address on file"+
                "("+SharedPreferenceValues.userName+")."+" "+"You can still add two more email addresses below to receive the same at no additional cost."
        val spannable = SpannableString(message)
        val blueForegroundColorSpan = ForegroundColorSpan(Color.parseColor("#00448B"))
        // The span starts at a fixed offset and ends a fixed distance before the end, so the
        // colored range grows or shrinks with the length of userName.
        spannable.setSpan(
            blueForegroundColorSpan,
            74,
            spannable.length-94,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        emailContentTv.text = spannable

        // Here every field is enabled or disabled by isEditable alone. Later, the checkbox
        // listeners enable a number field only when its box is checked and editing is allowed.
        updateView()
        textWatcher()
    }

    private fun updateView() {
        textAlertCb.isEnabled = SharedPreferenceValues.isEditable
        faxAlertCb.isEnabled = SharedPreferenceValues.isEditable
        phoneNumberEt.isEnabled = SharedPreferenceValues.isEditable
        faxNumberEt.isEnabled = SharedPreferenceValues.isEditable
        emailAddress1Et.isEnabled = SharedPreferenceValues.isEditable
        emailAddress2Et.isEnabled = SharedPreferenceValues.isEditable
    }

    /**
     * Each watcher clears its field's error in beforeTextChanged, so any edit, including
     * programmatic setText calls, removes a message left by isInputValid.
     */
    private fun textWatcher(){
        emailAddress1Et.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                Utils.clearError(emailAddress1InputLayout)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        emailAddress2Et.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                Utils.clearError(emailAddress2InputLayout)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        phoneNumberEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                Utils.clearError(phoneNumberInputLayout)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // The flag is cleared before each setText because setText runs this watcher again, and
            // with the flag off that nested call leaves the text alone.
            override fun afterTextChanged(s: Editable) {
                try {
                    var phoneNumber = StringBuilder(phoneNumberEt.text.toString())
                    var phRaw = phoneNumber.toString()
                    // Removing non-word characters means the parentheses, spaces and hyphen added
                    // by earlier formatting are not counted toward the raw length.
                    phRaw = phRaw.replace("\\W".toRegex(), "")
                    // Formatting is re-armed whenever the shown text is 3, 6 or 10 characters long
                    if (phoneNumber.length == 3 || phoneNumber.length == 6 || phoneNumber.length == 10)
                        phoneFlag = true

                    // Example, typing 5551234567: "555" (length 3) arms the flag and becomes
                    // "(555)". The arm at "(555)1" (length 6) holds until the raw length reaches 6
                    // at "(555)123", which becomes "(555) 123". The arm at "(555) 1234" (length
                    // 10) holds until the raw length reaches 10 at "(555) 1234567", which becomes
                    // "(555) 123-4567".
                    if (phRaw.length == 3 && phoneFlag) {
                        phoneFlag = false
                        phoneNumberEt.setText(String.format("(%s)", phRaw.substring(0, 3) ))
                        phoneNumberEt.setSelection(phoneNumberEt.text!!.length)
                    } else if (phRaw.length == 6 && phoneFlag) {
                        phoneFlag = false
                        phoneNumberEt.setText(String.format("(%s) %s", phRaw.substring(0, 3) , phRaw.substring(3, 6)))
                        phoneNumberEt.setSelection(phoneNumberEt.text!!.length)
                    } else if (phRaw.length == 10 && phoneFlag) {
                        phoneFlag = false
                        phoneNumberEt.setText(String.format("(%s) %s-%s", phRaw.substring(0, 3), phRaw.substring(3, 6), phRaw.substring(6, 10)))
                        phoneNumberEt.setSelection(phoneNumberEt.text!!.length)
                    }

                } catch (e: Exception){
                    // If formatting throws, the error is reported through SendException and the
                    // field keeps the text it had.
                    SendException(mContext, e, javaClass.name+"-602")
                }
            }
        })

        faxNumberEt.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                Utils.clearError(faxNumberInputLayout)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Same arming and formatting as the phone watcher, using faxFlag and the fax field.
            override fun afterTextChanged(s: Editable) {
                try {
                    var faxNumber = StringBuilder(faxNumberEt.text.toString())

                    var faxRaw = faxNumber.toString()
                    faxRaw = faxRaw.replace("\\W".toRegex(), "")
                    // Formatting is re-armed whenever the shown text is 3, 6 or 10 characters long
                    if (faxNumber.length == 3 || faxNumber.length == 6 || faxNumber.length == 10)
                        faxFlag = true

                    if (faxRaw.length == 3 && faxFlag) {
                        faxFlag = false
                        faxNumberEt.setText(String.format("(%s)", faxRaw.substring(0, 3) ))
                        faxNumberEt.setSelection(faxNumberEt.text!!.length)
                    } else if (faxRaw.length == 6 && faxFlag) {
                        faxFlag = false
                        faxNumberEt.setText(String.format("(%s) %s", faxRaw.substring(0, 3) , faxRaw.substring(3, 6)))
                        faxNumberEt.setSelection(faxNumberEt.text!!.length)
                    } else if (faxRaw.length == 10 && faxFlag) {
                        faxFlag = false
                        faxNumberEt.setText(String.format("(%s) %s-%s", faxRaw.substring(0, 3), faxRaw.substring(3, 6), faxRaw.substring(6, 10)))
                        faxNumberEt.setSelection(faxNumberEt.text!!.length)
                    }

                } catch (e: Exception){
                    SendException(mContext, e, javaClass.name+"-664")
                }
            }
        })
    }

    //region OnGetPaymentDetailsByReturnId
    private val onGetPaymentDetailsByReturnId =
        object : GetPaymentDetailsByReturnId.OnGetPaymentDetailsByReturnId {
            override fun onResultSuccess(paymentDetailsModel: PaymentDetailsModel?) {
                // Returns early when the view is gone, because the synthetic view properties look
                // up widgets in the fragment's view.
                if (view == null) return
                hideProgress();

                if (paymentDetailsModel != null) {
                    if (Utils.validateString(paymentDetailsModel.os)
                            .equals(
                                "Success",
                                ignoreCase = true
                            )
                    ) {
                        // The prices are shown before any saved state is restored, so the restore
                        // step below can add them.
                        textFee = paymentDetailsModel.textAlertPrice!!.toDouble()
                        faxFee = paymentDetailsModel.faxAlertPrice!!.toDouble()
                        textFeeTv.text = NumberFormat.getCurrencyInstance(Locale.US).format(textFee)
                        faxFeeTv.text = NumberFormat.getCurrencyInstance(Locale.US).format(faxFee)
                        var restoredAlertFees = 0.0
                        val returnNotification = paymentDetailsModel.returnNotification

                        // Saved alerts and emails are restored only outside the retransmit flow.
                        // Setting isChecked runs the checkbox listener, which clears the field and
                        // may change balanceFee, so each number is set after its box is checked
                        // and the restored fees are counted separately.
                        if (!SharedPreferenceValues.isRetransmitFlow && returnNotification != null){

                            if (Utils.isValidString(returnNotification.textPhoneNumber)) {
                                restoredAlertFees += textFee
                                textAlertCb.isChecked = true
                                phoneNumberEt.setText(Utils.validateString(returnNotification.textPhoneNumber))
                            }

                            if (Utils.isValidString(returnNotification.faxNumber)) {
                                restoredAlertFees += faxFee
                                faxAlertCb.isChecked = true
                                faxNumberEt.setText(Utils.validateString(returnNotification.faxNumber))
                            }

                            emailAddress1Et.setText(Utils.validateString(returnNotification.emailAddress1))
                            emailAddress2Et.setText(Utils.validateString(returnNotification.emailAddress2))
                        }

                        val productSku = paymentDetailsModel.productSKU
                        if (productSku != null){
                            selectedSkuId = productSku.SKUId!!
                            titleTv.text = Utils.validateString(productSku.SKU_Name)
                            ourFeesTv.text = NumberFormat.getCurrencyInstance(Locale.US).format(productSku.price!!.toDouble())
                            discountFeeTv.text = NumberFormat.getCurrencyInstance(Locale.US).format(productSku.discountAmount!!.toDouble())
                            discountLayout.visibility = if (productSku.discountAmount!!.toDouble() > 0.0) View.VISIBLE else View.GONE
                            // Replaces whatever the listeners added to balanceFee during the
                            // restore. Example: balanceAmount 10.00 with a restored text alert at
                            // 2.00 and a fax alert at 3.00 gives 15.00.
                            balanceFee = productSku.balanceAmount!!.toDouble() + restoredAlertFees
                            totalFeesTv.text = NumberFormat.getCurrencyInstance(Locale.US).format(balanceFee)
                        }

                    } else if (Utils.validateString(paymentDetailsModel.os)
                            .equals("Failure", ignoreCase = true)
                    ) {
                        // A Failure whose message is the invalid-token text logs the user out. Any
                        // other Failure shows a generic error, and a status that is neither
                        // Success nor Failure shows nothing.
                        if (Utils.validateString(paymentDetailsModel.em)
                                .equals("Access Token is invalid", ignoreCase = true)
                        ) {
                            Utils.logOut(mContext)
                            Toast.makeText(mContext, "Your session is expired", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    // A null response model gets the same generic error as a failed status.
                    Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
                }
            }

            //Error Response
            override fun onResultFail(resultCode: Int, errorMessage: String?) {
                if (view == null) return
                hideProgress();
                Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT)
                    .show()
                // The error message is reported after the user has been told about the failure.
                SendException(mContext, errorMessage, javaClass.name+"-286")
            }
        }
    //endregion

    //region OnSavePaymentDetails
    private val onSavePaymentDetails =
        object : SavePaymentDetails.OnSavePaymentDetails {
            override fun onResultSuccess(paymentDetailsModel: PaymentDetailsModel?) {

                // On Success the next step is the credit card screen. Failure handling is the same
                // as in the fetch callback: an expired token logs the user out, and anything else
                // shows a generic error.
                if (paymentDetailsModel != null) {
                    if (Utils.validateString(paymentDetailsModel.os)
                            .equals(
                                "Success",
                                ignoreCase = true
                            )
                    ) {
                        // A saved payment leaves the retransmit flow. From then on, alert toggles
                        // change the total only when balanceFee is above zero.
                        SharedPreferenceValues.saveRetransmitFlow(false)
                        if (navigationInterface != null)
                            navigationInterface!!.loadCreditCardFragment(null)
                    } else if (Utils.validateString(paymentDetailsModel.os)
                            .equals("Failure", ignoreCase = true)
                    ) {
                        if (Utils.validateString(paymentDetailsModel.em)
                                .equals("Access Token is invalid", ignoreCase = true)
                        ) {
                            Utils.logOut(mContext)
                            Toast.makeText(mContext, "Your session is expired", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
                }
            }

            // Hides the progress layout, shows a generic error and reports errorMessage, skipping
            // all of this if the view is gone.
            override fun onResultFail(resultCode: Int, errorMessage: String?) {
                if (view == null) return
                hideProgress();
                Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT)
                    .show()
                SendException(mContext, errorMessage, javaClass.name+"-400")
            }
        }
    //endregion

    
    private fun showProgress() {
        // Shown by getSkuDetails and hidden by both fetch callbacks and by the save failure
        // callback.
        mainProgressLayout.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        mainProgressLayout.visibility = View.GONE;
    }
}
