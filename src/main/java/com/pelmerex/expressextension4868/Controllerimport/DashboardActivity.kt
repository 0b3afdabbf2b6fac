/*
 * Loads and shows a dashboard for the user's most recent personal extension return, then routes
 * the user to ReturnBaseActivity to create, edit or continue a return. On each resume it runs a
 * chain of async loads: the extensions list, then the personal details, then the IRS payment
 * details, and finally it builds the drawer fragment. Each step passes control to the next through
 * a private OnFinished object. The order matters because the list load saves the PDId and RID that
 * the later requests read, and the details load sets isOutOfCountry, which the payment load uses
 * to pick a due date. Drawer choices come back through this activity's own onFinished and are
 * acted on once the drawer has closed.
 */
package com.pelmerex.expressextension4868.Controllerimport

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.pelmerex.expressextension4868.Controller.Dialogs.SendEmailDialog
import com.pelmerex.expressextension4868.Controller.Fragmentsimport.RightSideNavigationFragment
import com.pelmerex.expressextension4868.Controller.SettingsActivity
import com.pelmerex.expressextension4868.Coreimport.IRSPaymentDetailModel
import com.pelmerex.expressextension4868.Coreimport.PersonalDetailsModel
import com.pelmerex.expressextension4868.Coreimport.PersonalExtensionsListModel
import com.pelmerex.expressextension4868.Interfaceimport.OnFinished
import com.pelmerex.expressextension4868.R
import com.pelmerex.expressextension4868.ServiceClassimport.GetIRSPaymentDetailById
import com.pelmerex.expressextension4868.ServiceClassimport.GetPersonalDetailsById
import com.pelmerex.expressextension4868.ServiceClassimport.GetPersonalExtensionsListByUserId
import com.pelmerex.expressextension4868.ServiceClassimport.ViewForm
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues
import com.pelmerex.expressextension4868.Utils.Utils

import kotlinx.android.synthetic.main.activity_dashboard.*

import java.util.Vector

/**
 * Implements OnFinished itself so the drawer fragment can report a choice; the private OnFinished
 * objects below are used only to chain the network loads.
 */
class DashboardActivity : AppCompatActivity(), OnFinished {

    private val mContext: Context = this@DashboardActivity
    /**
     * Null until the first successful list load; the reversed list is handed to the drawer
     * fragment.
     */
    private var businessLists: Vector<PersonalExtensionsListModel>? = null
    /**
     * Replaced with a fresh Vector holding the server's MRREs entries when a rejected return has
     * any.
     */
    private var errorMessages = Vector<PersonalDetailsModel>()
    /**
     * Set by onFinished just before the drawer closes, then read and cleared in onDrawerClosed.
     */
    private var drawerString = ""
    /**
     * Written by the personal-details load and read by the payment load, so the details call must
     * finish first; it keeps its last value (false at start) when the details load fails.
     */
    private var isOutOfCountry = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        initialization()
        setOnClickListener()
    }


    /**
     * Runs on every resume, not only at first launch, so coming back from another screen reloads
     * the list, details and payment data under the progress layout.
     */
    override fun onResume() {
        super.onResume()
        showProgress()
        getBusinessList(onBusinessListLoaded)
    }

    /**
     * First link of the load chain. A "true" status means at least one extension exists, so
     * details and then payment follow; any other status means none exist, so a new editable form
     * is opened and the dashboard closes.
     */
    private val onBusinessListLoaded: OnFinished = object : OnFinished {


        override fun onFinished(status: String) {
            if (status.equals("true", ignoreCase = true)) {
                getPersonalDetails(onPersonalDetailsLoaded)
            } else {
                hideProgress()
                SharedPreferenceValues.saveEditable(true)
                SharedPreferenceValues.saveNewForm(true)
                startActivity(Intent(mContext, ReturnBaseActivity::class.java))
                finish()
            }
        }
    }
    /**
     * Ignores the status, since getPersonalDetails reports "true" on success and on failure alike,
     * so the payment load always follows.
     */
    private val onPersonalDetailsLoaded: OnFinished = object : OnFinished {


        override fun onFinished(status: String) {
            getIRSPaymentDetail(onPaymentDetailLoaded)
        }
    }
    /**
     * End of the chain started in onResume: hides progress and builds the drawer from the freshly
     * loaded list.
     */
    private val onPaymentDetailLoaded: OnFinished = object : OnFinished {


        override fun onFinished(status: String) {
            hideProgress()
            setRightSideNavigationFragment()
        }
    }

    /**
     * Chain used after a list item is picked in the drawer; it reloads details and payment but
     * leaves the existing drawer fragment in place.
     */
    private val onSelectedPersonalDetailsLoaded: OnFinished = object : OnFinished {


        override fun onFinished(status: String) {
            getIRSPaymentDetail(onSelectedPaymentDetailLoaded)
        }
    }
    private val onSelectedPaymentDetailLoaded: OnFinished = object : OnFinished {


        override fun onFinished(status: String) {
            hideProgress()
        }
    }

    /**
     * To get the list of personal extensions added by the user.
     */
    private fun getBusinessList(callback: OnFinished?) {

        // The request is sent first and the listener is attached right after, so the result has to
        // be delivered after setOnResultListener runs for this callback to fire.
        val getPersonalExtensionsListByUserId = GetPersonalExtensionsListByUserId()
        getPersonalExtensionsListByUserId.getPersonalExtensionsListByUserId(mContext, navigationRequestModel)
        getPersonalExtensionsListByUserId.setOnResultListener(object :
            GetPersonalExtensionsListByUserId.OnGetPersonalExtensionsListByUserId {
            override fun onResultSuccess(personalExtensionsListModel: PersonalExtensionsListModel?) {
                if (personalExtensionsListModel != null) {
                    businessLists = Vector()
                    businessLists!!.addAll(personalExtensionsListModel.personalDetailList!!)
                    if (businessLists != null && businessLists!!.size > 0) {
                        // Reversing puts the server's last entry first, and that entry becomes the
                        // current return. Example: entries [A, B, C] become [C, B, A], so C's PDId
                        // and RID are saved for the details and payment requests.
                        businessLists!!.reverse()
                        SharedPreferenceValues.savePD(businessLists!![0].PDId)
                        SharedPreferenceValues.saveReturnRid(businessLists!![0].RID)
                        callback?.onFinished("true")
                    } else {
                        // An empty list reports "false", which sends onBusinessListLoaded down its
                        // new-form branch.
                        callback?.onFinished("false")
                    }

                } else {
                    // No callback is called on this path, so the chain stops here and the progress
                    // layout is hidden.
                    hideProgress()
                    Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT)
                        .show()
                }
            }

            override fun onResultFail(resultCode: Int, errorMessage: String?) {
                hideProgress()
                Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT)
                    .show()
                // Reports the failure with the class name plus a fixed suffix tag; no callback
                // runs, so the chain stops here.
                SendException(mContext, errorMessage, "${javaClass.name}-982")
            }

        })
    }

    /**
     * Builds a fresh request on every read, so it carries the current access token, device id and
     * user id from SharedPreferenceValues, set on an inner model stored as personalDetail of the
     * outer one.
     */
    private val navigationRequestModel: PersonalExtensionsListModel
        get() {
            val requestModel = PersonalExtensionsListModel()
            val personalDetail = PersonalExtensionsListModel()
            personalDetail.AT = SharedPreferenceValues.getAccessToken()
            personalDetail.dId = SharedPreferenceValues.getDID()
            personalDetail.uId = SharedPreferenceValues.getLoggedUid()
            requestModel.personalDetail = personalDetail
            return requestModel
        }

    private fun setRightSideNavigationFragment() {

        // The fragment gets this activity as its OnFinished, which is how drawer choices reach
        // onFinished below.
        val rightSideNavigation =
            RightSideNavigationFragment(mContext, businessLists, this@DashboardActivity)
        // commitAllowingStateLoss lets the replace go through even when the async result lands
        // after the activity has saved its state, where a plain commit would throw.
        supportFragmentManager.beginTransaction()
            .replace(R.id.navigationContainer, rightSideNavigation).commitAllowingStateLoss()
    }

    /**
     * To get the personal details of the current return and show them on the dashboard
     */
    private fun getPersonalDetails(callback: OnFinished?) {
        // Fills the top card for the saved PDId. Every outcome, including a server failure and a
        // null model, still passes "true" to the callback, so the chain never stalls here.
        val getPersonalDetailsById = GetPersonalDetailsById()
        getPersonalDetailsById.getPersonalDetailsById(mContext, personalDetailsRequestModel)
        getPersonalDetailsById.setOnResultListener(object :
            GetPersonalDetailsById.OnGetPersonalDetailsById {
            override fun onResultSuccess(personalDetailsModel: PersonalDetailsModel?) {
                if (personalDetailsModel != null) {
                    // Only an OS of "Success" (any case) fills the views; "Failure" is handled
                    // below, and any other OS leaves the views untouched.
                    if (Utils.validateString(personalDetailsModel.OS)
                            .equals("Success", ignoreCase = true)
                    ) {
                        val businessName: String
                        // The middle initial is added only when valid. Example: first A, middle B,
                        // last C gives "A B C"; with no middle initial it gives "A C".
                        if (Utils.isValidString(personalDetailsModel.TPMiddleInitial)) {
                            businessName = Utils.validateString(personalDetailsModel.TPFirstName) + " " +
                                    Utils.validateString(personalDetailsModel.TPMiddleInitial) + " " +
                                    Utils.validateString(personalDetailsModel.TPLastName)
                        } else {
                            businessName = Utils.validateString(personalDetailsModel.TPFirstName) + " " +
                                    Utils.validateString(personalDetailsModel.TPLastName)
                        }
                        businessNameTv.text = businessName
                        ssnTv.text = Utils.validateString(personalDetailsModel.TPSSN)

                        // A personalInfoType of "2" shows the spouse row, built the same way as
                        // the taxpayer name; any other value hides both spouse views.
                        if (Utils.validateString(personalDetailsModel.personalInfoType)
                                .equals("2", ignoreCase = true)
                        ) {
                            spouseNameTv.visibility = View.VISIBLE
                            spouseSsnTv.visibility = View.VISIBLE

                            val spouseName: String
                            if (Utils.isValidString(personalDetailsModel.SPMiddleInitial)) {
                                spouseName = Utils.validateString(personalDetailsModel.SPFirstName) + " " +
                                        Utils.validateString(personalDetailsModel.SPMiddleInitial) + " " +
                                        Utils.validateString(personalDetailsModel.SPLastName)
                            } else {
                                spouseName = Utils.validateString(personalDetailsModel.SPFirstName) + " " +
                                        Utils.validateString(personalDetailsModel.SPLastName)
                            }
                            spouseNameTv.text = spouseName
                            spouseSsnTv.text = Utils.validateString(personalDetailsModel.SPSSN)

                        } else {
                            spouseNameTv.visibility = View.GONE
                            spouseSsnTv.visibility = View.GONE
                        }

                        val streetAddress =
                            Utils.validateString(personalDetailsModel.address1) + ", " +
                                    Utils.validateString(personalDetailsModel.address2)
                        // Example: city X, state Y and zip Z give "X, Y Z".
                        val cityStateZip =
                            Utils.validateString(personalDetailsModel.city) + ", " +
                                    Utils.validateString(personalDetailsModel.state) + " " +
                                    Utils.validateString(personalDetailsModel.zip)

                        addressLine1.text = streetAddress
                        addressLine2.text = cityStateZip

                        returnNumberTv.text = Utils.validateString(personalDetailsModel.RN)
                        lastUpdatedOnTv.text = Utils.validateString(personalDetailsModel.UDTS)

                        // FSID decides the status text, the Editable and RetransmitFlow flags
                        // saved for other screens, and which controls show. Values outside "0" to
                        // "4" match no branch and leave views and flags as they were.
                        if (Utils.isValidString(personalDetailsModel.FSID)){

                            when (Utils.validateString(personalDetailsModel.FSID)) {
                                "2" -> {
                                    // Transmitted: read-only. afterTransmitLayout shows, the view
                                    // icon replaces the edit icon, and the liability edit and btm
                                    // are hidden.
                                    SharedPreferenceValues.saveRetransmitFlow(false)
                                    statusTv.text = getString(R.string.transmitted_to_the_irs)
                                    SharedPreferenceValues.saveEditable(false)
                                    errorViewIcon.visibility = View.GONE
                                    afterTransmitLayout.visibility = View.VISIBLE
                                    personalDetailsEditIcon.visibility = View.GONE
                                    personalDetailsViewIcon.visibility = View.VISIBLE
                                    liabilityEdit.visibility = View.GONE
                                    btm.visibility = View.GONE
                                }
                                "3" -> {
                                    // Accepted: the same read-only layout as transmitted; only the
                                    // status text differs.
                                    SharedPreferenceValues.saveRetransmitFlow(false)
                                    statusTv.text = getString(R.string.accepted_by_the_irs)
                                    SharedPreferenceValues.saveEditable(false)
                                    errorViewIcon.visibility = View.GONE
                                    afterTransmitLayout.visibility = View.VISIBLE
                                    personalDetailsEditIcon.visibility = View.GONE
                                    personalDetailsViewIcon.visibility = View.VISIBLE
                                    liabilityEdit.visibility = View.GONE
                                    btm.visibility = View.GONE
                                }
                                "0", "1" -> {
                                    // In progress: editable, with afterTransmitLayout hidden and
                                    // the edit controls and btm shown.
                                    SharedPreferenceValues.saveRetransmitFlow(false)
                                    statusTv.text = getString(R.string.in_progress)
                                    SharedPreferenceValues.saveEditable(true)
                                    errorViewIcon.visibility = View.GONE
                                    afterTransmitLayout.visibility = View.GONE
                                    personalDetailsEditIcon.visibility = View.VISIBLE
                                    personalDetailsViewIcon.visibility = View.GONE
                                    liabilityEdit.visibility = View.VISIBLE
                                    btm.visibility = View.VISIBLE
                                }
                                "4" -> {
                                    // Rejected: editable again, with the retransmit flag set.
                                    // errorViewIcon is not reset here, so without MRREs entries it
                                    // keeps whatever visibility it had before.
                                    SharedPreferenceValues.saveRetransmitFlow(true)
                                    statusTv.text = getString(R.string.rejected_by_the_irs)
                                    SharedPreferenceValues.saveEditable(true)
                                    afterTransmitLayout.visibility = View.GONE
                                    personalDetailsEditIcon.visibility = View.VISIBLE
                                    personalDetailsViewIcon.visibility = View.GONE
                                    liabilityEdit.visibility = View.VISIBLE
                                    btm.visibility = View.VISIBLE

                                    if (personalDetailsModel.MRREs != null) {
                                        if (personalDetailsModel.MRREs!!.size > 0) {
                                            errorMessages = Vector()
                                            errorMessages.addAll(personalDetailsModel.MRREs!!)
                                            // The first entry with R0000-902-01 hides the two
                                            // views and ends the loop, so any matching entry
                                            // decides. Example: codes [R0000-902-01, X] hide both.
                                            for (errorEntry in personalDetailsModel.MRREs!!){
                                                if (Utils.validateString(errorEntry.EC)
                                                        .equals("R0000-902-01", ignoreCase = true)
                                                ){
                                                    nextBtn.visibility = View.GONE
                                                    errorViewIcon.visibility = View.GONE
                                                    break
                                                }else{
                                                    // Entries before a match show both views for a
                                                    // moment; a later match still hides them, and with
                                                    // no match both stay visible.
                                                    nextBtn.visibility = View.VISIBLE
                                                    errorViewIcon.visibility = View.VISIBLE
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }



                        // This runs after the FSID branch for every status and only while the edit
                        // icon is visible. As in the loop above, any single matching entry hides
                        // the edit icon.
                        if (personalDetailsModel.MRREs != null) {
                            if (personalDetailsModel.MRREs!!.size > 0) {
                                // For FSID "2" and "3" the edit icon is already gone, so this
                                // check only affects the editable states.
                                if (personalDetailsEditIcon.visibility == View.VISIBLE ) {
                                    var hasUnfixableError = false
                                    for (errorEntry in personalDetailsModel.MRREs!!) {
                                        if (Utils.validateString(errorEntry.EC).equals("R0000-902-01", ignoreCase = true)) {
                                            hasUnfixableError = true
                                            break
                                        }
                                    }
                                    personalDetailsEditIcon.visibility = if (hasUnfixableError) View.GONE else View.VISIBLE
                                }
                            }
                        }

                        // Compared with "true" ignoring case; any other value, including a missing
                        // one, counts as false.
                        isOutOfCountry =
                            Utils.validateString(personalDetailsModel.IsOutOfCountry).equals("true", ignoreCase = true)


                    } else {
                        // Only the access-token message logs the user out; any other failure shows
                        // the generic error.
                        if (Utils.validateString(personalDetailsModel.OS)
                                .equals("Failure", ignoreCase = true)
                        ) {
                            if (Utils.validateString(personalDetailsModel.EM)
                                    .equals("Access Token is invalid", ignoreCase = true)
                            ) {
                                Utils.logOut(mContext)
                                Toast.makeText(mContext, "Your session is expired", Toast.LENGTH_SHORT)
                                    .show()
                            } else {
                                Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    }

                } else {
                    Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT)
                        .show()
                }
                // Reached for every success outcome, so the payment load runs even after a logout.
                callback?.onFinished("true")
            }

            // A transport failure also passes "true", so the payment load and hideProgress still
            // run; no toast is shown on this path.
            override fun onResultFail(resultCode: Int, errorMessage: String?) {
                callback?.onFinished("true")
                SendException(mContext, errorMessage, "${javaClass.name}-388")
            }

        })
    }


    /**
     * To get the IRS payment details of the current return
     */
    private fun getIRSPaymentDetail(callback: OnFinished?) {
        // Uses the saved return RID, so it describes the same return that the list load picked or
        // that a later selection saved.
        val getIRSPaymentDetailById = GetIRSPaymentDetailById()
        getIRSPaymentDetailById.getIRSPaymentDetailById(mContext, irsPaymentRequestModel)
        getIRSPaymentDetailById.setOnResultListener(object :
            GetIRSPaymentDetailById.OnGetIRSPaymentDetailById {
            override fun onResultSuccess(irsPaymentDetailModel: IRSPaymentDetailModel?) {
                if (irsPaymentDetailModel != null) {
                    if (Utils.validateString(irsPaymentDetailModel.OS)
                            .equals("Success", ignoreCase = true)
                    ) {

                        // Tax year and due dates are filled only when TY is valid. Out-of-country
                        // returns use the NUS due date; both cases set the extended due date only
                        // when it is valid and otherwise leave the old text.
                        if (Utils.isValidString(irsPaymentDetailModel.TY)) {
                            taxYearTv.text = irsPaymentDetailModel.TY
                            val taxPeriod = "Calendar Tax Year: " + irsPaymentDetailModel.TY
                            taxPeriodTv.text = taxPeriod

                            if (isOutOfCountry){
                                taxDueDateTv.text = SharedPreferenceValues.getForm4868NUSDueDate()
                                val ext = SharedPreferenceValues.getForm4868ExtDueDate()
                                if (Utils.isValidString(ext)) {
                                    extendedDueDateTv.text = ext
                                }
                            }else{
                                taxDueDateTv.text = SharedPreferenceValues.getForm4868DueDate()
                                val ext = SharedPreferenceValues.getForm4868ExtDueDate()
                                if (Utils.isValidString(ext)) {
                                    extendedDueDateTv.text = ext
                                }
                            }



                        }


                        // PBALOPTION "0" hides the balance card and "1" shows and fills it; any
                        // other value leaves its visibility unchanged.
                        if (Utils.validateString(irsPaymentDetailModel.PBALOPTION)
                                .equals("0", ignoreCase = true)
                        ) {
                            balanceDueLayout.visibility = View.GONE
                        } else if (Utils.validateString(irsPaymentDetailModel.PBALOPTION)
                                .equals("1", ignoreCase = true)
                        ) {
                            balanceDueLayout.visibility = View.VISIBLE

                            // Each amount is set only when valid, so a missing one keeps the
                            // previous text; that check also covers the !! below.
                            if (Utils.isValidString(irsPaymentDetailModel.PBALDUE)) {
                                taxLiabilityTv.text = Utils.amountFormatWithCommaDollar(irsPaymentDetailModel.PBALDUE!!)
                            }
                            if (Utils.isValidString(irsPaymentDetailModel.PPAYMENTTOIRS)) {
                                amountToIrsTv.text =
                                    Utils.amountFormatWithCommaDollar(irsPaymentDetailModel.PPAYMENTTOIRS!!)
                            }

                            // "0" and "1" map to two string resources; any other id keeps the old
                            // text.
                            if (Utils.validateString(irsPaymentDetailModel.IRSPaymentOptionId)
                                    .equals("0", ignoreCase = true)
                            ) {
                                irsPaymentOptionTv.text = getString(R.string.check_or_money_order)
                            } else if (Utils.validateString(irsPaymentDetailModel.IRSPaymentOptionId)
                                    .equals("1", ignoreCase = true)
                            ) {
                                irsPaymentOptionTv.text = getString(R.string.e_f_w)
                            }

                        }

                    } else {
                        // Unlike the details handler, a failure other than an invalid token shows
                        // no toast here. The comparison ignores case, so it matches the same
                        // message the other handlers check.
                        if (Utils.validateString(irsPaymentDetailModel.OS)
                                .equals("Failure", ignoreCase = true)
                        ) {
                            if (Utils.validateString(irsPaymentDetailModel.EM)
                                    .equals("Access Token is Invalid", ignoreCase = true)
                            ) {
                                Toast.makeText(mContext,  "Your session is expired", Toast.LENGTH_SHORT)
                                    .show()
                                Utils.logOut(mContext)
                            }
                        }
                    }

                } else {
                    Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT)
                        .show()
                }
                // Always "true", so the waiting handler hides progress whatever happened.
                callback?.onFinished("true")
            }

            // hideProgress is left to the callback rather than done here.
            override fun onResultFail(resultCode: Int, errorMessage: String?) {
                callback?.onFinished("true")
                SendException(mContext, errorMessage, "${javaClass.name}-489")
            }

        })
    }


    /**
     * Builds a fresh request on each read, with the token, user, device and saved return RID on an
     * inner model stored as IRSPayment.
     */
    private val irsPaymentRequestModel: IRSPaymentDetailModel
        get() {
            val requestModel = IRSPaymentDetailModel()
            val irsPayment = IRSPaymentDetailModel()
            irsPayment.AT = SharedPreferenceValues.getAccessToken()
            irsPayment.uId = SharedPreferenceValues.getLoggedUid()
            irsPayment.dId = SharedPreferenceValues.getDID()
            irsPayment.RID = SharedPreferenceValues.returnRID
            requestModel.IRSPayment = irsPayment
            return requestModel
        }
    /**
     * Carries the saved PDId so the details match the chosen extension.
     */
    private val personalDetailsRequestModel: PersonalDetailsModel
        get() {
            val requestModel = PersonalDetailsModel()
            val personalDetails = PersonalDetailsModel()
            personalDetails.AT = SharedPreferenceValues.getAccessToken()
            personalDetails.dId = SharedPreferenceValues.getDID()
            personalDetails.uId = SharedPreferenceValues.getLoggedUid()
            personalDetails.PDId = SharedPreferenceValues.getPD()
            requestModel.personalDetail = personalDetails
            return requestModel
        }
    private fun setOnClickListener() {

        // The error, view, edit and liability controls all go through navigation, which opens
        // ReturnBaseActivity in edit mode at the named fragment and closes the dashboard.
        errorViewIcon.setOnClickListener {
            navigation("ErrorListFragment")
        }

        sendEmailLayout.setOnClickListener {
            val sendEmailDialog = SendEmailDialog(mContext, false)
            // mContext is this activity, so the cast holds and the dialog uses this activity's
            // fragment manager.
            sendEmailDialog.show((mContext as AppCompatActivity).supportFragmentManager, "dialog")
        }

        viewPdfLayout.setOnClickListener {
            viewPDF()
        }

        personalDetailsViewIcon.setOnClickListener {
            navigation("AddPersonalInformationFragment")
        }
        personalDetailsEditIcon.setOnClickListener {
            navigation("AddPersonalInformationFragment")
        }

        liabilityEdit.setOnClickListener {
            navigation("IRSPaymentFragment")
        }

        nextBtn.setOnClickListener {
            // Continue opens ReturnBaseActivity with NewForm false and without the isEdit or
            // navigateTo extras that navigation adds.
            SharedPreferenceValues.saveNewForm(false)
            startActivity(Intent(mContext, ReturnBaseActivity::class.java))
            finish()
        }

        navIcon.setOnClickListener {
            drawerLayout.openDrawer(GravityCompat.START)
        }

        // Drawer choices are acted on here, once the drawer has fully closed; drawerString is
        // cleared before acting, so a later close with no new choice does nothing.
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerOpened(drawerView: View) {}
            override fun onDrawerClosed(drawerView: View) {
                if (Utils.isValidString(drawerString)) {
                    // A new extension opens an editable new form, the same as when no extensions
                    // exist.
                    if (drawerString == "CREATE_NEW_EXTENSION") {
                        drawerString = ""
                        SharedPreferenceValues.saveEditable(true)
                        SharedPreferenceValues.saveNewForm(true)
                        startActivity(Intent(mContext, ReturnBaseActivity::class.java))
                        finish()
                    } else if (drawerString == "LIST_ITEM_ON_CLICK") {
                        drawerString = ""
                        // A selected item reloads details and payment under the progress layout
                        // without rebuilding the drawer.
                        showProgress()
                        getPersonalDetails(onSelectedPersonalDetailsLoaded)
                    }
                }
            }

            override fun onDrawerStateChanged(newState: Int) {}
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
        })


        settingsIcon.setOnClickListener {
            // onActivityResult checks for request code 108.
            startActivityForResult(Intent(mContext, SettingsActivity::class.java),108)
        }



    }


    /**
     * Shows progress until onViewForm answers; both of its outcomes hide it.
     */
    private fun viewPDF() {
        showProgress()
        val viewForm = ViewForm()
        viewForm.viewForm(mContext, viewFormRequest)
        viewForm.setOnResultListener(onViewForm)
    }

    private val onViewForm: ViewForm.OnViewForm = object : ViewForm.OnViewForm {

        override fun onResultSuccess(personalExtensionsListModel: PersonalExtensionsListModel?) {
            hideProgress()

            if (personalExtensionsListModel != null) {
                if (Utils.validateString(personalExtensionsListModel.OS).equals("Success", ignoreCase = true)) {

                    if (Utils.isValidString(personalExtensionsListModel.path)) {
                        val pdfViewIntent = Intent(Intent.ACTION_VIEW)
                        pdfViewIntent.data = Uri.parse("https://" + personalExtensionsListModel.path)
                        startActivity(pdfViewIntent)
                    }
                } else if (Utils.validateString(personalExtensionsListModel.OS).equals("Failure", ignoreCase = true)) {
                    // An OS other than Success or Failure shows nothing at all.
                    if (Utils.validateString(personalExtensionsListModel.EM).equals("Access Token is invalid", ignoreCase = true)) {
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

        override fun onResultFail(resultCode: Int, errorMessage: String?) {
            hideProgress()
            Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
            SendException(mContext, errorMessage, "${javaClass.name}-659")
        }
    }


    /**
     * Puts the return RID, user, token and device on an inner model set through setReturn; it is
     * rebuilt on each read.
     */
    private val viewFormRequest: PersonalExtensionsListModel
        get() {
            val requestModel = PersonalExtensionsListModel()
            val returns = PersonalExtensionsListModel()
            returns.RID = SharedPreferenceValues.returnRID
            returns.uId = SharedPreferenceValues.getLoggedUid()
            returns.AT = SharedPreferenceValues.getAccessToken()
            returns.dId = SharedPreferenceValues.getDID()
            requestModel.setReturn(returns)
            return requestModel
        }
    /**
     * To set the next button text
     */
    private fun initialization() {
        nextBtn.text = getString(R.string.continue_)
    }


    /**
     * Used by the view, edit, error and liability controls: saves NewForm false, passes isEdit
     * true and the fragment name under navigateTo, then finishes the dashboard.
     */
    private fun navigation(navigateTo: String) {
        SharedPreferenceValues.saveNewForm(false)
        val intent = Intent(mContext, ReturnBaseActivity::class.java)
        val bundle = Bundle()
        bundle.putBoolean("isEdit", true)
        bundle.putString("navigateTo", navigateTo)
        intent.putExtras(bundle)
        startActivity(intent)
        finish()
    }



    /**
     * Called by the drawer fragment. The status is stored before the drawer closes so
     * onDrawerClosed can read it; any string other than the two handled there is kept but has no
     * effect.
     */
    override fun onFinished(status: String) {
        drawerString = status
        drawerLayout.closeDrawer(GravityCompat.START)
    }

    override fun onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers()
        } else {
            super.onBackPressed()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result 888 for request 108 does anything: it sets MyAccountEdit and opens
        // ReturnBaseActivity at TaxProfessionalDetailsFragment in edit mode. Any other result
        // leaves the dashboard as it is.
        if (requestCode == 108 && resultCode == 888){
            SharedPreferenceValues.saveMyAccountEdit(true)
            val intent = Intent(mContext, ReturnBaseActivity::class.java)
            val bundle = Bundle()
            bundle.putBoolean("isEdit", true)
            bundle.putString("navigateTo", "TaxProfessionalDetailsFragment")
            intent.putExtras(bundle)
            startActivity(intent)
            finish()
        }
    }

    /**
     * The visibility of mainProgressLayout is the only progress state; overlapping loads are not
     * counted, so the first hideProgress clears it.
     */
    private fun showProgress() {
        mainProgressLayout.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        mainProgressLayout.visibility = View.GONE
    }

}
