/*
 * Collects a taxpayer's personal details, an optional spouse's details and a mailing address, and
 * passes them to UpdatePersonalInformation as an add or an update. When isNewForm is false, the
 * fragment first fetches the saved record and fills the form from it. It keeps the saved time zone
 * in timeZone until the chosen state's time zone list arrives. Picking a state calls
 * setTimeZoneSpinner, which fills the parallel timeZoneIds and timeZoneNames vectors and reports
 * back through onTimeZonesLoaded. The visibility of forMeLayout and forMeSpouseLayout is the only
 * record of single versus joint filing, and both isInputValid and getSaveRequestModel read it. The
 * Next button validates, builds the request and, on success, stores the returned ids in shared
 * preferences before moving to the IRS payment screen.
 */
package com.pelmerex.expressextension4868.Controller.Fragmentsimport

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.pelmerex.expressextension4868.Controller.Dialogs.CommonDialog
import com.pelmerex.expressextension4868.Controller.Dialogs.DoIQualifyDialog
import com.pelmerex.expressextension4868.Coreimport.PersonalDetailsModel
import com.pelmerex.expressextension4868.Coreimport.TimeZoneModel
import com.pelmerex.expressextension4868.Interfaceimport.NavigationInterface
import com.pelmerex.expressextension4868.Interfaceimport.OnFinished
import com.pelmerex.expressextension4868.R
import com.pelmerex.expressextension4868.Repositoryimport.DatabaseHandler
import com.pelmerex.expressextension4868.ServiceClassimport.GetPersonalDetailsById
import com.pelmerex.expressextension4868.ServiceClassimport.GetTimeZoneDetailsByStateId
import com.pelmerex.expressextension4868.ServiceClassimport.UpdatePersonalInformation
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues.getAccessToken
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues.getCPA
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues.getDID
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues.getLoggedUid
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues.getPD
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues.isEditable
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues.isNewForm
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues.saveJoint
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues.saveNewForm
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues.saveNewUser
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues.savePD
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues.saveReturnRid
import com.pelmerex.expressextension4868.Utils.Utils
import com.pelmerex.expressextension4868.Utils.Utils.isValidString
import com.pelmerex.expressextension4868.Utils.Utils.validateString
import com.pelmerex.expressextension4868.Utils.getTextFromTextView
import com.pelmerex.expressextension4868.Utils.isValidSSN

import kotlinx.android.synthetic.main.fragment_add_personal_information.*

import java.util.Vector

/**
 * The view properties used throughout come from the kotlinx synthetic import and resolve against
 * the fragment's current view. For that reason, callbacks that may arrive after the view is
 * destroyed return early when view is null.
 */
class AddPersonalInformationFragment : Fragment {

    /**
     * Both fields are set by the two-argument constructor. When the framework re-creates the
     * fragment through the no-arg constructor, they come from the hosting activity.
     */
    private var mContext: Context? = null
        get() = field ?: context
    /**
     * Every use goes through ?., so when neither the constructor nor the activity supplies an
     * interface, the navigation taps do nothing.
     */
    private var navigationInterface: NavigationInterface? = null
        get() = field ?: activity as? NavigationInterface

    constructor()

    /**
     * Used when the host builds the fragment itself. The many mContext!! calls rely on either this
     * argument or the attached context being present.
     */
    constructor(mContext: Context, navigationInterface: NavigationInterface) : this() {
        this.mContext = mContext
        this.navigationInterface = navigationInterface
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.fragment_add_personal_information,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initialization must run before setOnClickListener and preFillData, because it creates
        // databaseHandler and the spinner adapters that the state listener and the prefill
        // callback both use.
        initialization()
        setOnClickListener()
        // isNewForm picks the screen mode: an empty add form, or an update form whose fields are
        // loaded from the server.
        if (isNewForm) {
            titleTv.text = getString(R.string.add_personal_information)
            nextBtn.text = getString(R.string.save_and_next)
        } else {
            titleTv.text = getString(R.string.update_personal_information)
            nextBtn.text = getString(R.string.update)
            // Only the update mode loads data; the add mode leaves timeZone empty, so time zone
            // lists open on their placeholder.
            preFillData()
        }
    }

    private fun preFillData() {
        // The progress overlay stays up until one of the two callbacks of onGetPersonalDetailsById
        // hides it.
        showProgress()
        val getPersonalDetailsById = GetPersonalDetailsById()
        getPersonalDetailsById.getPersonalDetailsById(mContext!!, getPreFillDataRequestModel())
        getPersonalDetailsById.setOnResultListener(onGetPersonalDetailsById)
    }

    /**
     * Handles the load started by preFillData. The server reports its outcome in the os field,
     * "Success" or "Failure", compared without case; any other value only hides the progress
     * overlay.
     */
    private val onGetPersonalDetailsById = object : GetPersonalDetailsById.OnGetPersonalDetailsById {
        override fun onResultSuccess(personalDetailsModel: PersonalDetailsModel?) {
            // A response that arrives after the view is gone is dropped, since the synthetic view
            // properties need a live view.
            if (view == null) return
            hideProgress()
            // A null model falls through to the generic error toast at the end.
            personalDetailsModel?.let { model ->
                if (validateString(model.os).equals("Success", ignoreCase = true)) {
                    // Personal info type "2" is the joint form, the same value getSaveRequestModel
                    // writes when the for-me layout is hidden. Any other value takes the
                    // single-filer branch.
                    if (validateString(model.getPersonalInfoType()).equals(
                            "2",
                            ignoreCase = true
                        )
                    ) {
                        // performClick runs the selector's own click listener, so the joint
                        // layouts are switched by the same code a user tap uses.
                        forSpouseUnSelectedTv.performClick()
                        spouseFirstNameEt.setText(validateString(model.getSPFirstName()))
                        spouseMiddleNameEt.setText(validateString(model.getSPMiddleInitial()))
                        spouseLastNameEt.setText(validateString(model.getSPLastName()))
                        // getIndex matches the saved suffix text; an empty or unknown suffix
                        // selects position 0.
                        spouseSuffixSpinner.setSelection(
                            getIndex(
                                spouseSuffixSpinner,
                                validateString(model.getSPSuffix())
                            )
                        )
                        spouseSsnEt.setText(validateString(model.getSPSSN()))
                        spouseDayTimePhoneEt.setText(validateString(model.getSPDayTimePhone()))
                    } else {
                        forMeUnSelectedTv.performClick()
                    }
                    firstNameEt.setText(validateString(model.getTPFirstName()))
                    middleNameEt.setText(validateString(model.getTPMiddleInitial()))
                    lastNameEt.setText(validateString(model.getTPLastName()))
                    suffixSpinner.setSelection(
                        getIndex(
                            suffixSpinner,
                            validateString(model.getTPSuffix())
                        )
                    )
                    ssnEt.setText(validateString(model.getTPSSN()))
                    dayTimePhoneEt.setText(validateString(model.getTPDayTimePhone()))
                    // Booleans arrive as strings; only "true", in any case, counts as set, which
                    // matches the "true"/"false" strings that getSaveRequestModel sends.
                    val isForeignAddress = validateString(model.getIsForeignAddress())
                        .equals("true", ignoreCase = true)
                    // Setting isChecked fires the checkbox listener only when the checked state
                    // actually changes, so the time zone row is also set explicitly below.
                    isAddressOutsideCb.isChecked = isForeignAddress
                    timeZoneLayout.visibility = if (isForeignAddress) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    if (!isForeignAddress) {
                        // The saved time zone is kept in a field, not applied to the spinner here.
                        // The time zone list is loaded later, when the state selection below
                        // triggers setTimeZoneSpinner. onTimeZonesLoaded then picks this value once
                        // that list exists.
                        timeZone = model.getTimeZone()
                    }
                    // The province is filled whatever the address kind; the checkbox listener
                    // decides whether its field is shown.
                    provinceEt.setText(validateString(model.getState()))
                    // The saved country id is turned into a country name through the local
                    // database, and the spinner position is then found by that name.
                    countrySpinner.setSelection(
                        getIndex(
                            countrySpinner,
                            databaseHandler!!.getCountryNameFromCID(
                                validateString(
                                    model.getCountryId()
                                )
                            )
                        )
                    )
                    // The address lines, city and zip are copied as text, with validateString
                    // applied to each saved value.
                    address1Et.setText(validateString(model.getAddress1()))
                    address2Et.setText(validateString(model.getAddress2()))
                    cityEt.setText(validateString(model.getCity()))
                    zipEt.setText(validateString(model.getZip()))
                    // When this changes the selection, the spinner reports the new position to its
                    // listener, which loads that state's time zones.
                    stateSpinner.setSelection(
                        getIndex(
                            stateSpinner,
                            databaseHandler!!.getStatenameFromSID(
                                validateString(
                                    model.getStateId()
                                )
                            )
                        )
                    )
                    // usCitizenCb holds the out-of-country flag; the save path writes it back to
                    // the same field.
                    usCitizenCb.isChecked =
                        validateString(model.getIsOutOfCountry()).equals("true", ignoreCase = true)
                    withHoldingCb.isChecked =
                        validateString(model.getIsNoIncomeTaxWithHolding()).equals(
                            "true",
                            ignoreCase = true
                        )
                } else if (validateString(model.os).equals("Failure", ignoreCase = true)) {
                    // This exact server message ends the session, so the user is logged out before
                    // the toast is shown.
                    if (validateString(model.em).equals(
                            "Access Token is invalid",
                            ignoreCase = true
                        )
                    ) {
                        Utils.logOut(mContext)
                        Toast.makeText(
                            mContext,
                            "Your session is expired",
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        // Any other failure shows the server's own message.
                        Toast.makeText(
                            mContext,
                            validateString(model.em),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            } ?: Toast.makeText(
                mContext,
                getString(R.string.error_message),
                Toast.LENGTH_SHORT
            ).show()
        }

        // On a service failure, the user sees the generic message and the error goes to
        // SendException, tagged with this listener's class name and a fixed suffix.
        override fun onResultFail(resultCode: Int, errorMessage: String?) {
            if (view == null) return
            hideProgress()
            Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
            SendException(
                mContext, errorMessage, javaClass.name + "-" + "256"
            )
        }
    }

    /**
     * Spinner position k maps to timeZoneIds[k]: index 0 holds the "-1" placeholder, and the ids
     * follow in the server's order. The vector is null until a state's list first loads, and it is
     * reset to null when a state has none.
     */
    private var timeZoneIds: Vector<String>? = null
    /**
     * Labels backing the time zone adapter, aligned with timeZoneIds; this vector is replaced on
     * each successful load but is not cleared on failure.
     */
    private var timeZoneNames: Vector<String>? = null

    /**
     * Callback for setTimeZoneSpinner. "true" means a non-empty list is now in the spinner. The
     * row is shown only for a US address, and the saved time zone is selected if there is one.
     * "false" hides the row and drops the previous state's list, so no time zone is sent.
     */
    private val onTimeZonesLoaded = object : OnFinished {
        override fun onFinished(status: String) {
            if (view == null) return
            if (status.equals("true", ignoreCase = true)) {
                // The checkbox is read again here because the list can arrive after the user has
                // switched to a foreign address, where the row must stay hidden.
                timeZoneLayout.visibility =
                    if (isAddressOutsideCb.isChecked) View.GONE else View.VISIBLE
                // For a new form timeZone stays empty, so the spinner keeps its placeholder.
                if (isValidString(timeZone)) {
                    timeZoneSpinner.setSelection(getTimeZoneIndex())
                }
            } else {
                timeZoneLayout.visibility = View.GONE
                timeZoneIds = null
                timeZoneSpinner.adapter = null
            }

        }

    }

    /**
     * Finds the spinner position of the saved timeZone by a case-insensitive scan of timeZoneIds,
     * falling back to 0, the placeholder. For ids ["-1", "A", "B"] and timeZone "b", it returns 2.
     * The !! holds because the only caller runs right after a successful load has filled
     * timeZoneIds.
     */
    private fun getTimeZoneIndex(): Int {
        timeZoneIds!!.let { ids ->
            for (k in ids.indices) {
                if (validateString(ids[k]).equals(timeZone, ignoreCase = true)) {
                    return k
                }
            }
        }
        return 0
    }

    /**
     * Starts a time zone lookup for one state id and reports the outcome to onFinished as the
     * string "true" or "false". Each call creates its own service object. The success path
     * rebuilds both vectors and the spinner adapter before it reports "true".
     */
    private fun setTimeZoneSpinner(stateId: String, onFinished: OnFinished) {
        val getTimeZoneDetailsByStateId = GetTimeZoneDetailsByStateId()
        getTimeZoneDetailsByStateId.getTimeZoneDetailsByStateId(
            mContext!!,
            getTimeZoneRequestModel(stateId)
        )
        getTimeZoneDetailsByStateId.setOnResultListener(object :
            GetTimeZoneDetailsByStateId.OnGetTimeZoneDetailsByStateId {
            override fun onResultSuccess(timeZoneModel: Vector<TimeZoneModel>?) {
                // The view check comes before timeZoneSpinner is touched. The failure path below
                // has no such check, because it only calls onFinished, which checks for itself.
                if (view == null) return
                // A null or empty result only reports "false", on which onTimeZonesLoaded drops the
                // previous list and adapter.
                if (timeZoneModel != null && timeZoneModel.size > 0) {
                    // Fresh vectors are made so that entries from the previously selected state
                    // never mix into this list.
                    timeZoneIds = Vector()
                    timeZoneNames = Vector()
                    // The placeholder keeps position 0 meaning "nothing chosen": isInputValid
                    // rejects position 0, and real ids start at position 1. Two entries from the
                    // server therefore give a three-item spinner.
                    timeZoneIds?.add("-1")
                    timeZoneNames?.add("--Select Time Zone--")
                    for (k in timeZoneModel.indices) {
                        // Each server entry adds its value to the ids and its text to the labels
                        // at the same index, which keeps the two vectors aligned.
                        timeZoneIds?.add(timeZoneModel[k].getTZVal())
                        timeZoneNames?.add(timeZoneModel[k].getTZTxt())
                    }
                    // The adapter is built over timeZoneNames itself, so the labels and
                    // timeZoneIds stay index-aligned with the spinner.
                    val adapter =
                        ArrayAdapter(mContext!!, R.layout.layout_common_spinner, timeZoneNames!!)
                    timeZoneSpinner.adapter = adapter
                    // "true" is reported only after the adapter is in place, so onTimeZonesLoaded
                    // can select a position in the new list.
                    onFinished.onFinished("true")
                } else {
                    onFinished.onFinished("false")
                }
            }

            override fun onResultFail(resultCode: Int, errorMessage: String?) {
                // Reporting "false" hides the row and drops the previous list before the error is
                // sent to SendException.
                onFinished.onFinished("false")
                SendException(
                    mContext, errorMessage, javaClass.name + "-" + "317"
                )
            }
        })
    }

    /**
     * Requests wrap an inner model in an outer one; here the inner business model carries only the
     * state id. The other request builders use the same two-level shape through setPersonalDetail.
     */
    private fun getTimeZoneRequestModel(stateId: String): TimeZoneModel {
        val model = TimeZoneModel()
        val business = TimeZoneModel()
        business.setSID(stateId)
        model.setBusiness(business)
        return model
    }

    /**
     * Returns the first position whose item text equals value, ignoring case. It returns 0 when
     * value is not a valid string, the spinner is empty or nothing matches. If the item at
     * position 2 reads "Jr", a value of "JR" returns 2.
     */
    private fun getIndex(spinner: Spinner, value: String?): Int {
        if (isValidString(value)) {
            val itemCount = spinner.count
            if (itemCount > 0) {
                for (k in 0 until itemCount) {
                    if ((spinner.getItemAtPosition(k)).toString().equals(value, ignoreCase = true)) {
                        return k
                    }
                }
            }
        }
        return 0
    }

    /**
     * Load request: the inner model carries the access token, the DID, the logged-in user id and
     * the PD id from shared preferences. The PD id is the one that savePD stores after a
     * successful save.
     */
    private fun getPreFillDataRequestModel(): PersonalDetailsModel {
        val model = PersonalDetailsModel()
        val personalDetail = PersonalDetailsModel()
        personalDetail.at = getAccessToken()
        personalDetail.setDId(getDID())
        personalDetail.setUId(getLoggedUid())
        personalDetail.setPDId(getPD())
        model.setPersonalDetail(personalDetail)
        return model
    }

    /**
     * Registers every listener on the form, including the text watchers at the end. It is called
     * once from onViewCreated, after the adapters exist.
     */
    private fun setOnClickListener() {
        stateSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The listener passes position + 1 to getStateIDFromPosition, the same offset that
                // getSaveRequestModel uses, so the two must change together. Position 0 also
                // starts a lookup.
                setTimeZoneSpinner(
                    databaseHandler!!.getStateIDFromPosition((position + 1).toString()),
                    onTimeZonesLoaded
                )
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Switches the address block between a US address (state spinner, time zone row and a
        // "*ZIP Code" hint) and a foreign one (province text, country spinner and a "*ZIP Or
        // Postal Code" hint). The zip error is cleared because isInputValid checks the zip code
        // only for a US address.
        isAddressOutsideCb.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            Utils.clearError(zipInputLayout)
            if (isChecked) {
                provinceInputLayout.visibility = View.VISIBLE
                stateSpinnerLayout.visibility = View.GONE
                countrySpinnerLayout.visibility = View.VISIBLE
                timeZoneLayout.visibility = View.GONE
                zipInputLayout.hint = "*ZIP Or Postal Code"
            } else {
                provinceInputLayout.visibility = View.GONE
                stateSpinnerLayout.visibility = View.VISIBLE
                countrySpinnerLayout.visibility = View.GONE
                timeZoneLayout.visibility = View.VISIBLE
                zipInputLayout.hint = "*ZIP Code"
            }
        }

        backIcon.setOnClickListener {
            // A CPA value of "2" sends the user back to the tax professional details screen; any
            // other value goes to the dashboard.
            if (getCPA().equals("2", ignoreCase = true)) {
                navigationInterface?.loadTaxProfessionalDetailsFragment()
            } else {
                navigationInterface?.loadDashboard()
            }
        }

        settingsIcon.setOnClickListener {
            navigationInterface?.openSettingsActivity()
        }

        nextBtn.setOnClickListener {
            // In read-only mode the button skips validation and saving and moves straight on to
            // the IRS payment screen.
            if (isEditable) {
                // Nothing is sent while any check in isInputValid fails; the failing fields show
                // their errors instead.
                if (isInputValid()) {
                    updatePersonalInformation()
                }
            } else {
                navigationInterface?.loadIRSPaymentFragment()
            }
        }

        // Selecting single filing hides the spouse fields and the joint marker layout. Validation
        // and the save model read these visibilities, so they change only while the form is
        // editable.
        forMeUnSelectedTv.setOnClickListener {
            if (isEditable) {
                spouseLayout.visibility = View.GONE
                forMeLayout.visibility = View.VISIBLE
                forMeSpouseLayout.visibility = View.GONE
            }
        }

        // Selecting joint filing shows the spouse fields and forMeSpouseLayout, which makes
        // validation and saving include the spouse.
        forSpouseUnSelectedTv.setOnClickListener {
            if (isEditable) {
                spouseLayout.visibility = View.VISIBLE
                forMeLayout.visibility = View.GONE
                forMeSpouseLayout.visibility = View.VISIBLE
            }
        }

        textWatchers()

    }

    private fun updatePersonalInformation() {
        // The overlay is hidden by onUpdatePersonalInformation in both outcomes.
        showProgress()
        val updatePersonalInformation = UpdatePersonalInformation()
        updatePersonalInformation.updatePersonalInformation(
            mContext!!,
            getSaveRequestModel()
        )
        updatePersonalInformation.setOnResultListener(onUpdatePersonalInformation)
    }

    /**
     * Handles the save result. On "Success" it updates the stored ids and flags, then navigates.
     * On "Failure" it shows the server message, or logs the user out when the token is invalid. A
     * null model or any other os value only hides the overlay.
     */
    private val onUpdatePersonalInformation = object : UpdatePersonalInformation.OnUpdatePersonalInformation {
        override fun onResultSuccess(personalDetailsModel: PersonalDetailsModel?) {
            hideProgress()
            if (personalDetailsModel != null && validateString(personalDetailsModel.os).equals(
                    "Success",
                    ignoreCase = true
                )
            ) {
                // The return id is stored only when a record was added, not on updates.
                if (isNewForm) {
                    saveReturnRid(personalDetailsModel.rid)
                }
                // The joint flag is stored as "true", or cleared with null, according to the
                // spouse marker layout at save time.
                saveJoint(if (forMeSpouseLayout.visibility == View.VISIBLE) "true" else null)
                // The new PD id is what getPreFillDataRequestModel sends next time, and clearing
                // the new-form flag makes a later visit open in update mode.
                savePD(personalDetailsModel.getPDId())
                saveNewUser(false)
                saveNewForm(false)
                navigationInterface?.loadIRSPaymentFragment()
            } else if (personalDetailsModel != null && validateString(personalDetailsModel.os).equals(
                    "Failure", ignoreCase = true
                )
            ) {
                if (validateString(personalDetailsModel.em).equals(
                        "Access Token is invalid", ignoreCase = true
                    )
                ) {
                    Utils.logOut(mContext)
                    Toast.makeText(
                        mContext, "Your session is expired",
                        Toast.LENGTH_SHORT
                    ).show()
                } else Toast.makeText(
                    mContext, validateString(personalDetailsModel.em),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // The same reporting as the load failure: the overlay is hidden, a generic toast is shown
        // and the error goes to SendException with a fixed suffix.
        override fun onResultFail(resultCode: Int, errorMessage: String?) {
            hideProgress()
            Toast.makeText(
                mContext, getString(R.string.error_message),
                Toast.LENGTH_SHORT
            ).show()
            SendException(
                mContext, errorMessage, javaClass.name + "-" + "628"
            )
        }
    }

    /**
     * Builds the save request from the current widgets. Filing type, spouse fields and address
     * fields are chosen from layout visibility and the foreign-address checkbox. Suffixes left at
     * position 0 are not set, and only an update carries the stored PD id.
     */
    private fun getSaveRequestModel(): PersonalDetailsModel {
        val model = PersonalDetailsModel()
        val personalDetail = PersonalDetailsModel()
        personalDetail.at = getAccessToken()
        personalDetail.setUId(getLoggedUid())
        personalDetail.setDId(getDID())
        personalDetail.personalInfoType =
            if (forMeLayout.visibility == View.VISIBLE) "1" else "2"
        if (isNewForm) {
            personalDetail.setLGT("ADD")
        } else {
            personalDetail.setPDId(getPD())
            personalDetail.setLGT("UPDATE")
        }
        personalDetail.setTPFirstName(firstNameEt.text.toString())
        personalDetail.setTPMiddleInitial(middleNameEt.text.toString())
        personalDetail.setTPLastName(lastNameEt.text.toString())
        // Position 0 of the suffix array is treated as no suffix, so the setter is not called at
        // all.
        if (suffixSpinner.selectedItemPosition != 0) {
            personalDetail.setTPSuffix(suffixSpinner.selectedItem.toString())
        }
        personalDetail.setTPSSN(ssnEt.text.toString())
        personalDetail.setTPDayTimePhone(dayTimePhoneEt.text.toString())
        // Spouse values are sent only for a joint form; a single form leaves them unset even if
        // the hidden fields still hold text.
        if (forMeSpouseLayout.visibility == View.VISIBLE) {
            personalDetail.setSPFirstName(spouseFirstNameEt.text.toString())
            personalDetail.setSPMiddleInitial(spouseMiddleNameEt.text.toString())
            personalDetail.setSPLastName(spouseLastNameEt.text.toString())
            if (spouseSuffixSpinner.selectedItemPosition != 0) {
                personalDetail.setSPSuffix(spouseSuffixSpinner.selectedItem.toString())
            }
            personalDetail.setSPSSN(spouseSsnEt.text.toString())
            personalDetail.setSPDayTimePhone(spouseDayTimePhoneEt.text.toString())
        }
        // Booleans are sent as "true"/"false" strings, the format that the load path parses.
        personalDetail.isForeignAddress = if (isAddressOutsideCb.isChecked) "true" else "false"
        personalDetail.address1 = address1Et.text.toString()
        personalDetail.address2 = address2Et.text.toString()
        personalDetail.city = cityEt.text.toString()
        if (isAddressOutsideCb.isChecked) {
            personalDetail.state = provinceEt.text.toString()
            // The country id is looked up by the raw spinner position, unlike the state id below,
            // which adds one.
            personalDetail.countryId =
                databaseHandler!!.getCountryIDFromPosition(countrySpinner.selectedItemPosition.toString())
        } else {
            // The same position + 1 mapping as the state listener in setOnClickListener.
            personalDetail.stateId = databaseHandler!!.getStateIDFromPosition(
                (stateSpinner.selectedItemPosition + 1).toString()
            )
            // This uses the position-aligned id list from setTimeZoneSpinner. Position 0 would send
            // "-1", but isInputValid rejects that before saving. With no list for the state (the
            // row is hidden) no time zone is sent.
            personalDetail.timeZone = timeZoneIds?.get(timeZoneSpinner.selectedItemPosition)
        }
        personalDetail.zip = zipEt.text.toString()
        // usCitizenCb feeds isOutOfCountry, the field that preFillData reads back into it.
        personalDetail.isOutOfCountry = if (usCitizenCb.isChecked) "true" else "false"
        personalDetail.isNoIncomeTaxWithHolding =
            if (withHoldingCb.isChecked) "true" else "false"
        model.setPersonalDetail(personalDetail)
        return model
    }

    /**
     * Formatting triggers for the four formatting watchers, one per field so that the fields never
     * share state. A flag is armed when the raw text reaches certain lengths. It is cleared just
     * before the watcher rewrites the text, which stops the rewrite's own afterTextChanged call
     * from formatting again.
     */
    private var spSSNFlag = false


    private var spPhoneFlag = false
    private var tpPhoneFlag = false
    private var tpSSNFlag = false

    /**
     * Each watcher clears its field's error as soon as the text changes, removing the message that
     * isInputValid set. The SSN and phone watchers also insert separators in afterTextChanged;
     * their setText calls re-enter the same watcher, and the flags keep that from looping.
     */
    private fun textWatchers() {
        firstNameEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
                Utils.clearError(firstNameInputLayout)
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
        lastNameEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
                Utils.clearError(lastNameInputLayout)
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
        ssnEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
                Utils.clearError(ssnInputLayout)
            }

            // Inserts SSN separators. Typing 1, 2, 3, 4, 5 gives "12345": length 5 arms tpSSNFlag
            // and five digits are found, so the text becomes "123-45-". Reaching "123-45-67"
            // (length 9) arms the flag again, and the ninth digit rewrites "123-45-6789" in the
            // same grouping with the cursor at the end.
            override fun afterTextChanged(s: Editable?) {
                try {
                    var enteredSSN = ssnEt.text.toString()
                    val cleanString = enteredSSN.replace("[()-//s]".toRegex(), "")
                    // If more than 9 characters remain after the regex removal, only the first 9
                    // characters of enteredSSN go on to digit extraction.
                    if (cleanString.trim { it <= ' ' }.length > 9) {
                        enteredSSN = enteredSSN.substring(0, 9)
                    }
                    // \W removes every non-word character, so the hyphens drop out and only
                    // letters, digits and underscores are counted.
                    val extractedDigits = enteredSSN.replace("\\W".toRegex(), "")
                    if (enteredSSN.length == 5 || enteredSSN.length == 9) {
                        tpSSNFlag = true
                    }
                    if (extractedDigits.length == 3 && tpSSNFlag) {
                        tpSSNFlag = false
                        ssnEt.setText(String.format("%s-", extractedDigits.substring(0, 3)))
                        ssnEt.setSelection(ssnEt.text!!.length)
                    } else if (extractedDigits.length == 5 && tpSSNFlag) {
                        tpSSNFlag = false
                        ssnEt.setText(
                            String.format(
                                "%s-%s-",
                                extractedDigits.substring(0, 3),
                                extractedDigits.substring(3, 5)
                            )
                        )
                        ssnEt.setSelection(ssnEt.text!!.length)
                    } else if (extractedDigits.length == 9 && tpSSNFlag) {
                        tpSSNFlag = false
                        ssnEt.setText(
                            String.format(
                                "%s-%s-%s",
                                extractedDigits.substring(0, 3),
                                extractedDigits.substring(3, 5),
                                extractedDigits.substring(5, 9)
                            )
                        )
                        ssnEt.setSelection(ssnEt.text!!.length)
                    }
                } catch (e: Exception) {
                    SendException(
                        mContext, e, javaClass.name + "-" + "726"
                    )
                }
            }

        })
        dayTimePhoneEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
                Utils.clearError(dayTimePhoneInputLayout)
            }

            // Formats the taxpayer phone as "(123) 456-7890". Typing 1, 2, 3 arms tpPhoneFlag at
            // length 3 and gives "(123)". "(123)4" (length 6) arms it again, and the sixth digit
            // turns "(123)456" into "(123) 456". "(123) 4567" (length 10) arms it once more, and
            // the tenth digit gives the full form.
            override fun afterTextChanged(s: Editable?) {
                try {
                    var enteredPhone = dayTimePhoneEt.text.toString()
                    val cleanString = enteredPhone.replace("\\W".toRegex(), "")
                    // With more than 10 word characters, the text is cut to its first 10
                    // characters before digits are extracted.
                    if (cleanString.trim { it <= ' ' }.length > 10) {
                        enteredPhone = enteredPhone.substring(0, 10)
                    }
                    val extractedDigits = enteredPhone.replace("\\W".toRegex(), "")
                    if (enteredPhone.length == 3 || enteredPhone.length == 6 || enteredPhone.length == 10) {
                        tpPhoneFlag = true
                    }
                    if (extractedDigits.length == 3 && tpPhoneFlag) {
                        tpPhoneFlag = false
                        dayTimePhoneEt.setText(String.format("(%s)", extractedDigits.substring(0, 3)))
                        // The cursor is moved past the inserted separators so typing continues at
                        // the end.
                        dayTimePhoneEt.setSelection(dayTimePhoneEt.text!!.length)
                    } else if (extractedDigits.length == 6 && tpPhoneFlag) {
                        tpPhoneFlag = false
                        dayTimePhoneEt.setText(
                            String.format(
                                "(%s) %s",
                                extractedDigits.substring(0, 3),
                                extractedDigits.substring(3, 6)
                            )
                        )
                        dayTimePhoneEt.setSelection(dayTimePhoneEt.text!!.length)
                    } else if (extractedDigits.length == 10 && tpPhoneFlag) {
                        tpPhoneFlag = false
                        dayTimePhoneEt.setText(
                            String.format(
                                "(%s) %s-%s",
                                extractedDigits.substring(0, 3),
                                extractedDigits.substring(3, 6),
                                extractedDigits.substring(6, 10)
                            )
                        )
                        dayTimePhoneEt.setSelection(dayTimePhoneEt.text!!.length)
                    }
                } catch (e: Exception) {
                    SendException(
                        mContext, e, javaClass.name + "-" + "789"
                    )
                }
            }

        })
        spouseFirstNameEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                Utils.clearError(spouseFirstNameInputLayout)
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
        spouseLastNameEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                Utils.clearError(spouseLastNameInputLayout)
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
        spouseSsnEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                Utils.clearError(spouseSsnInputLayout)
            }

            // The same rules as the taxpayer SSN watcher, applied to spouseSsnEt with spSSNFlag.
            override fun afterTextChanged(s: Editable?) {
                try {
                    var enteredSSN = spouseSsnEt.text.toString()
                    val cleanString = enteredSSN.replace("[()-//s]".toRegex(), "")
                    if (cleanString.trim { it <= ' ' }.length > 9) {
                        enteredSSN = enteredSSN.substring(0, 9)
                    }
                    val extractedDigits = enteredSSN.replace("\\W".toRegex(), "")
                    if (enteredSSN.length == 5 || enteredSSN.length == 9) {
                        spSSNFlag = true
                    }
                    if (extractedDigits.length == 3 && spSSNFlag) {
                        spSSNFlag = false
                        spouseSsnEt.setText(String.format("%s-", extractedDigits.substring(0, 3)))
                        spouseSsnEt.setSelection(spouseSsnEt.text!!.length)
                    } else if (extractedDigits.length == 5 && spSSNFlag) {
                        spSSNFlag = false
                        spouseSsnEt.setText(
                            String.format(
                                "%s-%s-",
                                extractedDigits.substring(0, 3),
                                extractedDigits.substring(3, 5)
                            )
                        )
                        spouseSsnEt.setSelection(spouseSsnEt.text!!.length)
                    } else if (extractedDigits.length == 9 && spSSNFlag) {
                        spSSNFlag = false
                        spouseSsnEt.setText(
                            String.format(
                                "%s-%s-%s",
                                extractedDigits.substring(0, 3),
                                extractedDigits.substring(3, 5),
                                extractedDigits.substring(5, 9)
                            )
                        )
                        spouseSsnEt.setSelection(spouseSsnEt.text!!.length)
                    }
                } catch (e: Exception) {
                    SendException(
                        mContext, e, javaClass.name + "-" + "886"
                    )
                }
            }

        })
        spouseDayTimePhoneEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                Utils.clearError(spouseDayTimePhoneInputLayout)
            }

            // Same formatting rules as the taxpayer phone watcher, using spPhoneFlag.
            override fun afterTextChanged(s: Editable?) {
                try {
                    var enteredPhone = spouseDayTimePhoneEt.text.toString()
                    val cleanString = enteredPhone.replace("\\W".toRegex(), "")
                    if (cleanString.trim { it <= ' ' }.length > 10) {
                        enteredPhone = enteredPhone.substring(0, 10)
                    }
                    val extractedDigits = enteredPhone.replace("\\W".toRegex(), "")
                    if (enteredPhone.length == 3 || enteredPhone.length == 6 || enteredPhone.length == 10) {
                        spPhoneFlag = true
                    }
                    if (extractedDigits.length == 3 && spPhoneFlag) {
                        spPhoneFlag = false
                        spouseDayTimePhoneEt.setText(
                            String.format(
                                "(%s)",
                                extractedDigits.substring(0, 3)
                            )
                        )
                        spouseDayTimePhoneEt.setSelection(spouseDayTimePhoneEt.text!!.length)
                    } else if (extractedDigits.length == 6 && spPhoneFlag) {
                        spPhoneFlag = false
                        spouseDayTimePhoneEt.setText(
                            String.format(
                                "(%s) %s",
                                extractedDigits.substring(0, 3),
                                extractedDigits.substring(3, 6)
                            )
                        )
                        spouseDayTimePhoneEt.setSelection(spouseDayTimePhoneEt.text!!.length)
                    } else if (extractedDigits.length == 10 && spPhoneFlag) {
                        spPhoneFlag = false
                        spouseDayTimePhoneEt.setText(
                            String.format(
                                "(%s) %s-%s",
                                extractedDigits.substring(0, 3),
                                extractedDigits.substring(3, 6),
                                extractedDigits.substring(6, 10)
                            )
                        )
                        spouseDayTimePhoneEt.setSelection(spouseDayTimePhoneEt.text!!.length)
                    }
                } catch (e: Exception) {
                    SendException(
                        mContext, e, javaClass.name + "-" + "949"
                    )
                }
            }

        })
        // The remaining watchers only clear the error of their own field when it is edited.
        address1Et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                Utils.clearError(address1InputLayout)
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
        cityEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                Utils.clearError(cityInputLayout)
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
        provinceEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                Utils.clearError(provinceInputLayout)
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
        zipEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                Utils.clearError(zipInputLayout)
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
    }

    /**
     * Checks every field and sets an error on each one that fails, instead of stopping at the
     * first, so all problems show at once. Spouse fields count only when forMeSpouseLayout is
     * visible, and the zip code only for a US address. A country or state still at position 0
     * shows a toast and returns false at once.
     */
    private fun isInputValid(): Boolean {
        var isValid = true
        if (!isValidString(firstNameEt.text.toString())) {
            Utils.setError(firstNameInputLayout, "Enter a valid first name")
            isValid = false
        }
        if (!isValidString(lastNameEt.text.toString())) {
            Utils.setError(lastNameInputLayout, "Enter a valid last name")
            isValid = false
        }
        val ssn = ssnEt.getTextFromTextView()
        if (!ssn.isValidSSN()) {
            Utils.setError(ssnInputLayout, "Enter a valid SSN")
            isValid = false
        }
        // The phone must be a valid string and also pass Utils.isValidPhone on the text as shown,
        // separators included.
        if (!isValidString(dayTimePhoneEt.text.toString()) || !Utils.isValidPhone(
                dayTimePhoneEt.text.toString()
            )
        ) {
            Utils.setError(dayTimePhoneInputLayout, "Enter a valid phone number")
            isValid = false
        }
        if (forMeSpouseLayout.visibility == View.VISIBLE) {
            if (!isValidString(spouseFirstNameEt.text.toString())) {
                Utils.setError(spouseFirstNameInputLayout, "Enter a valid first name")
                isValid = false
            }
            if (!isValidString(spouseLastNameEt.text.toString())) {
                Utils.setError(spouseLastNameInputLayout, "Enter a valid last name")
                isValid = false
            }
            val spouseSsn = spouseSsnEt.getTextFromTextView()
            if (!spouseSsn.isValidSSN()) {
                Utils.setError(spouseSsnInputLayout, "Enter a valid SSN")
                isValid = false
            }
            if (!isValidString(spouseDayTimePhoneEt.text.toString()) || !Utils.isValidPhone(
                    spouseDayTimePhoneEt.text.toString()
                )
            ) {
                Utils.setError(spouseDayTimePhoneInputLayout, "Enter a valid phone number")
                isValid = false
            }
        }
        if (!isValidString(address1Et.text.toString())) {
            Utils.setError(address1InputLayout, "Enter a valid address")
            isValid = false
        }
        if (!isValidString(cityEt.text.toString())) {
            Utils.setError(cityInputLayout, "Enter a valid city")
            isValid = false
        }
        // For a foreign address the zip field is not checked here at all.
        if (!isAddressOutsideCb.isChecked && !Utils.isValidZipCode(zipEt.text.toString())) {
            Utils.setError(zipInputLayout, "Enter a valid zip code")
            isValid = false
        }
        if (isAddressOutsideCb.isChecked) {
            if (!isValidString(provinceEt.text.toString())) {
                Utils.setError(provinceInputLayout, "Enter a valid state")
                isValid = false
            }
            // A missing country is reported by a toast, not a field error, and it ends validation;
            // errors already set on text fields stay visible.
            if (countrySpinner.selectedItemPosition == 0) {
                Toast.makeText(mContext, "Select the Country", Toast.LENGTH_SHORT)
                    .show()
                return false
            }
        } else {
            // Position 0 is the "--Select Time Zone--" placeholder added by setTimeZoneSpinner.
            // Unlike the state check, this check lets the later check run.
            if (timeZoneSpinner.selectedItemPosition == 0) {
                Toast.makeText(mContext, "Select time zone", Toast.LENGTH_SHORT)
                    .show()
                isValid = false
            }
            // With both the time zone and the state unset, both toasts are made before false is
            // returned.
            if (stateSpinner.selectedItemPosition == 0) {
                Toast.makeText(mContext, "Select the State", Toast.LENGTH_SHORT)
                    .show()
                return false
            }
        }
        return isValid
    }

    /**
     * The time zone id to re-select after a time zone list loads. It stays empty until
     * preFillData's callback fills it. It is not cleared when the state changes, so each later
     * list is searched for the same id, falling back to position 0 when the id is absent.
     */
    private var timeZone = ""
    /**
     * Created in initialization; every !! use depends on that having run, which onViewCreated
     * ensures before the listeners and the prefill.
     */
    private var databaseHandler: DatabaseHandler? = null

    /**
     * The order matters: databaseHandler must exist before setSpinnerValues reads the state and
     * country lists from it. The three set...Dialog calls turn fixed label text into clickable
     * links.
     */
    private fun initialization() {
        databaseHandler = DatabaseHandler(mContext!!)
        updateViews()
        setSpinnerValues()
        setDoIQualifyDialog()
        setIRSDialog()
        setMailingAddressDialog()
    }

    /**
     * The span from 93 to 104 ends at the string's length of 104 characters, covering "Learn more"
     * and the space before it; editing the text means recomputing both offsets.
     */
    private fun setMailingAddressDialog() {
        val mailingTitle =
            "Please enter the Mailing Address where you would like to receive correspondence from the IRS. Learn more"
        val mailingSpannable = SpannableString(mailingTitle)
        val mailing = object : ClickableSpan() {
            override fun onClick(view: View) {
                openMailInfoDialog()
            }

            // The link is drawn in a fixed blue without the default underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#2673D1")
                ds.isUnderlineText = false
            }
        }
        mailingSpannable.setSpan(
            mailing,
            93,
            104,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        mailing_info_text.setText(mailingSpannable)
        // LinkMovementMethod is what lets a tap on the span reach onClick.
        mailing_info_text.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun openMailInfoDialog() {
        val description = getString(R.string.updated_mailing_info_txt)
        val commonDialog = CommonDialog(
            mContext, "Mailing Address Information", description
        )
        // The cast requires mContext to be an AppCompatActivity; a context of any other type makes
        // this line throw.
        commonDialog.show((mContext as AppCompatActivity).supportFragmentManager, "dialog")
    }

    /**
     * Read-only mode disables every input. The single/joint selectors are not disabled here; they
     * check isEditable in their own listeners.
     */
    private fun updateViews() {
        firstNameEt.setEnabled(isEditable)
        middleNameEt.setEnabled(isEditable)
        lastNameEt.setEnabled(isEditable)
        ssnEt.setEnabled(isEditable)
        dayTimePhoneEt.setEnabled(isEditable)
        spouseFirstNameEt.setEnabled(isEditable)
        spouseMiddleNameEt.setEnabled(isEditable)
        spouseLastNameEt.setEnabled(isEditable)
        spouseSsnEt.setEnabled(isEditable)
        spouseDayTimePhoneEt.setEnabled(isEditable)
        address1Et.setEnabled(isEditable)
        address2Et.setEnabled(isEditable)
        provinceEt.setEnabled(isEditable)
        cityEt.setEnabled(isEditable)
        zipEt.setEnabled(isEditable)
        suffixSpinner.setEnabled(isEditable)
        spouseSuffixSpinner.setEnabled(isEditable)
        stateSpinner.setEnabled(isEditable)
        countrySpinner.setEnabled(isEditable)
        timeZoneSpinner.setEnabled(isEditable)
        isAddressOutsideCb.setEnabled(isEditable)
        usCitizenCb.setEnabled(isEditable)
        withHoldingCb.setEnabled(isEditable)
    }

    private fun setIRSDialog() {
        val fullTitle = "Make sure the details you provide matches the IRS records. Learn More"
        val fullSpannable = SpannableString(fullTitle)
        val irsRecordsSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                openIRSDialog()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#2673D1")
                ds.isUnderlineText = false
            }
        }
        // The offsets 58 to 69 cover the last 11 characters of the 69-character text, " Learn
        // More".
        fullSpannable.setSpan(
            irsRecordsSpan,
            58,
            69,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        irs_records_text.setText(fullSpannable)
        irs_records_text.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun openIRSDialog() {
        val description = getString(R.string.personal_information_extension_text)
        val commonDialog = CommonDialog(
            mContext, "Tax Payer Information", description
        )
        commonDialog.show((mContext as AppCompatActivity).supportFragmentManager, "dialog")
    }

    /**
     * The "Do I Qualify?" span covers 89 to 103, the last 14 characters of the string, including
     * the leading space. Its updateDrawState changes only the color, so this link keeps
     * ClickableSpan's default underline, unlike the other two links.
     */
    private fun setDoIQualifyDialog() {
        val qualifying =
            "Check this box if you are a US citizen or resident and qualify for Out of Country status. Do I Qualify?"
        val qualifyingSpannable = SpannableString(qualifying)
        val doIQualifySpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val doIQualifyDialog = DoIQualifyDialog(mContext)
                doIQualifyDialog.show(
                    (mContext as AppCompatActivity).supportFragmentManager, "dialog"
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#2673D1")
            }
        }
        qualifyingSpannable.setSpan(
            doIQualifySpan,
            89,
            103,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // The spannable becomes the checkbox's own label, so the link sits inside the checkbox
        // text.
        usCitizenCb.setText(qualifyingSpannable)
        usCitizenCb.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * One suffix adapter backs both suffix spinners. getStateIDFromPosition and
     * getCountryIDFromPosition are later called with positions from the state and country
     * spinners, so these lists decide what each position maps to.
     */
    private fun setSpinnerValues() {
        val suffixArray = resources.getStringArray(R.array.suffixarray)
        var adapter = ArrayAdapter(mContext!!, R.layout.layout_common_spinner, suffixArray)
        suffixSpinner.adapter = adapter
        spouseSuffixSpinner.adapter = adapter
        val stateList = databaseHandler!!.statenameList
        adapter = ArrayAdapter(mContext!!, R.layout.layout_common_spinner, stateList)
        stateSpinner.adapter = adapter
        val countryList = databaseHandler!!.countrynameList
        adapter = ArrayAdapter(mContext!!, R.layout.layout_common_spinner, countryList)
        countrySpinner.adapter = adapter
    }

    private fun showProgress() {
        // The overlay is shown for the load and for the save; time zone lookups do not use it.
        mainProgressLayout.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        mainProgressLayout.visibility = View.GONE
    }

}
