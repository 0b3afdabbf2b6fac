/*
 * Shows a read-only summary of one filing, in three panels: taxpayer and spouse details, tax year
 * with due dates and balance, and signature PIN details. It fills the panels from three server
 * requests, each built from values in SharedPreferenceValues. The order of the loads matters. The
 * personal step sets isOutOfCountry, which the payment step reads to choose a due date, and the
 * payment step sets hasPINDetails, which decides both whether PIN details are fetched and where
 * the back icon leads. Edit icons, Next, back and settings hand navigation to NavigationInterface,
 * while the three toolbars switch the visible panel in place.
 */
package com.pelmerex.expressextension4868.Controller.Fragments

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.pelmerex.expressextension4868.Coreimport.IRSPaymentDetailModel
import com.pelmerex.expressextension4868.Coreimport.PersonalDetailsModel
import com.pelmerex.expressextension4868.Interfaceimport.IRSPaymentInterface
import com.pelmerex.expressextension4868.Interfaceimport.NavigationInterface
import com.pelmerex.expressextension4868.Interfaceimport.OnFinished
import com.pelmerex.expressextension4868.R
import com.pelmerex.expressextension4868.Repositoryimport.DatabaseHandler
import com.pelmerex.expressextension4868.ServiceClassimport.GetIRSPaymentDetailById
import com.pelmerex.expressextension4868.ServiceClassimport.GetPINDetails
import com.pelmerex.expressextension4868.ServiceClassimport.GetPersonalDetailsById
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues
import com.pelmerex.expressextension4868.Utils.Utils
import com.pelmerex.expressextension4868.Utils.Utils.isValidString
import com.pelmerex.expressextension4868.Utils.Utils.logOut
import com.pelmerex.expressextension4868.Utils.Utils.validateString

import java.text.NumberFormat
import java.util.ArrayList
import java.util.Locale

/**
 * The three loads run one after another, each started from the previous one's callback, and one
 * progress overlay covers all of them. A response that arrives after the view is destroyed ends
 * the chain.
 */
class SummaryFragment : Fragment {
    private var mView: View? = null
    /**
     * Second link of the chain, ignoring the status string. getSummaryDetails calls it on success,
     * on a Failure response, on a null model and on onResultFail alike, so the payment load starts
     * even when personal details could not be shown.
     */
    private val onPersonalDetailsLoaded: OnFinished = object : OnFinished {
        override fun onFinished(status: String) {
            getIRSPaymentDetail(onIRSPaymentDetailsLoaded)
        }
    }
    /**
     * getPINDetails calls this after a successful parse, after a Failure or null response and
     * after onResultFail. So the PIN block becomes visible even when its fields could not be
     * filled, showing whatever text they already held.
     */
    private val onPINDetailsLoaded: OnFinished = object : OnFinished {
        override fun onFinished(status: String) {
            requireView().findViewById<LinearLayout>(R.id.completePINLayout).visibility =
                View.VISIBLE
            hideProgress()
        }
    }
    /**
     * Third step. It decides which summary blocks show and whether PIN details are fetched. The
     * progress overlay is hidden here or in onPINDetailsLoaded, never earlier, so it stays up for
     * the whole chain.
     */
    private val onIRSPaymentDetailsLoaded: IRSPaymentInterface = object : IRSPaymentInterface {
        override fun getPaymentStatus(noBalanceDue: Boolean, needPINDetails: Boolean) {
            // Stored before any view work so that the back icon, once the chain gets this far,
            // leads to the e-signature screen when true and to the IRS payment screen when false.
            hasPINDetails = needPINDetails

            // Exactly one of the two balance views is left visible. For example,
            // getPaymentStatus(true, false) shows noBalanceDueCard, hides balanceDueLayout and the
            // PIN block, and ends the chain.
            if (noBalanceDue) {
                requireView().findViewById<CardView>(R.id.noBalanceDueCard).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.balanceDueLayout).visibility =
                    View.GONE
            } else {
                requireView().findViewById<CardView>(R.id.noBalanceDueCard).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.balanceDueLayout).visibility =
                    View.VISIBLE
            }

            if (needPINDetails) {
                // onPINDetailsLoaded shows the PIN block and hides the progress once this call
                // returns.
                getPINDetails(onPINDetailsLoaded)
            } else {
                requireView().findViewById<LinearLayout>(R.id.completePINLayout).visibility =
                    View.GONE
                hideProgress()
            }

        }

    }
    /**
     * Falls back to the host activity when the field is null, which is the case after the
     * no-argument constructor. If the activity does not implement NavigationInterface, the safe
     * cast yields null.
     */
    private var navigationInterface: NavigationInterface? = null
        get() = field ?: activity as? NavigationInterface
    /**
     * Falls back to the fragment's context when no context came through the constructor. The
     * mContext!! calls below therefore need either that constructor's context or an attached
     * fragment.
     */
    private var mContext: Context? = null
        get() = field ?: context
    /**
     * Stays false until the payment step reports. A back tap before then goes to the IRS payment
     * screen.
     */
    private var hasPINDetails: Boolean = false
    /**
     * Written only when the personal response has OS "Success". It remains false on any other
     * outcome, so the payment step then shows the domestic due date.
     */
    private var isOutOfCountry: Boolean = false

    /**
     * The system uses the no-argument constructor when it recreates the fragment. mContext and
     * navigationInterface are then the fragment's context and host activity.
     */
    constructor()

    /**
     * Values passed here take precedence over the getters' fallbacks for as long as this instance
     * lives.
     */
    @SuppressLint("ValidFragment")
    constructor(mContext: Context, navigationInterface: NavigationInterface) {
        this.mContext = mContext
        this.navigationInterface = navigationInterface
    }

    /**
     * Only inflates. All view lookups wait for onViewCreated, because requireView() throws until
     * onCreateView has returned a view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_summary, container, false)
    }

    /**
     * initialization and setOnClickListener need the inflated view. The load chain starts last,
     * once the progress overlay and every target view exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initialization()
        setOnClickListener()
        getSummaryDetails(onPersonalDetailsLoaded)
    }

    /*get Personal Details*/
    private fun getSummaryDetails(onFinished: OnFinished?) {
        // The overlay shown here is hidden only at the end of the chain, in
        // onIRSPaymentDetailsLoaded or onPINDetailsLoaded.
        showProgress()
        // A new helper is made for each load, and its result comes back only through the listener
        // set below.
        val getPersonalDetailsById = GetPersonalDetailsById()
        getPersonalDetailsById.getPersonalDetailsById(mContext!!, getRequestModel())
        getPersonalDetailsById.setOnResultListener(object :
            GetPersonalDetailsById.OnGetPersonalDetailsById {
            override fun onResultSuccess(personalDetailsModel: PersonalDetailsModel?) {
                // requireView() would throw IllegalStateException here if the view were gone, so
                // the callback returns before touching any view or calling onFinished.
                if (view == null) return
                if (personalDetailsModel != null) {
                    // OS is compared ignoring case. "Success" fills the panel, "Failure" shows a
                    // toast, and any other OS value changes nothing on screen; in every case the
                    // chain continues at onFinished.
                    if (validateString(personalDetailsModel.getOS()).equals("Success", true)) {

                        /*Primary Taxpayer Name*/
                        val primaryTpName: String
                        // The middle initial is included only when isValidString accepts it. First
                        // "Ann", initial "B" and last "Lee" give "Ann B Lee"; without the initial
                        // the result is "Ann Lee", with a single space.
                        if (isValidString(personalDetailsModel.getTPMiddleInitial())) {
                            primaryTpName =
                                validateString(personalDetailsModel.getTPFirstName()) + " " + validateString(
                                    personalDetailsModel.getTPMiddleInitial()
                                ) + " " + validateString(personalDetailsModel.getTPLastName())
                        } else {
                            primaryTpName =
                                validateString(personalDetailsModel.getTPFirstName()) + " " + validateString(
                                    personalDetailsModel.getTPLastName()
                                )
                        }
                        requireView().findViewById<TextView>(R.id.businessNameTv).text =
                            primaryTpName

                        /*Primary Taxpayer SSN*/
                        requireView().findViewById<TextView>(R.id.ssnTv).text =
                            validateString(personalDetailsModel.getTPSSN())

                        // A PersonalInfoType of "2" shows the spouse name and SSN rows and fills
                        // them the same way as the primary taxpayer's. Any other value, including
                        // null after validateString, hides both rows.
                        if (validateString(personalDetailsModel.getPersonalInfoType()).equals(
                                "2",
                                true
                            )
                        ) {

                            requireView().findViewById<TextView>(R.id.spouseNameTv).visibility =
                                View.VISIBLE
                            requireView().findViewById<TextView>(R.id.spouseSsnTv).visibility =
                                View.VISIBLE

                            /*Spouse Taxpayer Name*/
                            val spouseTpName: String
                            if (isValidString(personalDetailsModel.getSPMiddleInitial())) {
                                spouseTpName =
                                    validateString(personalDetailsModel.getSPFirstName()) + " " + validateString(
                                        personalDetailsModel.getSPMiddleInitial()
                                    ) + " " + validateString(personalDetailsModel.getSPLastName())
                            } else {
                                spouseTpName =
                                    validateString(personalDetailsModel.getSPFirstName()) + " " + validateString(
                                        personalDetailsModel.getSPLastName()
                                    )
                            }

                            requireView().findViewById<TextView>(R.id.spouseNameTv).text =
                                spouseTpName

                            /*Spouse Taxpayer SSN*/
                            requireView().findViewById<TextView>(R.id.spouseSsnTv).text =
                                validateString(personalDetailsModel.getSPSSN())
                        } else {

                            requireView().findViewById<TextView>(R.id.spouseNameTv).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.spouseSsnTv).visibility =
                                View.GONE
                        }

                        /*Address Line 1*/
                        val addressLine1 =
                            validateString(personalDetailsModel.getAddress1()) + ", " + validateString(
                                personalDetailsModel.getAddress2()
                            )
                        // Address 1 and address 2 are joined with ", ", and the second line is
                        // built as city, then ", ", state, a space, and zip.
                        requireView().findViewById<TextView>(R.id.addressLine1).text = addressLine1

                        /*Address Line 2*/
                        val addressLine2 =
                            validateString(personalDetailsModel.getCity()) + ", " + validateString(
                                personalDetailsModel.getState()
                            ) + " " + validateString(personalDetailsModel.getZip())
                        requireView().findViewById<TextView>(R.id.addressLine2).text = addressLine2

                        // The eight values go into a plain list in a fixed order: address 1,
                        // address 2, city, state id, state, country id, zip and the foreign flag.
                        // Their position is the only thing that tells them apart, so
                        // InsertUserValues receives them by index.
                        val databaseHandler = DatabaseHandler(mContext!!)
                        val userValues = ArrayList<String>()
                        userValues.add(personalDetailsModel.getAddress1()!!)
                        // A literal "null" string in address 2, in any letter case, is stored as
                        // an empty string instead.
                        if (personalDetailsModel.getAddress2().equals("null", true)) {
                            userValues.add("")
                        } else {
                            userValues.add(personalDetailsModel.getAddress2()!!)
                        }
                        userValues.add(personalDetailsModel.getCity()!!)
                        userValues.add(personalDetailsModel.getStateId()!!)
                        userValues.add(personalDetailsModel.getState()!!)
                        userValues.add(personalDetailsModel.getCountryId()!!)
                        userValues.add(personalDetailsModel.getZip()!!)
                        // The foreign flag is normalised to "true" or "false". Any value other
                        // than "true", ignoring case, including a missing value, is stored as
                        // "false".
                        if (personalDetailsModel.getIsForeignAddress().equals("true", true)) {
                            userValues.add("true")
                        } else {
                            userValues.add("false")
                        }
                        databaseHandler.InsertUserValues(userValues)

                        /*US Citizen*/
                        requireView().findViewById<TextView>(R.id.usCitizenTv).text =
                            if (validateString(personalDetailsModel.getIsOutOfCountry()).equals(
                                    "true",
                                    true
                                )
                            ) "YES" else "NO"

                        /*Withholding*/
                        requireView().findViewById<TextView>(R.id.withHoldingTv).text =
                            if (validateString(personalDetailsModel.getIsNoIncomeTaxWithHolding()).equals(
                                    "true",
                                    true
                                )
                            ) "YES" else "NO"

                        // Uses the same test as the US citizen row above. It is set here, before
                        // onFinished starts the payment load, which reads it to choose the due
                        // date.
                        isOutOfCountry = validateString(personalDetailsModel.getIsOutOfCountry())
                            .equals("true", true)

                    } else if (validateString(personalDetailsModel.getOS()).equals(
                            "Failure",
                            true
                        )
                    ) {
                        // An access-token error message, matched ignoring case, logs the user out
                        // and shows a session-expired toast. Any other Failure message shows the
                        // generic error toast.
                        if (validateString(personalDetailsModel.getEM())
                                .equals("Access Token is invalid", true)
                        ) {
                            logOut(mContext)
                            Toast.makeText(
                                mContext,
                                "Your session is expired",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                mContext, getString(R.string.error_message),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                } else {
                    // A null model produces only the generic toast, and the chain still moves on
                    // to the payment load.
                    Toast.makeText(
                        mContext, getString(R.string.error_message),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // This runs in every branch once the view is still present, so a logout or error
                // here does not stop the payment request.
                onFinished?.onFinished("true")
            }

            // A transport failure shows no toast and goes straight to the next load, so the
            // personal panel keeps its layout defaults.
            override fun onResultFail(resultCode: Int, errorMessage: String?) {
                if (view == null) return
                onFinished?.onFinished("true")
            }

        })
    }

    /*get Personal Details Request Model*/
    private fun getRequestModel(): PersonalDetailsModel {
        // The request is an outer model wrapping an inner one that carries the credentials and
        // ids. The SharedPreferenceValues are read at the moment this is called, not cached in the
        // fragment.
        val personalDetailsModel = PersonalDetailsModel()
        val personalDetailsValues = PersonalDetailsModel()
        personalDetailsValues.setAT(SharedPreferenceValues.accessToken)
        personalDetailsValues.setDId(SharedPreferenceValues.getDID())
        personalDetailsValues.setUId(SharedPreferenceValues.loggedUid)
        personalDetailsValues.setPDId(SharedPreferenceValues.getPD())
        personalDetailsModel.setPersonalDetail(personalDetailsValues)
        return personalDetailsModel
    }

    /*get IRS Payment Details*/
    private fun getIRSPaymentDetail(irsPaymentInterface: IRSPaymentInterface?) {
        // No new progress call is made here; the overlay shown by getSummaryDetails is still
        // visible.
        val getIRSPaymentDetailById = GetIRSPaymentDetailById()
        getIRSPaymentDetailById.getIRSPaymentDetailById(mContext!!, getIRSPaymentRequestModel())
        getIRSPaymentDetailById.setOnResultListener(object :
            GetIRSPaymentDetailById.OnGetIRSPaymentDetailById {
            override fun onResultSuccess(irsPaymentDetailModel: IRSPaymentDetailModel?) {
                if (view == null) return
                // The defaults assume a balance and a PIN step, and each branch clears them as
                // needed. Only PBALOPTION "1" together with IRSPaymentOptionId "1" reaches
                // getPaymentStatus with (false, true). PBALOPTION "1" with option "0", or any
                // other option, gives (false, false). Every other outcome gives (true, false).
                var noBalanceDue = false
                var needPINDetails = true
                if (irsPaymentDetailModel != null) {
                    if (validateString(irsPaymentDetailModel.getOS()).equals("Success", true)) {
                        /*Tax Year*/
                        if (isValidString(irsPaymentDetailModel.getTY())) {
                            requireView().findViewById<TextView>(R.id.taxYearTv).text =
                                irsPaymentDetailModel.getTY()

                            // The tax due date comes from form4868NUSDueDate when isOutOfCountry
                            // is true and from form4868DueDate otherwise. Both branches read the
                            // extended date from the same preference and write it only when it is
                            // valid. All three dates are set only when TY is valid.
                            if (isOutOfCountry) {
                                /*Tax Due Date*/
                                requireView().findViewById<TextView>(R.id.taxDueDateTv).text =
                                    SharedPreferenceValues.form4868NUSDueDate


                                /*Extended Due Date*/
                                val extDueDate = SharedPreferenceValues.form4868ExtDueDate
                                if (isValidString(extDueDate)) {
                                    requireView().findViewById<TextView>(R.id.extendedDueDateTv).text =
                                        extDueDate
                                }
                            } else {
                                /*Tax Due Date*/
                                requireView().findViewById<TextView>(R.id.taxDueDateTv).text =
                                    SharedPreferenceValues.form4868DueDate


                                /*Extended Due Date*/
                                val extDueDate = SharedPreferenceValues.form4868ExtDueDate
                                if (isValidString(extDueDate)) {
                                    requireView().findViewById<TextView>(R.id.extendedDueDateTv).text =
                                        extDueDate
                                }
                            }

                        }

                        // PBALOPTION "0" and any value other than "1" both mark no balance due.
                        // Only "1" fills the liability, payment amount and payment option rows.
                        if (!validateString(irsPaymentDetailModel.getPBALOPTION()).equals(
                                "0",
                                true
                            )
                        ) {


                            /*BLDUE*/
                            if (validateString(irsPaymentDetailModel.getPBALOPTION()).equals(
                                    "1",
                                    true
                                )
                            ) {

                                /*Total Tax Liability*/
                                if (isValidString(irsPaymentDetailModel.getPBALDUE())) {
                                    // Each amount row is written only when the server sent a valid
                                    // string, so an absent amount leaves the layout's text in
                                    // place.
                                    requireView().findViewById<TextView>(R.id.taxLiabilityTv).text =
                                        Utils.amountFormatWithCommaDollar(irsPaymentDetailModel.getPBALDUE()!!)
                                }

                                /*IRS Payment*/
                                if (isValidString(irsPaymentDetailModel.getPPAYMENTTOIRS())) {
                                    requireView().findViewById<TextView>(R.id.amountToIrsTv).text =
                                        Utils.amountFormatWithCommaDollar(irsPaymentDetailModel.getPPAYMENTTOIRS()!!)
                                }

                                /*IRS Payment Option*/
                                if (validateString(irsPaymentDetailModel.getIRSPaymentOptionId()).equals(
                                        "0", true
                                    )
                                ) {
                                    // Option "0" shows the check or money order text and skips the
                                    // PIN step. Option "1" shows the electronic funds withdrawal
                                    // text and keeps it. Any other id leaves the row's text
                                    // unchanged and also skips the PIN step.
                                    requireView().findViewById<TextView>(R.id.irsPaymentOptionTv).text =
                                        getString(R.string.check_or_money_order)
                                    needPINDetails = false
                                } else if (validateString(irsPaymentDetailModel.getIRSPaymentOptionId()).equals(
                                        "1", true
                                    )
                                ) {
                                    requireView().findViewById<TextView>(R.id.irsPaymentOptionTv).text =
                                        getString(R.string.e_f_w)
                                } else {
                                    needPINDetails = false
                                }
                            } else {
                                noBalanceDue = true
                                needPINDetails = false
                            }
                        } else {
                            noBalanceDue = true
                            needPINDetails = false
                        }
                    } else {
                        // Any response whose OS is not "Success" is treated as no balance due.
                        // Only a Failure carrying the access-token message, matched ignoring case,
                        // adds a toast and a logout. Here the toast comes before logOut, the
                        // reverse of the other two handlers.
                        if (validateString(irsPaymentDetailModel.getOS()).equals(
                                "Failure",
                                true
                            )
                        ) {
                            if (validateString(irsPaymentDetailModel.getEM()).equals(
                                    "Access Token is Invalid",
                                    true
                                )
                            ) {
                                Toast.makeText(
                                    mContext,
                                    "Your session is expired",
                                    Toast.LENGTH_SHORT
                                ).show()
                                logOut(mContext)
                            }
                        }
                        noBalanceDue = true
                        needPINDetails = false
                    }
                } else {
                    // A null model shows the generic toast and takes the same no-balance path, so
                    // the overlay is still hidden through getPaymentStatus.
                    Toast.makeText(
                        mContext, getString(R.string.error_message),
                        Toast.LENGTH_SHORT
                    ).show()
                    noBalanceDue = true
                    needPINDetails = false
                }
                // The only place where a successful response reaches getPaymentStatus, which is
                // what finally hides the overlay or starts the PIN load.
                irsPaymentInterface?.getPaymentStatus(noBalanceDue, needPINDetails)
            }

            override fun onResultFail(resultCode: Int, errorMessage: String?) {
                if (view == null) return
                // A transport failure is reported as no balance and no PIN, so the chain ends with
                // the no-balance card visible and the overlay hidden.
                irsPaymentInterface?.getPaymentStatus(true, false)
            }
        })
    }

    /*get IRS Payment Details Request Model*/
    private fun getIRSPaymentRequestModel(): IRSPaymentDetailModel {
        // Same envelope shape as the PIN request. The return is identified by returnRID together
        // with the user and device ids.
        val irsPaymentRequestModel = IRSPaymentDetailModel()
        val irsPaymentDetailValues = IRSPaymentDetailModel()
        irsPaymentDetailValues.setAT(SharedPreferenceValues.accessToken)
        irsPaymentDetailValues.setUId(SharedPreferenceValues.loggedUid)
        irsPaymentDetailValues.setDId(SharedPreferenceValues.getDID())
        irsPaymentDetailValues.setRID(SharedPreferenceValues.returnRID)
        irsPaymentRequestModel.setIRSPayment(irsPaymentDetailValues)
        return irsPaymentRequestModel
    }

    /*get PIN Details*/
    private fun getPINDetails(onFinished: OnFinished?) {

        // Like the payment step, this shows no progress of its own and relies on the overlay
        // already being up. onPINDetailsLoaded hides it.
        val getPINDetails = GetPINDetails()
        getPINDetails.getPINDetails(mContext!!, getPINRequestModel())
        getPINDetails.setOnResultListener(object : GetPINDetails.OnGetPINDetails {
            override fun onResultSuccess(irsPaymentDetailModel: IRSPaymentDetailModel?) {
                if (view == null) return
                if (irsPaymentDetailModel != null) {
                    if (validateString(irsPaymentDetailModel.getOS()).equals("Success", true)) {


                        try {
                            /*Primary Taxpayer PIN*/
                            requireView().findViewById<TextView>(R.id.tpPinTv).text =
                                validateString(irsPaymentDetailModel.getTPSignaturePIN())

                            /*Primary Taxpayer DOB*/
                            requireView().findViewById<TextView>(R.id.tpDobTv).text =
                                Utils.getValidDate(irsPaymentDetailModel.getTaxPayerDOBStr()!!)

                            /*Primary Taxpayer Sign Date*/
                            requireView().findViewById<TextView>(R.id.tpSignDateTv).text =
                                Utils.getValidCurrentDate(irsPaymentDetailModel.getTPSignatureDateStr()!!)

                            /*Primary Taxpayer prior-year AGI or PIN*/
                            val pyagi = irsPaymentDetailModel.getTPPYAGI()!!.toDouble()
                            // A positive prior-year AGI is shown as US currency; 45000.0 becomes
                            // "$45,000.00". Otherwise the prior-year PIN is shown if valid, then
                            // the current PIN. If none applies, the view keeps its earlier text.
                            if (pyagi > 0) {
                                requireView().findViewById<TextView>(R.id.tpElectronicPinTv).text =
                                    NumberFormat.getCurrencyInstance(Locale.US).format(pyagi)
                            } else if (isValidString(irsPaymentDetailModel.getTPPYElectronicFilingPIN())) {
                                requireView().findViewById<TextView>(R.id.tpElectronicPinTv).text =
                                    irsPaymentDetailModel.getTPPYElectronicFilingPIN()
                            } else if (isValidString(irsPaymentDetailModel.getTPElectronicFilingPIN())) {
                                requireView().findViewById<TextView>(R.id.tpElectronicPinTv).text =
                                    irsPaymentDetailModel.getTPElectronicFilingPIN()
                            }

                            /*Spouse Taxpayer PIN*/
                            if (isValidString(irsPaymentDetailModel.getSPSignaturePIN())) {
                                // The spouse PIN block is visible only when the spouse signature
                                // PIN is valid, yet the spouse fields below are still filled in
                                // both cases.
                                requireView().findViewById<LinearLayout>(R.id.spousePinDetailsLayout).visibility =
                                    View.VISIBLE
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.spousePinDetailsLayout).visibility =
                                    View.GONE
                            }

                            requireView().findViewById<TextView>(R.id.spPinTv).text =
                                validateString(irsPaymentDetailModel.getSPSignaturePIN())

                            /*Spouse Taxpayer DOB*/
                            requireView().findViewById<TextView>(R.id.spDobTv).text =
                                Utils.getValidDate(irsPaymentDetailModel.getSpouseDOBStr()!!)

                            /*Spouse Taxpayer Sign Date*/
                            requireView().findViewById<TextView>(R.id.spSignDateTv).text =
                                Utils.getValidCurrentDate(irsPaymentDetailModel.getSPSignatureDateStr()!!)

                            /*Spouse Taxpayer prior-year AGI or PIN*/
                            val spouseAgi = irsPaymentDetailModel.getSPPYAGI()!!.toDouble()
                            // Same order of choice as for the taxpayer, applied to the spouse AGI
                            // and the spouse's two PINs.
                            if (spouseAgi > 0) {
                                requireView().findViewById<TextView>(R.id.spElectronicPinTv).text =
                                    NumberFormat.getCurrencyInstance(Locale.US).format(spouseAgi)
                            } else if (isValidString(irsPaymentDetailModel.getSPPYElectronicFilingPIN())) {
                                requireView().findViewById<TextView>(R.id.spElectronicPinTv).text =
                                    irsPaymentDetailModel.getSPPYElectronicFilingPIN()
                            } else if (isValidString(irsPaymentDetailModel.getSPElectronicFilingPIN())) {
                                requireView().findViewById<TextView>(R.id.spElectronicPinTv).text =
                                    irsPaymentDetailModel.getSPElectronicFilingPIN()
                            }

                            // An empty result is replaced with the zero_dollar_ string. The label
                            // check below then reads that text, so whether it shows the AGI or PIN
                            // label depends on whether that resource contains "$".
                            if (!isValidString(
                                    requireView().findViewById<TextView>(R.id.tpElectronicPinTv).text.toString()
                                )
                            ) {
                                requireView().findViewById<TextView>(R.id.tpElectronicPinTv).text =
                                    getString(R.string.zero_dollar_)
                            }

                            val electronicPIN =
                                requireView().findViewById<TextView>(R.id.tpElectronicPinTv).text.toString()
                            val agiMoney =
                                validateString(electronicPIN).contains("\\$".toRegex())
                            if (agiMoney) {
                                requireView().findViewById<TextView>(R.id.tpPinLbl).text =
                                    getString(R.string.py_agi)
                            } else {
                                requireView().findViewById<TextView>(R.id.tpPinLbl).text =
                                    getString(R.string.py_pin)
                            }


                            // The spouse label follows the same rule, using the spouse's
                            // electronic PIN text.
                            if (!isValidString(
                                    requireView().findViewById<TextView>(R.id.spElectronicPinTv).text.toString()
                                )
                            ) {
                                requireView().findViewById<TextView>(R.id.spElectronicPinTv).text =
                                    getString(R.string.zero_dollar_)
                            }

                            val electronicSpouseAgi =
                                requireView().findViewById<TextView>(R.id.spElectronicPinTv).text.toString()
                            val agiMoneySpouse =
                                validateString(electronicSpouseAgi).contains("\\$".toRegex())
                            if (agiMoneySpouse) {
                                requireView().findViewById<TextView>(R.id.spPinLbl).text =
                                    getString(R.string.py_agi)
                            } else {
                                requireView().findViewById<TextView>(R.id.spPinLbl).text =
                                    getString(R.string.py_pin)
                            }
                        } catch (e: NumberFormatException) {
                            // Reports the parse error with a tag made of the class name and a
                            // fixed suffix. No toast is shown.
                            SendException(mContext, e, javaClass.name + "-495")
                        }


                    } else if (validateString(irsPaymentDetailModel.getOS()).equals(
                            "Failure",
                            true
                        )
                    ) {
                        // Same handling as the personal step: an access-token message logs out and
                        // shows a session toast, and other messages show the generic error.
                        if (validateString(irsPaymentDetailModel.getEM()).equals(
                                "Access Token is invalid",
                                true
                            )
                        ) {
                            logOut(mContext)
                            Toast.makeText(
                                mContext,
                                "Your session is expired",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                mContext, getString(R.string.error_message),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                } else {
                    Toast.makeText(
                        mContext, getString(R.string.error_message),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // This runs on every path while the view exists, so the PIN block is always
                // revealed and the overlay always hidden at the end.
                onFinished?.onFinished("true")
            }

            override fun onResultFail(resultCode: Int, errorMessage: String?) {
                if (view == null) return
                onFinished?.onFinished("true")
            }

        })
    }

    /*get PIN Details Request Model*/
    private fun getPINRequestModel(): IRSPaymentDetailModel {
        // Built with the same fields as the payment request but as separate objects, so the two
        // requests share no instance.
        val pinRequestModel = IRSPaymentDetailModel()
        val pinDetailValues = IRSPaymentDetailModel()
        pinDetailValues.setAT(SharedPreferenceValues.accessToken)
        pinDetailValues.setUId(SharedPreferenceValues.loggedUid)
        pinDetailValues.setDId(SharedPreferenceValues.getDID())
        pinDetailValues.setRID(SharedPreferenceValues.returnRID)
        pinRequestModel.setIRSPayment(pinDetailValues)
        return pinRequestModel
    }

    /*Click Event*/
    private fun setOnClickListener() {
        // Each edit icon opens the screen where its panel's data is entered. The icon is tied to
        // its screen only here, not in the layout.
        requireView().findViewById<ImageView>(R.id.personalDetailsEdit).setOnClickListener {
            if (navigationInterface != null) {
                navigationInterface!!.loadAddPersonalInformationFragment()
            }
        }

        requireView().findViewById<ImageView>(R.id.taxPaymentsEdit).setOnClickListener {
            if (navigationInterface != null) {
                navigationInterface!!.loadIRSPaymentFragment()
            }
        }

        requireView().findViewById<ImageView>(R.id.pinDetailsEdit).setOnClickListener {
            if (navigationInterface != null) {
                navigationInterface!!.loadESignatureFragment()
            }
        }

        // Next always opens the audit screen, whatever the loaded data says; initialization sets
        // its label.
        requireView().findViewById<Button>(R.id.nextBtn).setOnClickListener {
            if (navigationInterface != null) {
                navigationInterface!!.loadAuditFragment()
            }
        }

        // The three toolbars act as tabs. The tapped one gets White text and the dark background
        // and reveals its layout; the other two are reset to text_color, the plain background and
        // GONE. Until a tap, the layout XML decides which panel shows.
        requireView().findViewById<RelativeLayout>(R.id.personalDetailsToolbar)
            .setOnClickListener {
                requireView().findViewById<TextView>(R.id.personalDetailsTv).setTextColor(
                    ContextCompat.getColor(
                        mContext!!, R.color.White
                    )
                )
                requireView().findViewById<TextView>(R.id.taxPaymentsTv).setTextColor(
                    ContextCompat.getColor(
                        mContext!!, R.color.text_color
                    )
                )
                requireView().findViewById<TextView>(R.id.pinDetailsTv).setTextColor(
                    ContextCompat.getColor(
                        mContext!!, R.color.text_color
                    )
                )

                requireView().findViewById<RelativeLayout>(R.id.personalDetailsToolbar).background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_dark_background_summary)
                requireView().findViewById<RelativeLayout>(R.id.taxPaymentsToolbar).background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)
                requireView().findViewById<RelativeLayout>(R.id.pinDetailsToolbar).background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)

                requireView().findViewById<LinearLayout>(R.id.personalDetailsLayout).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.taxPaymentsLayout).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.pinDetailsLayout).visibility =
                    View.GONE
            }

        // Mirror of the personal toolbar handler, with the tax payments toolbar as the selected
        // one.
        requireView().findViewById<RelativeLayout>(R.id.taxPaymentsToolbar)
            .setOnClickListener {
                requireView().findViewById<TextView>(R.id.personalDetailsTv).setTextColor(
                    ContextCompat.getColor(
                        mContext!!, R.color.text_color
                    )
                )
                requireView().findViewById<TextView>(R.id.taxPaymentsTv).setTextColor(
                    ContextCompat.getColor(
                        mContext!!, R.color.White
                    )
                )
                requireView().findViewById<TextView>(R.id.pinDetailsTv).setTextColor(
                    ContextCompat.getColor(
                        mContext!!, R.color.text_color
                    )
                )

                requireView().findViewById<RelativeLayout>(R.id.personalDetailsToolbar).background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)
                requireView().findViewById<RelativeLayout>(R.id.taxPaymentsToolbar).background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_dark_background_summary)
                requireView().findViewById<RelativeLayout>(R.id.pinDetailsToolbar).background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)

                requireView().findViewById<LinearLayout>(R.id.personalDetailsLayout).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.taxPaymentsLayout).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.pinDetailsLayout).visibility =
                    View.GONE
            }

        // Mirror of the personal toolbar handler, with the PIN details toolbar as the selected
        // one.
        requireView().findViewById<RelativeLayout>(R.id.pinDetailsToolbar)
            .setOnClickListener {
                requireView().findViewById<TextView>(R.id.personalDetailsTv).setTextColor(
                    ContextCompat.getColor(
                        mContext!!, R.color.text_color
                    )
                )
                requireView().findViewById<TextView>(R.id.taxPaymentsTv).setTextColor(
                    ContextCompat.getColor(
                        mContext!!, R.color.text_color
                    )
                )
                requireView().findViewById<TextView>(R.id.pinDetailsTv).setTextColor(
                    ContextCompat.getColor(
                        mContext!!, R.color.White
                    )
                )

                requireView().findViewById<RelativeLayout>(R.id.personalDetailsToolbar).background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)
                requireView().findViewById<RelativeLayout>(R.id.taxPaymentsToolbar).background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_background_summary)
                requireView().findViewById<RelativeLayout>(R.id.pinDetailsToolbar).background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.card_dark_background_summary)

                requireView().findViewById<LinearLayout>(R.id.personalDetailsLayout).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.taxPaymentsLayout).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.pinDetailsLayout).visibility =
                    View.VISIBLE
            }

        // Every navigation tap does nothing when navigationInterface is null, as when the host is
        // not a NavigationInterface.
        requireView().findViewById<ImageView>(R.id.backIcon).setOnClickListener {
            // The back target depends on hasPINDetails, which the payment step sets. It is the
            // e-signature screen when a PIN step applies and the IRS payment screen otherwise.
            if (navigationInterface != null) {
                if (hasPINDetails) {
                    navigationInterface!!.loadESignatureFragment()
                } else {
                    navigationInterface!!.loadIRSPaymentFragment()
                }
            }
        }

        // Settings is opened as an activity, unlike the other targets, which are fragments loaded
        // by the host.
        requireView().findViewById<ImageView>(R.id.settingsIcon).setOnClickListener {
            if (navigationInterface != null) {
                navigationInterface!!.openSettingsActivity()
            }
        }
    }

    /*Initialization*/
    private fun initialization() {
        // Only the Next button's label changes here. Its click target is set in
        // setOnClickListener.
        requireView().findViewById<Button>(R.id.nextBtn).text = getString(R.string.review)
    }

    /*Show Progress*/
    private fun showProgress() {
        // The same single overlay view is used for all three loads.
        requireView().findViewById<RelativeLayout>(R.id.mainProgressLayout).visibility =
            View.VISIBLE
    }

    /*Hide Progress*/
    private fun hideProgress() {
        // Called at exactly two points, the two endings of the chain in the payment and PIN
        // callbacks.
        requireView().findViewById<RelativeLayout>(R.id.mainProgressLayout).visibility = View.GONE
    }
}
