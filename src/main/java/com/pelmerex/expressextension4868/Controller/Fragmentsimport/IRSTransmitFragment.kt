/*
 * Shows the summary screen that comes before transmitting the extension. It fills sections for the
 * taxpayer, the IRS payment, the signature PINs, the service fees and the card on file, then sends
 * the card charge and transmit request. Four web requests run one after another through callback
 * objects held as properties. A shared progress view is shown at the start of that chain and
 * hidden at its end. Every request body is built from the SharedPreferenceValues session, and the
 * transmit body also takes the constructor's card model. Five tappable headers switch which
 * section is visible, and the edit icons hand navigation back to the host through
 * NavigationInterface.
 */
package com.pelmerex.expressextension4868.Controller.Fragmentsimport

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import android.widget.Toast.LENGTH_LONG
import android.widget.Toast.LENGTH_SHORT

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.pelmerex.expressextension4868.Coreimport.CreditCardModel
import com.pelmerex.expressextension4868.Coreimport.IRSPaymentDetailModel
import com.pelmerex.expressextension4868.Coreimport.PaymentDetailsModel
import com.pelmerex.expressextension4868.Coreimport.PersonalDetailsModel
import com.pelmerex.expressextension4868.Interfaceimport.IRSPaymentInterface
import com.pelmerex.expressextension4868.Interfaceimport.NavigationInterface
import com.pelmerex.expressextension4868.Interfaceimport.OnFinished
import com.pelmerex.expressextension4868.R
import com.pelmerex.expressextension4868.Repositoryimport.DatabaseHandler
import com.pelmerex.expressextension4868.ServiceClassimport.GetIRSPaymentDetailById
import com.pelmerex.expressextension4868.ServiceClassimport.GetPINDetails
import com.pelmerex.expressextension4868.ServiceClassimport.GetPaymentDetailsByReturnId
import com.pelmerex.expressextension4868.ServiceClassimport.GetPersonalDetailsById
import com.pelmerex.expressextension4868.ServiceClassimport.ProcessCreditCardAndTransmitReturn
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues
import com.pelmerex.expressextension4868.Utils.Utils

import java.text.NumberFormat
import java.util.ArrayList
import java.util.Locale

/**
 * A Fragment with two constructors: the framework uses the empty one, and callers in code pass a
 * context, the card model and a navigator. Most view lookups go through the view property with !!,
 * so they need onViewCreated to have run and the view not yet to be destroyed.
 */
class IRSTransmitFragment : Fragment {
    /**
     * When no context came through the constructor, as on the framework's re-creation path, this
     * falls back to the fragment's own context. That is null before attach and after detach, and
     * the many mContext!! reads need it set.
     */
    private var mContext: Context? = null
        get() = field ?: context
    /**
     * The card entered on an earlier screen. setData shows it, the billing and back icons hand it
     * back, and the non-retransmit request copies its fields. When it is null, the transmit button
     * acts only in the retransmit flow.
     */
    private var creditCardModel: CreditCardModel? = null
    /**
     * When no navigator was passed, the host activity serves as one if it implements
     * NavigationInterface. Otherwise the as? cast gives null and every navigation click does
     * nothing.
     */
    private var navigationInterface: NavigationInterface? = null
        get() = field ?: activity as? NavigationInterface
    /**
     * Card icons are picked by the card model's cardType parsed as an Int: "0" picks the first
     * drawable and "3" the fourth. A value outside 0 to 3 has no entry.
     */
    private val imageArray = arrayOf<Int>(R.drawable.cards_large_visa, R.drawable.cards_large_master_card, R.drawable.cards_large_discover, R.drawable.cards_large_amex)
    /**
     * Written by the summary step and read by the IRS payment step to choose which Form 4868 due
     * date to show. The payment request starts only from the summary callback, so the write always
     * comes first. A failed or non-Success summary reply leaves the previous value, which is false
     * on a fresh fragment.
     */
    private var isOutOfCountry = false

    /**
     * Receives the outcome of the IRS payment step. The PIN step runs only for electronic
     * withdrawal. Either way the SKU step runs next, so the chain always reaches onSkuDetailsLoaded
     * while the view exists.
     */
    private val paymentInterface = object : IRSPaymentInterface {
        // noBalanceDue swaps the no-balance card and the balance layout so that exactly one of
        // them is visible. Example: a reply with balance option "1" and payment option "1" arrives
        // here as (false, true), which shows the balance layout and starts the PIN request.
        override fun getPaymentStatus(noBalanceDue: Boolean, needPINDetails: Boolean) {
            if (view == null) return
            if (noBalanceDue) {
                view?.findViewById<CardView>(R.id.noBalanceDueCard)!!.visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(R.id.balanceDueLayout)!!.visibility = View.GONE
            } else {
                view?.findViewById<CardView>(R.id.noBalanceDueCard)!!.visibility = View.GONE
                view?.findViewById<LinearLayout>(R.id.balanceDueLayout)!!.visibility = View.VISIBLE
            }

            if (needPINDetails) {
                getPINDetails(onPINDetailsLoaded)
            } else {
                // The PIN section is hidden only here. When needPINDetails is true, the section
                // keeps its layout visibility until onPINDetailsLoaded makes it visible.
                view?.findViewById<LinearLayout>(R.id.completePINLayout)!!.visibility = View.GONE
                getSkuDetails(onSkuDetailsLoaded)
            }
        }
    }

    /**
     * getPINDetails calls this from both of its result handlers, whatever the reply held, so the
     * SKU step follows the PIN step. This object and the other callback properties refer to
     * properties declared below them. That works because each reference is read when the callback
     * runs, after construction has set every property.
     */
    private val onPINDetailsLoaded = object : OnFinished {
        override fun onFinished(status: String) {
            if (view == null) return
            view?.findViewById<LinearLayout>(R.id.completePINLayout)!!.visibility = View.VISIBLE
            getSkuDetails(onSkuDetailsLoaded)
        }
    }

    /**
     * The last link of the load chain. It does not check view because hideProgress uses ?. and
     * does nothing when the view is gone.
     */
    private val onSkuDetailsLoaded = object : OnFinished {
        override fun onFinished(status: String) {
            hideProgress()
        }
    }

    /**
     * Both result handlers of getSummaryDetails call this, so the IRS payment request runs even
     * when the summary request failed or returned Failure.
     */
    private val onPersonalDetailsLoaded = object : OnFinished {
        override fun onFinished(status: String) {
            getIRSPaymentDetail(paymentInterface)
        }
    }

    /**
     * Needed by the framework to re-create the fragment. On that path creditCardModel stays null,
     * and mContext and navigationInterface come from the hosting activity.
     */
    constructor() : super()

    /**
     * Chains to the empty constructor, so the framework can still re-create the fragment. The
     * three values are kept only in fields and are not put into the fragment's arguments.
     */
    constructor(mContext: Context, creditCardModel: CreditCardModel?, navigationInterface: NavigationInterface) : this() {
        this.mContext = mContext
        this.creditCardModel = creditCardModel
        this.navigationInterface = navigationInterface
    }

    /**
     * setOnClickListener and setData read view, which is already set when onViewCreated runs. Both
     * finish before any request is sent.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListener()
        setData()
        // Loading runs as a chain. The summary call ends in onPersonalDetailsLoaded, which loads the IRS
        // payment. That ends in paymentInterface, which may load the PIN details and then the SKU
        // details. onSkuDetailsLoaded hides the progress view. Every success and failure path calls
        // its next step, so the spinner shown in getSummaryDetails is hidden only after the last
        // step. A reply that arrives after the view is gone ends the chain.
        getSummaryDetails(onPersonalDetailsLoaded)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_irs_transmit, container, false)
    }

    /**
     * Shows the progress view, then sends the personal details request built by getRequestModel.
     * Only onSkuDetailsLoaded, at the end of the chain, or a transmit result hides the progress
     * view.
     */
    private fun getSummaryDetails(onFinished: OnFinished?) {
        showProgress()
        val getPersonalDetailsById = GetPersonalDetailsById()
        getPersonalDetailsById.getPersonalDetailsById(mContext!!, getRequestModel())
        getPersonalDetailsById.setOnResultListener(object : GetPersonalDetailsById.OnGetPersonalDetailsById {
            override fun onResultSuccess(personalDetailsModel: PersonalDetailsModel?) {
                if (view == null) return
                if (personalDetailsModel != null) {
                    // OS is compared ignoring case. "SUCCESS" or "success" fills the screen and
                    // "Failure" shows a message. Any other value shows nothing but still reaches
                    // onFinished.
                    if (Utils.validateString(personalDetailsModel.OS).equals("Success", true)) {
                        // The middle initial gets its own space-separated slot only when it is
                        // present. First "A", initial "B" and last "C" give "A B C"; with no
                        // initial they give "A C".
                        var name = if (Utils.isValidString(personalDetailsModel.TPMiddleInitial)) {
                            Utils.validateString(personalDetailsModel.TPFirstName) + " " +
                                    Utils.validateString(personalDetailsModel.TPMiddleInitial) + " " +
                                    Utils.validateString(personalDetailsModel.TPLastName)
                        } else {
                            Utils.validateString(personalDetailsModel.TPFirstName) + " " +
                                    Utils.validateString(personalDetailsModel.TPLastName)
                        }
                        view?.findViewById<TextView>(R.id.businessNameTv)!!.text = name
                        view?.findViewById<TextView>(R.id.ssnTv)!!.text = Utils.validateString(personalDetailsModel.TPSSN)
                        // personalInfoType "2" shows the spouse rows and fills them with the same
                        // name rule as the taxpayer. Any other value, including null, hides them.
                        if (Utils.validateString(personalDetailsModel.personalInfoType).equals("2", true)) {
                            view?.findViewById<TextView>(R.id.spouseNameTv)!!.visibility = View.VISIBLE
                            view?.findViewById<TextView>(R.id.spouseSsnTv)!!.visibility = View.VISIBLE
                            name = if (Utils.isValidString(personalDetailsModel.SPMiddleInitial)) {
                                Utils.validateString(personalDetailsModel.SPFirstName) + " " +
                                        Utils.validateString(personalDetailsModel.SPMiddleInitial) + " " +
                                        Utils.validateString(personalDetailsModel.SPLastName)
                            } else {
                                Utils.validateString(personalDetailsModel.SPFirstName) + " " +
                                        Utils.validateString(personalDetailsModel.SPLastName)
                            }
                            view?.findViewById<TextView>(R.id.spouseNameTv)!!.text = name
                            view?.findViewById<TextView>(R.id.spouseSsnTv)!!.text = Utils.validateString(personalDetailsModel.SPSSN)
                        } else {
                            view?.findViewById<TextView>(R.id.spouseNameTv)!!.visibility = View.GONE
                            view?.findViewById<TextView>(R.id.spouseSsnTv)!!.visibility = View.GONE
                        }
                        // The ", " separators are added whatever address2 and state contain, so
                        // the two lines always keep the same shape.
                        var addressLine1 = Utils.validateString(personalDetailsModel.address1) + ", " +
                                Utils.validateString(personalDetailsModel.address2)
                        var addressLine2 = Utils.validateString(personalDetailsModel.city) + ", " +
                                Utils.validateString(personalDetailsModel.state) + " " + Utils.validateString(personalDetailsModel.zip)
                        view?.findViewById<TextView>(R.id.addressLine1)!!.text = addressLine1
                        view?.findViewById<TextView>(R.id.addressLine2)!!.text = addressLine2

                        // Copies the address into the local database as a positional list of eight
                        // entries: address1, address2, city, stateId, state, countryId, zip, then
                        // "true" or "false" for a foreign address. Reordering the adds changes
                        // what each position holds. The !! reads need address1, city, stateId,
                        // state, countryId and zip to be non-null. A null one throws before
                        // onFinished is reached, so the later steps do not run.
                        val databaseHandler = DatabaseHandler(mContext!!)
                        val userValues = ArrayList<String>()
                        userValues.add(personalDetailsModel.address1!!)
                        // A missing address2, or a literal "null" string in any case, is stored as
                        // an empty string.
                        if (personalDetailsModel.address2.equals("null", true)) {
                            userValues.add("")
                        } else {
                            userValues.add(personalDetailsModel.address2 ?: "")
                        }
                        userValues.add(personalDetailsModel.city!!)
                        userValues.add(personalDetailsModel.stateId!!)
                        userValues.add(personalDetailsModel.state!!)
                        userValues.add(personalDetailsModel.countryId!!)
                        userValues.add(personalDetailsModel.zip!!)
                        // Any casing of "true" stores "true". Null, "false" or any other value
                        // stores "false".
                        if (personalDetailsModel.isForeignAddress.equals("true", true)) {
                            userValues.add("true")
                        } else {
                            userValues.add("false")
                        }
                        databaseHandler.InsertUserValues(userValues)

                        // Both flags print YES for "true" in any casing, and NO for anything else,
                        // including null.
                        view?.findViewById<TextView>(R.id.usCitizenTv)!!.text =
                                if (Utils.validateString(personalDetailsModel.isOutOfCountry).equals("true", true)) "YES" else "NO"
                        view?.findViewById<TextView>(R.id.withHoldingTv)!!.text =
                                if (Utils.validateString(personalDetailsModel.isNoIncomeTaxWithHolding).equals("true", true)) "YES" else "NO"
                        // The payment step runs only after this callback calls onFinished, so it
                        // reads the value from this reply.
                        isOutOfCountry = Utils.validateString(personalDetailsModel.isOutOfCountry).equals("true", true)

                    } else if (Utils.validateString(personalDetailsModel.OS).equals("Failure", true)) {
                        // Any casing of the token message logs the user out and shows a short
                        // toast. Other Failure replies show the server's EM text, or the generic
                        // error string when EM is blank.
                        if (Utils.validateString(personalDetailsModel.EM).equals("Access Token is invalid", true)) {
                            Utils.logOut(mContext)
                            Toast.makeText(mContext, "Your account", LENGTH_SHORT).show()
                        } else {
                            var toastMessage = if (Utils.isValidString(personalDetailsModel.EM)) {
                                personalDetailsModel.EM
                            } else {
                                getString(R.string.error_message)
                            }
                            Toast.makeText(mContext, toastMessage, LENGTH_LONG).show()
                        }
                    }
                } else {
                    // A null reply body shows the generic error, but the chain still continues to
                    // the payment request.
                    Toast.makeText(mContext, getString(R.string.error_message), LENGTH_SHORT).show()
                }
                if (onFinished != null)
                    onFinished.onFinished("true")
            }

            // A transport failure also continues the chain before reporting. Inside this object
            // expression, javaClass is the anonymous listener's class, not the fragment's, so the
            // tag passed to SendException carries that class name.
            override fun onResultFail(resultCode: Int, errorMessage: String?) {
                if (onFinished != null)
                    onFinished.onFinished("true")
                SendException(mContext, errorMessage, javaClass.name + "-323")
            }

        })
    }

    /**
     * Nests AT, DId, UId and PDId under personalDetail; the outer model carries nothing else. Each
     * call reads SharedPreferenceValues again, so values changed after the fragment opened are
     * picked up.
     */
    private fun getRequestModel(): PersonalDetailsModel {
        var requestModel = PersonalDetailsModel()
        var personalDetailsModelRequest = PersonalDetailsModel()

        personalDetailsModelRequest.AT = SharedPreferenceValues.getAccessToken()
        personalDetailsModelRequest.DId = SharedPreferenceValues.getDID()
        personalDetailsModelRequest.UId = SharedPreferenceValues.getLoggedUid()
        personalDetailsModelRequest.PDId = SharedPreferenceValues.getPD()

        requestModel.personalDetail = personalDetailsModelRequest

        return requestModel
    }

    /**
     * Runs the payment request and reduces every outcome to the two flags passed to
     * paymentInterface. Only a Success reply with balance option "1" sets noBalanceDue false, and
     * only that case with payment option "1" also sets needPINDetails true. Every other path,
     * including a transport failure, reports (true, false). A success reply that finds the view
     * gone reports nothing.
     */
    private fun getIRSPaymentDetail(onFinished: IRSPaymentInterface?) {
        val getIRSPaymentDetailById = GetIRSPaymentDetailById()
        getIRSPaymentDetailById.getIRSPaymentDetailById(mContext!!, getIRSPaymentRequestModel())
        getIRSPaymentDetailById.setOnResultListener(object : GetIRSPaymentDetailById.OnGetIRSPaymentDetailById {
            override fun onResultSuccess(irsPaymentDetailModel: IRSPaymentDetailModel?) {
                if (view == null) return
                var noBalanceDue = false
                var needPINDetails = false
                if (irsPaymentDetailModel != null) {
                    if (Utils.validateString(irsPaymentDetailModel.OS).equals("Success", true)) {
                        // The due dates are written only when a tax year is present. The extended
                        // date is written only when the stored value is valid; otherwise that view
                        // keeps its earlier text.
                        if (Utils.isValidString(irsPaymentDetailModel.TY)) {
                            view?.findViewById<TextView>(R.id.taxYearTv)!!.text = irsPaymentDetailModel.TY
                            // isOutOfCountry picks the NUS due date from preferences instead of
                            // the regular one. Both branches read the same extension date.
                            if (isOutOfCountry) {
                                view?.findViewById<TextView>(R.id.taxDueDateTv)!!.text = SharedPreferenceValues.getForm4868NUSDueDate()
                                val extensionDate = SharedPreferenceValues.getForm4868ExtDueDate()
                                if (Utils.isValidString(extensionDate)) {
                                    view?.findViewById<TextView>(R.id.extendedDueDateTv)!!.text = extensionDate
                                }
                            } else {
                                view?.findViewById<TextView>(R.id.taxDueDateTv)!!.text = SharedPreferenceValues.getForm4868DueDate()
                                val extensionDate = SharedPreferenceValues.getForm4868ExtDueDate()
                                if (Utils.isValidString(extensionDate)) {
                                    view?.findViewById<TextView>(R.id.extendedDueDateTv)!!.text = extensionDate
                                }
                            }
                        }
                        // PBALOPTION "0", or any value other than "1" including null, counts as no
                        // balance due.
                        if (Utils.validateString(irsPaymentDetailModel.PBALOPTION).equals("0", true)) {
                            noBalanceDue = true
                        } else if (Utils.validateString(irsPaymentDetailModel.PBALOPTION).equals("1", true)) {
                            // Each amount is formatted and shown only when present. A blank amount
                            // leaves its view's earlier text.
                            if (Utils.isValidString(irsPaymentDetailModel.PBALDUE)) {
                                view?.findViewById<TextView>(R.id.taxLiabilityTv)!!.text = Utils.amountFormatWithCommaDollar(irsPaymentDetailModel.PBALDUE!!)
                            }
                            if (Utils.isValidString(irsPaymentDetailModel.PPAYMENTTOIRS)) {
                                view?.findViewById<TextView>(R.id.amountToIrsTv)!!.text = Utils.amountFormatWithCommaDollar(irsPaymentDetailModel.PPAYMENTTOIRS!!)
                            }
                            // Payment option "0" and "1" each set the label. Any other value sets
                            // neither and asks for no PIN, so the reply becomes (false, false).
                            if (Utils.validateString(irsPaymentDetailModel.IRSPaymentOptionId).equals("0", true)) {
                                view?.findViewById<TextView>(R.id.irsPaymentOptionTv)!!.text = getString(R.string.check_or_money_order)
                            } else if (Utils.validateString(irsPaymentDetailModel.IRSPaymentOptionId).equals("1", true)) {
                                view?.findViewById<TextView>(R.id.irsPaymentOptionTv)!!.text = getString(R.string.e_f_w)
                                needPINDetails = true
                            }
                        } else {
                            noBalanceDue = true
                        }
                    } else {
                        // Any non-Success reply forces the no-balance view. Only a Failure
                        // carrying the token message, in any casing, logs the user out.
                        if (Utils.validateString(irsPaymentDetailModel.OS).equals("Failure", true)) {
                            if (Utils.validateString(irsPaymentDetailModel.EM).equals("Access Token is Invalid", true)) {
                                Toast.makeText(mContext, "Your session is expired", LENGTH_SHORT).show()
                                Utils.logOut(mContext)
                            }
                        }
                        noBalanceDue = true
                    }
                } else {
                    // A null reply counts as no balance due, so the chain still reaches the SKU
                    // step.
                    Toast.makeText(mContext, getString(R.string.error_message), LENGTH_SHORT).show()
                    noBalanceDue = true
                }
                if (onFinished != null)
                    onFinished.getPaymentStatus(noBalanceDue, needPINDetails)
            }

            // Reports (true, false) before logging, so the screen moves straight on to the SKU
            // step without the PIN step.
            override fun onResultFail(resultCode: Int, errorMessage: String?) {
                if (onFinished != null)
                    onFinished.getPaymentStatus(true, false)
                SendException(mContext, errorMessage, javaClass.name + "-447")
            }

        })
    }

    /**
     * Nests AT, UId, DId and RID from SharedPreferenceValues under IRSPayment, in the same shape
     * as getPINRequestModel builds.
     */
    private fun getIRSPaymentRequestModel(): IRSPaymentDetailModel {
        val irsPaymentDetailModelRequest = IRSPaymentDetailModel()
        val irsPaymentDetailModel = IRSPaymentDetailModel()

        irsPaymentDetailModel.AT = SharedPreferenceValues.getAccessToken()
        irsPaymentDetailModel.UId = SharedPreferenceValues.getLoggedUid()
        irsPaymentDetailModel.DId = SharedPreferenceValues.getDID()
        irsPaymentDetailModel.RID = SharedPreferenceValues.getReturnRID()

        irsPaymentDetailModelRequest.IRSPayment = irsPaymentDetailModel

        return irsPaymentDetailModelRequest
    }

    /**
     * Reached only when the payment reply asked for electronic withdrawal. Both handlers call
     * onFinished, and that callback shows the PIN section and starts the SKU request.
     */
    private fun getPINDetails(onFinished: OnFinished?) {
        var getPINDetails = GetPINDetails()
        getPINDetails.getPINDetails(mContext!!, getPINRequestModel())
        getPINDetails.setOnResultListener(object : GetPINDetails.OnGetPINDetails {
            override fun onResultSuccess(irsPaymentDetailModel: IRSPaymentDetailModel?) {
                if (view == null) return
                if (irsPaymentDetailModel != null) {
                    if (Utils.validateString(irsPaymentDetailModel.OS).equals("Success", true)) {
                        // Only NumberFormatException is caught. If a prior-year AGI is not a
                        // number, the block stops at that parse. Views written before it keep
                        // their new text, later ones keep their old text, and onFinished still
                        // runs. A null in a !! read throws a different exception, which this catch
                        // does not handle.
                        try {
                            view?.findViewById<TextView>(R.id.tpPinTv)!!.text = Utils.validateString(irsPaymentDetailModel.TPSignaturePIN)
                            view?.findViewById<TextView>(R.id.tpDobTv)!!.text = Utils.getValidDate(irsPaymentDetailModel.taxPayerDOBStr!!)
                            view?.findViewById<TextView>(R.id.tpSignDateTv)!!.text = Utils.getValidCurrentDate(irsPaymentDetailModel.TPSignatureDateStr!!)
                            // The electronic PIN row shows the first case that applies. A
                            // prior-year AGI above zero is shown as US currency, so "1234.5" gives
                            // "$1,234.50". Otherwise the prior-year PIN is shown, and failing that
                            // the current PIN. A zero or negative AGI falls through to the PINs,
                            // and if nothing applies the row keeps its earlier text.
                            var tpPyagi = irsPaymentDetailModel.TPPYAGI!!.toDouble()
                            if (tpPyagi > 0) {
                                view?.findViewById<TextView>(R.id.tpElectronicPinTv)!!.text = NumberFormat.getCurrencyInstance(Locale.US).format(tpPyagi)
                            } else if (Utils.isValidString(irsPaymentDetailModel.TPPYElectronicFilingPIN)) {
                                view?.findViewById<TextView>(R.id.tpElectronicPinTv)!!.text = irsPaymentDetailModel.TPPYElectronicFilingPIN
                            } else if (Utils.isValidString(irsPaymentDetailModel.TPElectronicFilingPIN)) {
                                view?.findViewById<TextView>(R.id.tpElectronicPinTv)!!.text = irsPaymentDetailModel.TPElectronicFilingPIN
                            }
                            // The spouse layout is visible only when there is a spouse signature
                            // PIN. The spouse fields below are filled either way, so their !!
                            // reads need values even when the layout is hidden.
                            view?.findViewById<LinearLayout>(R.id.spousePinDetailsLayout)!!.visibility = if (Utils.isValidString(irsPaymentDetailModel.SPSignaturePIN)) View.VISIBLE else View.GONE
                            view?.findViewById<TextView>(R.id.spPinTv)!!.text = Utils.validateString(irsPaymentDetailModel.SPSignaturePIN)
                            view?.findViewById<TextView>(R.id.spDobTv)!!.text = Utils.getValidDate(irsPaymentDetailModel.spouseDOBStr!!)
                            view?.findViewById<TextView>(R.id.spSignDateTv)!!.text = Utils.getValidCurrentDate(irsPaymentDetailModel.SPSignatureDateStr!!)
                            var spPyagi = irsPaymentDetailModel.SPPYAGI!!.toDouble()
                            if (spPyagi > 0) {
                                view?.findViewById<TextView>(R.id.spElectronicPinTv)!!.text = NumberFormat.getCurrencyInstance(Locale.US).format(spPyagi)
                            } else if (Utils.isValidString(irsPaymentDetailModel.SPPYElectronicFilingPIN)) {
                                view?.findViewById<TextView>(R.id.spElectronicPinTv)!!.text = irsPaymentDetailModel.SPPYElectronicFilingPIN
                            } else if (Utils.isValidString(irsPaymentDetailModel.SPElectronicFilingPIN)) {
                                view?.findViewById<TextView>(R.id.spElectronicPinTv)!!.text = irsPaymentDetailModel.SPElectronicFilingPIN
                            }
                            // A blank row gets the zero_dollar_ string. The label is then chosen
                            // from the displayed text: text containing "$" is an amount and gets
                            // py_agi, otherwise it gets py_pin. Whether the fallback gets the AGI
                            // label depends on whether zero_dollar_ contains a dollar sign.
                            if (!Utils.isValidString(view?.findViewById<TextView>(R.id.tpElectronicPinTv)!!.text.toString())) {
                                view?.findViewById<TextView>(R.id.tpElectronicPinTv)!!.text = getString(R.string.zero_dollar_)
                            }
                            if (Utils.validateString(view?.findViewById<TextView>(R.id.tpElectronicPinTv)!!.text.toString()).contains(Regex("\\$"))) {
                                view?.findViewById<TextView>(R.id.tpPinLbl)!!.text = getString(R.string.py_agi)
                            } else {
                                view?.findViewById<TextView>(R.id.tpPinLbl)!!.text = getString(R.string.py_pin)
                            }
                            // The spouse row follows the same blank fallback and the same label
                            // rule as the taxpayer row above.
                            if (!Utils.isValidString(view?.findViewById<TextView>(R.id.spElectronicPinTv)!!.text.toString())) {
                                view?.findViewById<TextView>(R.id.spElectronicPinTv)!!.text = getString(R.string.zero_dollar_)
                            }
                            if (Utils.validateString(view?.findViewById<TextView>(R.id.spElectronicPinTv)!!.text.toString()).contains(Regex("\\$"))) {
                                view?.findViewById<TextView>(R.id.spPinLbl)!!.text = getString(R.string.py_agi)
                            } else {
                                view?.findViewById<TextView>(R.id.spPinLbl)!!.text = getString(R.string.py_pin)
                            }
                        } catch (e: NumberFormatException) {
                            SendException(mContext,e, javaClass.name + "-535")
                        }
                    } else if (Utils.validateString(irsPaymentDetailModel.OS).equals("Failure", true)) {
                        if (Utils.validateString(irsPaymentDetailModel.EM).equals("Access Token is invalid", true)) {
                            Utils.logOut(mContext)
                            Toast.makeText(mContext, "Your session is expired", LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(mContext, getString(R.string.error_message), LENGTH_SHORT).show()
                        }
                    }
                } else {
                    Toast.makeText(mContext, getString(R.string.error_message), LENGTH_SHORT).show()
                }
                if (onFinished != null)
                    onFinished.onFinished("true")
            }

            // A transport failure still continues to the SKU step, so the progress view is hidden
            // in the end.
            override fun onResultFail(resultCode: Int, errorMessage: String?) {
                if (onFinished != null)
                    onFinished.onFinished("true")
                SendException(mContext, errorMessage, javaClass.name + "-567")
            }

        })
    }

    /**
     * Reads SharedPreferenceValues again on each call, so the PIN request carries the same ids as
     * the payment request sent just before it.
     */
    private fun getPINRequestModel(): IRSPaymentDetailModel {
        val irsPaymentDetailModelRequest = IRSPaymentDetailModel()
        val irsPaymentDetailModel = IRSPaymentDetailModel()

        irsPaymentDetailModel.AT = SharedPreferenceValues.getAccessToken()
        irsPaymentDetailModel.UId = SharedPreferenceValues.getLoggedUid()
        irsPaymentDetailModel.DId = SharedPreferenceValues.getDID()
        irsPaymentDetailModel.RID = SharedPreferenceValues.getReturnRID()

        irsPaymentDetailModelRequest.IRSPayment = irsPaymentDetailModel

        return irsPaymentDetailModelRequest
    }

    /**
     * Runs from onViewCreated before any request. The card section is filled only for a card
     * number longer than four characters: "1234567890123456" shows "3456". The name and the icon
     * are set only in that branch.
     */
    private fun setData() {
        if (creditCardModel != null) {
            if (Utils.validateString(creditCardModel!!.cardNumber).length > 4) {
                var length = Utils.validateString(creditCardModel!!.cardNumber).length
                view?.findViewById<TextView>(R.id.cardNumberTv)!!.text =
                        Utils.validateString(creditCardModel!!.cardNumber).substring(length - 4)
                view?.findViewById<TextView>(R.id.nameOnCardTv)!!.text = Utils.validateString(creditCardModel!!.cardHolderFirstName)
                // cardType must be non-null and parse as an Int within the range of imageArray.
                view?.findViewById<ImageView>(R.id.cardIcon)!!.setImageResource(imageArray[creditCardModel!!.cardType!!.toInt()])
            }

        }
        // The click handler and getCreditCardRequestModel also branch on this flag, so the hidden
        // card section and the button label match the request that gets sent.
        if (SharedPreferenceValues.isRetransmitFlow()) {
            view?.findViewById<LinearLayout>(R.id.creditCardLayout)!!.visibility = View.GONE
            view?.findViewById<Button>(R.id.transmitBtn)!!.text = "Transmit*"
        } else {
            view?.findViewById<LinearLayout>(R.id.creditCardLayout)!!.visibility = View.VISIBLE
            view?.findViewById<Button>(R.id.transmitBtn)!!.text = "Pay and Transmit*"
        }
    }

    /**
     * Loads the service fees. Both handlers call onFinished, which hides the progress view.
     */
    private fun getSkuDetails(onFinished: OnFinished?) {
        val getPaymentDetailsByReturnId = GetPaymentDetailsByReturnId()
        getPaymentDetailsByReturnId.getPaymentDetailsByReturnId(mContext!!, getSkuRequestModel())
        getPaymentDetailsByReturnId.setOnResultListener(object : GetPaymentDetailsByReturnId.OnGetPaymentDetailsByReturnId {
            override fun onResultSuccess(paymentDetailsModel: PaymentDetailsModel?) {
                if (view == null) return
                if (paymentDetailsModel != null) {
                    if (Utils.validateString(paymentDetailsModel.OS).equals("Success", true)) {
                        // Both alert prices must be present and numeric, and they are parsed
                        // before any view is written. An alert that has no number has its price
                        // set to zero so that it drops out of the total.
                        var textAlertPrice = paymentDetailsModel.textAlertPrice!!.toDouble()
                        var faxAlertPrice = paymentDetailsModel.faxAlertPrice!!.toDouble()
                        view?.findViewById<TextView>(R.id.textAlertPriceTv)!!.text = NumberFormat.getCurrencyInstance(Locale.US).format(textAlertPrice)
                        view?.findViewById<TextView>(R.id.faxAlertPriceTv)!!.text = NumberFormat.getCurrencyInstance(Locale.US).format(faxAlertPrice)
                        // When returnNotification is null, neither check runs. Both rows keep
                        // their layout visibility and both prices stay in the total.
                        if (paymentDetailsModel.returnNotification != null) {
                            if (Utils.isValidString(paymentDetailsModel.returnNotification!!.textPhoneNumber)) {
                                var name = "Text Alert " + Utils.validateString(paymentDetailsModel.returnNotification!!.textPhoneNumber)
                                view?.findViewById<TextView>(R.id.textAlertNameTv)!!.text = name
                                view?.findViewById<RelativeLayout>(R.id.textAlertLayout)!!.visibility = View.VISIBLE
                            } else {
                                view?.findViewById<RelativeLayout>(R.id.textAlertLayout)!!.visibility = View.GONE
                                textAlertPrice = 0.0
                            }
                            if (Utils.isValidString(paymentDetailsModel.returnNotification!!.faxNumber)) {
                                var name = "Fax Alert " + Utils.validateString(paymentDetailsModel.returnNotification!!.faxNumber)
                                view?.findViewById<TextView>(R.id.faxAlertNameTv)!!.text = name
                                view?.findViewById<RelativeLayout>(R.id.faxAlertLayout)!!.visibility = View.VISIBLE
                            } else {
                                view?.findViewById<RelativeLayout>(R.id.faxAlertLayout)!!.visibility = View.GONE
                                faxAlertPrice = 0.0
                            }
                        }
                        if (paymentDetailsModel.productSKU != null) {
                            view?.findViewById<TextView>(R.id.skuNameTv)!!.text =
                                    Utils.validateString(paymentDetailsModel.productSKU!!.SKU_Name)
                            view?.findViewById<TextView>(R.id.skuPriceTv)!!.text =
                                    NumberFormat.getCurrencyInstance(Locale.US).format(paymentDetailsModel.productSKU!!.price!!.toDouble())
                            // The discount row is shown only for a discount above zero. The
                            // discount is displayed, but the total below uses balanceAmount as
                            // given and does not subtract it.
                            var discount = paymentDetailsModel.productSKU!!.discountAmount!!.toDouble()
                            view?.findViewById<TextView>(R.id.discountPriceTv)!!.text =
                                    NumberFormat.getCurrencyInstance(Locale.US).format(discount)
                            view?.findViewById<RelativeLayout>(R.id.discountLayout)!!.visibility = if (discount > 0) View.VISIBLE else View.GONE
                            // The grand total is balanceAmount plus whichever alert prices remain.
                            // Example: balance "30", text price "2.5" with a phone number, and fax
                            // price "4" with no fax number give 30 + 2.5 + 0 = $32.50.
                            var amount = paymentDetailsModel.productSKU!!.balanceAmount!!.toDouble() +
                                    textAlertPrice + faxAlertPrice

                            view?.findViewById<TextView>(R.id.grandTotalTv)!!.text =
                                    NumberFormat.getCurrencyInstance(Locale.US).format(amount)
                        }
                        // Scrolls to the bottom once the fees are filled. This also runs when
                        // productSKU is null.
                        view?.findViewById<ScrollView>(R.id.scrollView)!!.fullScroll(ScrollView.FOCUS_DOWN)
                    } else if (Utils.validateString(paymentDetailsModel.OS).equals("Failure", true)) {
                        if (Utils.validateString(paymentDetailsModel.EM).equals("Access Token is invalid", true)) {
                            Utils.logOut(mContext)
                            Toast.makeText(mContext, "Your session is expired", LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(mContext, getString(R.string.error_message), LENGTH_SHORT).show()
                        }
                    }
                } else {
                    Toast.makeText(mContext, getString(R.string.error_message), LENGTH_SHORT).show()
                }
                if (onFinished != null)
                    onFinished.onFinished("true")
            }

            // A transport failure continues the chain so the progress view is hidden, then logs
            // the error.
            override fun onResultFail(resultCode: Int, errorMessage: String?) {
                if (onFinished != null)
                    onFinished.onFinished("true")
                SendException(mContext, errorMessage, javaClass.name + "-701")
            }

        })
    }

    /**
     * Nests AT, DId, UId and RID from SharedPreferenceValues under paymentDetail.
     */
    private fun getSkuRequestModel(): PaymentDetailsModel {
        val paymentDetailsModelRequest = PaymentDetailsModel()
        val paymentDetailsModel = PaymentDetailsModel()

        paymentDetailsModel.AT = SharedPreferenceValues.getAccessToken()
        paymentDetailsModel.DId = SharedPreferenceValues.getDID()
        paymentDetailsModel.UId = SharedPreferenceValues.getLoggedUid()
        paymentDetailsModel.RID = SharedPreferenceValues.getReturnRID()

        paymentDetailsModelRequest.paymentDetail = paymentDetailsModel

        return paymentDetailsModelRequest
    }

    /**
     * Called once from onViewCreated. Each edit icon hands navigation to navigationInterface and
     * does nothing when that is null.
     */
    private fun setOnClickListener() {
        view?.findViewById<ImageView>(R.id.personalDetailsEdit)!!.setOnClickListener({
            if (navigationInterface != null) {
                navigationInterface!!.loadAddPersonalInformationFragment()
            }
        })
        view?.findViewById<ImageView>(R.id.taxPaymentsEdit)!!.setOnClickListener({
            if (navigationInterface != null) {
                navigationInterface!!.loadIRSPaymentFragment()
            }
        })
        view?.findViewById<ImageView>(R.id.pinDetailsEdit)!!.setOnClickListener({
            if (navigationInterface != null) {
                navigationInterface!!.loadESignatureFragment()
            }
        })
        view?.findViewById<ImageView>(R.id.serviceFeesEdit)!!.setOnClickListener({
            if (navigationInterface != null) {
                navigationInterface!!.loadSkuFragment()
            }
        })
        // A null creditCardModel (no card entered) opens card entry empty.
        view?.findViewById<ImageView>(R.id.billingInformationEdit)!!.setOnClickListener({
            if (navigationInterface != null) {
                navigationInterface!!.loadCreditCardFragment(creditCardModel)
            }
        })
        // The five headers act as tabs. The tapped header gets White text and the dark background,
        // and its section becomes VISIBLE. The other four get text_color, the light background and
        // GONE. A new tab would need its views added to all five handlers.
        view?.findViewById<RelativeLayout>(R.id.personalDetailsToolbar)!!.setOnClickListener({
            view?.findViewById<TextView>(R.id.personalDetailsTv)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.White))
            view?.findViewById<TextView>(R.id.taxPaymentsTv)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.text_color))
            view?.findViewById<TextView>(R.id.pinDetailsTv)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.text_color))
            view?.findViewById<TextView>(R.id.serviceFeesTv)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.text_color))
            view?.findViewById<TextView>(R.id.billingInformationTv)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.text_color))

            view?.findViewById<RelativeLayout>(R.id.personalDetailsToolbar)!!.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_dark_background_summary)
            view?.findViewById<RelativeLayout>(R.id.taxPaymentsToolbar)!!.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)
            view?.findViewById<RelativeLayout>(R.id.pinDetailsToolbar)!!.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)
            view?.findViewById<RelativeLayout>(R.id.serviceFeesToolbar)!!.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)
            view?.findViewById<RelativeLayout>(R.id.billingInformationToolbar)!!.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)

            view?.findViewById<LinearLayout>(R.id.personalDetailsLayout)!!.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.taxPaymentsLayout)!!.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.pinDetailsLayout)!!.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.serviceFeesLayout)!!.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.billingInformationLayout)!!.visibility = View.GONE
        })
        // Tax payments tab, using the same colors, backgrounds and visibility scheme as the
        // personal details tab.
        view?.findViewById<RelativeLayout>(R.id.taxPaymentsToolbar)!!.setOnClickListener({
            view?.findViewById<TextView>(R.id.personalDetailsTv)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.text_color))
            view?.findViewById<TextView>(R.id.taxPaymentsTv)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.White))
            view?.findViewById<TextView>(R.id.pinDetailsTv)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.text_color))
            view?.findViewById<TextView>(R.id.serviceFeesTv)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.text_color))
            view?.findViewById<TextView>(R.id.billingInformationTv)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.text_color))


            view?.findViewById<RelativeLayout>(R.id.personalDetailsToolbar)!!.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)
            view?.findViewById<RelativeLayout>(R.id.taxPaymentsToolbar)!!.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_dark_background_summary)
            view?.findViewById<RelativeLayout>(R.id.pinDetailsToolbar)!!.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)
            view?.findViewById<RelativeLayout>(R.id.serviceFeesToolbar)!!.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)
            view?.findViewById<RelativeLayout>(R.id.billingInformationToolbar)!!.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)

            view?.findViewById<LinearLayout>(R.id.personalDetailsLayout)!!.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.taxPaymentsLayout)!!.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.pinDetailsLayout)!!.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.serviceFeesLayout)!!.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.billingInformationLayout)!!.visibility = View.GONE
        })
        // PIN details tab, using the same scheme. Its section may already be hidden by the load
        // chain's completePINLayout setting.
        view?.findViewById<RelativeLayout>(R.id.pinDetailsToolbar)!!.setOnClickListener({
            view?.findViewById<TextView>(R.id.personalDetailsTv)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.text_color))
            view?.findViewById<TextView>(R.id.taxPaymentsTv)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.text_color))
            view?.findViewById<TextView>(R.id.pinDetailsTv)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.White))
            view?.findViewById<TextView>(R.id.serviceFeesTv)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.text_color))
            view?.findViewById<TextView>(R.id.billingInformationTv)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.text_color))


            view?.findViewById<RelativeLayout>(R.id.personalDetailsToolbar)!!.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)
            view?.findViewById<RelativeLayout>(R.id.taxPaymentsToolbar)!!.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)
            view?.findViewById<RelativeLayout>(R.id.pinDetailsToolbar)!!.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_dark_background_summary)
            view?.findViewById<RelativeLayout>(R.id.serviceFeesToolbar)!!.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)
            view?.findViewById<RelativeLayout>(R.id.billingInformationToolbar)!!.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)

            view?.findViewById<LinearLayout>(R.id.personalDetailsLayout)!!.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.taxPaymentsLayout)!!.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.pinDetailsLayout)!!.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.serviceFeesLayout)!!.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.billingInformationLayout)!!.visibility = View.GONE
        })
        // Service fees tab, using the same scheme as the other headers.
        view?.findViewById<RelativeLayout>(R.id.serviceFeesToolbar)!!.setOnClickListener({
            view?.findViewById<TextView>(R.id.personalDetailsTv)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.text_color))
            view?.findViewById<TextView>(R.id.taxPaymentsTv)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.text_color))
            view?.findViewById<TextView>(R.id.pinDetailsTv)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.text_color))
            view?.findViewById<TextView>(R.id.serviceFeesTv)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.White))
            view?.findViewById<TextView>(R.id.billingInformationTv)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.text_color))


            view?.findViewById<RelativeLayout>(R.id.personalDetailsToolbar)!!.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)
            view?.findViewById<RelativeLayout>(R.id.taxPaymentsToolbar)!!.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)
            view?.findViewById<RelativeLayout>(R.id.pinDetailsToolbar)!!.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)
            view?.findViewById<RelativeLayout>(R.id.serviceFeesToolbar)!!.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_dark_background_summary)
            view?.findViewById<RelativeLayout>(R.id.billingInformationToolbar)!!.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)

            view?.findViewById<LinearLayout>(R.id.personalDetailsLayout)!!.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.taxPaymentsLayout)!!.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.pinDetailsLayout)!!.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.serviceFeesLayout)!!.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.billingInformationLayout)!!.visibility = View.GONE
        })
        // Billing tab, using the same scheme. In the retransmit flow, setData hides
        // creditCardLayout whatever this tab shows.
        view?.findViewById<RelativeLayout>(R.id.billingInformationToolbar)!!.setOnClickListener({
            view?.findViewById<TextView>(R.id.personalDetailsTv)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.text_color))
            view?.findViewById<TextView>(R.id.taxPaymentsTv)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.text_color))
            view?.findViewById<TextView>(R.id.pinDetailsTv)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.text_color))
            view?.findViewById<TextView>(R.id.serviceFeesTv)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.text_color))
            view?.findViewById<TextView>(R.id.billingInformationTv)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.White))


            view?.findViewById<RelativeLayout>(R.id.personalDetailsToolbar)!!.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)
            view?.findViewById<RelativeLayout>(R.id.taxPaymentsToolbar)!!.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)
            view?.findViewById<RelativeLayout>(R.id.pinDetailsToolbar)!!.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)
            view?.findViewById<RelativeLayout>(R.id.serviceFeesToolbar)!!.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)
            view?.findViewById<RelativeLayout>(R.id.billingInformationToolbar)!!.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_dark_background_summary)

            view?.findViewById<LinearLayout>(R.id.personalDetailsLayout)!!.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.taxPaymentsLayout)!!.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.pinDetailsLayout)!!.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.serviceFeesLayout)!!.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.billingInformationLayout)!!.visibility = View.VISIBLE
        })
        // Like the billing edit icon, this returns to the card screen.
        view?.findViewById<ImageView>(R.id.backIcon)!!.setOnClickListener({
            if (navigationInterface != null) {
                navigationInterface!!.loadCreditCardFragment(creditCardModel)
            }
        })
        // Settings also goes through the navigator and does nothing without one.
        view?.findViewById<ImageView>(R.id.settingsIcon)!!.setOnClickListener({
            if (navigationInterface != null) {
                navigationInterface!!.openSettingsActivity()
            }
        })
        // When the return is editable, the button needs either a card or the retransmit flow; with
        // neither, a tap does nothing. When the return is not editable, no request is sent and the
        // host moves straight to the final screen.
        view?.findViewById<Button>(R.id.transmitBtn)!!.setOnClickListener({
            if (SharedPreferenceValues.isEditable()) {
                if (creditCardModel != null || SharedPreferenceValues.isRetransmitFlow()) {
                    // The progress view shown here is hidden by
                    // onProcessCreditCardAndTransmitReturn on both success and failure.
                    showProgress()
                    val processCreditCardAndTransmitReturn = ProcessCreditCardAndTransmitReturn()
                    processCreditCardAndTransmitReturn.processCreditCardAndTransmitReturn(mContext!!, getCreditCardRequestModel())
                    processCreditCardAndTransmitReturn.setOnResultListener(onProcessCreditCardAndTransmitReturn)
                }
            } else {
                if (navigationInterface != null) {
                    navigationInterface!!.loadFinalScreenFragment()
                }
            }


        })

    }

    /**
     * Set during construction like the other properties, so it exists before the button can be
     * tapped. It does not check view because hideProgress uses ?., but its mContext!! reads still
     * need an attached fragment or a passed context.
     */
    private val onProcessCreditCardAndTransmitReturn = object : ProcessCreditCardAndTransmitReturn.OnProcessCreditCardAndTransmitReturn {
        override fun onResultSuccess(returnModel: CreditCardModel?) {
            hideProgress()
            if (returnModel != null) {
                // Only a Success reply moves on to the final screen. On any other reply the screen
                // stays as it is.
                if (Utils.validateString(returnModel.OS).equals("Success", true)) {
                    if (navigationInterface != null) {
                        navigationInterface!!.loadFinalScreenFragment()
                    }
                } else if (Utils.validateString(returnModel.OS).equals("Failure", true)) {
                    // The token message, in any casing, logs the user out. Other Failure replies
                    // show EM or the generic string. An OS that is neither value shows nothing.
                    if (Utils.validateString(returnModel.EM).equals("Access Token is invalid", true)) {
                        Utils.logOut(mContext)
                        Toast.makeText(mContext, "Your session is expired", LENGTH_SHORT).show()
                    } else {
                        if (Utils.isValidString(returnModel.EM)) {
                            Toast.makeText(mContext, Utils.validateString(returnModel.EM), LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(mContext, mContext!!.getString(R.string.error_message), LENGTH_SHORT).show()
                        }
                    }
                }
            } else {
                Toast.makeText(mContext, mContext!!.getString(R.string.error_message), LENGTH_SHORT).show()
            }
        }

        // A transport failure shows the generic error and then logs errorMessage.
        override fun onResultFail(resultCode: Int, errorMessage: String?) {
            hideProgress()
            Toast.makeText(mContext, mContext!!.getString(R.string.error_message), LENGTH_SHORT).show()
            SendException(mContext, errorMessage,  javaClass.name + "-933")
        }

    }

    /**
     * Builds the charge-and-transmit body nested under mobCreditCard. The retransmit body has only
     * the session ids and the local IP address. The other path also copies each card field, so it
     * needs creditCardModel non-null; outside the retransmit flow, the transmit click checks this
     * before calling.
     */
    private fun getCreditCardRequestModel(): CreditCardModel {
        val creditCardModelRequest = CreditCardModel()
        val creditCardModelRequestJson = CreditCardModel()
        if (SharedPreferenceValues.isRetransmitFlow()) {
            creditCardModelRequestJson.AT = SharedPreferenceValues.getAccessToken()
            creditCardModelRequestJson.DId = SharedPreferenceValues.getDID()
            creditCardModelRequestJson.PDId = SharedPreferenceValues.getPD()
            creditCardModelRequestJson.RID = SharedPreferenceValues.getReturnRID()
            creditCardModelRequestJson.UId = SharedPreferenceValues.getLoggedUid()
            creditCardModelRequestJson.IPADDRESS = Utils.getLocalIpAddress(mContext)
            creditCardModelRequest.mobCreditCard = creditCardModelRequestJson
        } else {
            creditCardModelRequestJson.AT = SharedPreferenceValues.getAccessToken()
            creditCardModelRequestJson.DId = SharedPreferenceValues.getDID()
            creditCardModelRequestJson.PDId = SharedPreferenceValues.getPD()
            creditCardModelRequestJson.RID = SharedPreferenceValues.getReturnRID()
            creditCardModelRequestJson.UId = SharedPreferenceValues.getLoggedUid()
            creditCardModelRequestJson.IPADDRESS = Utils.getLocalIpAddress(mContext)
            creditCardModelRequestJson.address1 = Utils.validateString(creditCardModel!!.address1)
            creditCardModelRequestJson.address2 = Utils.validateString(creditCardModel!!.address2)
            creditCardModelRequestJson.cardHolderFirstName = Utils.validateString(creditCardModel!!.cardHolderFirstName)
            creditCardModelRequestJson.cardNumber = Utils.validateString(creditCardModel!!.cardNumber)
            creditCardModelRequestJson.city = Utils.validateString(creditCardModel!!.city)
            creditCardModelRequestJson.expiryMonth = Utils.validateString(creditCardModel!!.expiryMonth)
            creditCardModelRequestJson.expiryYear = Utils.validateString(creditCardModel!!.expiryYear)
            creditCardModelRequestJson.isForeignAddress = Utils.validateString(creditCardModel!!.isForeignAddress)
            // A foreign card address sends state and countryId; a domestic one sends stateId. Any
            // other flag value sends none of the three. Example: isForeignAddress "FALSE" matches
            // "false" ignoring case and sends stateId only.
            if (Utils.validateString(creditCardModel!!.isForeignAddress).equals("true", true)) {
                creditCardModelRequestJson.state = Utils.validateString(creditCardModel!!.state)
                creditCardModelRequestJson.countryId = Utils.validateString(creditCardModel!!.countryId)
            } else if (Utils.validateString(creditCardModel!!.isForeignAddress).equals("false", true)) {
                creditCardModelRequestJson.stateId = Utils.validateString(creditCardModel!!.stateId)
            }
            creditCardModelRequestJson.securityCode = Utils.validateString(creditCardModel!!.securityCode)
            creditCardModelRequestJson.zip = Utils.validateString(creditCardModel!!.zip)
            creditCardModelRequestJson.cardType = Utils.validateString(creditCardModel!!.cardType)
            creditCardModelRequest.mobCreditCard = creditCardModelRequestJson
        }

        return creditCardModelRequest
    }

    /**
     * Uses !!, so it needs the view to be present. Its callers, getSummaryDetails from
     * onViewCreated and the transmit click, both run while the view exists.
     */
    private fun showProgress() {
        view?.findViewById<RelativeLayout>(R.id.mainProgressLayout)!!.visibility = View.VISIBLE
    }

    /**
     * Uses ?. so that result callbacks arriving after the view is gone can still call it.
     */
    private fun hideProgress() {
        view?.findViewById<RelativeLayout>(R.id.mainProgressLayout)?.visibility = View.GONE
    }

}
