/*
 * A form screen that loads a tax preparer profile from a remote service, lets the user edit it
 * with checks on each field, and sends it back. onViewCreated runs three steps in a fixed order.
 * initialization fills the state and country spinners from DatabaseHandler. setOnClickListener
 * wires the buttons, toggles and text watchers. preFillData starts the load, and its callback
 * writes the server values into the views. Pressing next runs isInputValid and, only if that
 * passes, saveCPAUser builds a request from what the views hold now; both service callbacks treat
 * an "Access Token is invalid" failure as an expired session and log the user out.
 */
package com.pelmerex.expressextension4868.Controller.Fragmentsimport

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.pelmerex.expressextension4868.Coreimport.CPAProfileDetailsModel
import com.pelmerex.expressextension4868.Interfaceimport.NavigationInterface
import com.pelmerex.expressextension4868.R
import com.pelmerex.expressextension4868.Repositoryimport.DatabaseHandler
import com.pelmerex.expressextension4868.ServiceClassimport.GetCPAProfileByUserId
import com.pelmerex.expressextension4868.ServiceClassimport.UpdateCPAProfile
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues
import com.pelmerex.expressextension4868.Utils.Utils.clearError
import com.pelmerex.expressextension4868.Utils.Utils.isValidString
import com.pelmerex.expressextension4868.Utils.Utils.isValidZipCode
import com.pelmerex.expressextension4868.Utils.Utils.logOut
import com.pelmerex.expressextension4868.Utils.Utils.setError
import com.pelmerex.expressextension4868.Utils.Utils.validateString

/**
 * Build this fragment through the two-argument constructor. When the framework re-creates it
 * through the no-argument one, mContext and navigationInterface come from the hosting activity.
 */
class TaxProfessionalDetailsFragment() : Fragment() {

    /**
     * Falls back to the fragment's attached context when the two-argument constructor was not
     * used, so after re-creation every mContext!! below depends on the fragment being attached.
     */
    private var mContext: Context? = null
        get() = field ?: context
    /**
     * Falls back to the hosting activity when it implements NavigationInterface; otherwise it
     * stays null, and the ?. calls on it then do nothing.
     */
    private var navigationInterface: NavigationInterface? = null
        get() = field ?: activity as? NavigationInterface
    /**
     * Created in initialization; every !! use of it below relies on initialization having run
     * first, which onViewCreated ensures by calling it before anything else.
     */
    private var databaseHandler: DatabaseHandler? = null
    /**
     * Set by the EIN watcher once a single character is in the field, and cleared after the dash
     * is inserted or the text reaches three characters. As a result the dash is added only while
     * typing forward from one to two characters, not after the user deletes back to two.
     */
    private var einFlag = false

    /**
     * Stored values take priority over the getter fallbacks above, so a fragment built here keeps
     * these references whatever activity it is attached to.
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
        return inflater.inflate(R.layout.fragment_tax_professional_details, container, false)
    }

    /**
     * The order matters. initialization creates databaseHandler and the spinner adapters that the
     * load callback needs for getIndex. Listeners are registered before preFillData so that the
     * callback's isChecked changes fire them and show or hide the firm and address sections.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialization()
        setOnClickListener()
        preFillData()
    }

    private fun preFillData() {
        // The overlay stays up until one of the onGetCPAProfileByUserId callbacks hides it.
        showProgress()
        val getCPAProfileByUserId = GetCPAProfileByUserId()
        getCPAProfileByUserId.getCPAProfileByUserId(mContext!!, getRequestModel())
        getCPAProfileByUserId.setOnResultListener(onGetCPAProfileByUserId)
    }

    /**
     * Puts a second CPAProfileDetailsModel, holding the access token, user id and DID, inside an
     * outer model as its tax preparer; the save request in getCPARequestModel uses the same
     * nesting.
     */
    private fun getRequestModel(): CPAProfileDetailsModel {
        val cpaProfileDetailsModel = CPAProfileDetailsModel()
        val taxPreparer = CPAProfileDetailsModel()
        taxPreparer.setAT(SharedPreferenceValues.accessToken)
        taxPreparer.setUId(SharedPreferenceValues.loggedUid)
        taxPreparer.setDId(SharedPreferenceValues.getDID())
        cpaProfileDetailsModel.setTaxPreparer(taxPreparer)
        return cpaProfileDetailsModel
    }

    /**
     * Returns the first position whose item text equals itemText, ignoring case, or 0 when the
     * text fails isValidString or nothing matches; for example, an item at position 5 reading
     * "OHIO" matches "Ohio" and gives 5. Because 0 is the position isInputValid refuses, an
     * unmatched profile value makes the user pick again before saving.
     */
    private fun getIndex(spinner: Spinner, itemText: String): Int {
        if (isValidString(itemText)) {
            val count = spinner.count
            if (count > 0) {
                for (i in 0 until count) {
                    if (spinner.getItemAtPosition(i).toString()
                            .equals(itemText, ignoreCase = true)
                    ) {
                        return i
                    }
                }
            }
        }
        return 0
    }

    private fun setOnClickListener() {
        // Nothing is sent unless every check passes; isInputValid shows its own errors and toasts.
        requireView().findViewById<Button>(R.id.nextBtn).setOnClickListener {
            if (isInputValid()) {
                saveCPAUser();
            }
        }

        // Both radio buttons drive the same firm section and EIN hint. The leading asterisk marks
        // EIN as required, matching isInputValid, which insists on an EIN only for a firm.
        requireView().findViewById<RadioButton>(R.id.firmRb)
            .setOnCheckedChangeListener { _, isChecked ->
                requireView().findViewById<LinearLayout>(R.id.firmLayout).visibility =
                    if (isChecked) View.VISIBLE else View.GONE
                requireView().findViewById<TextInputLayout>(R.id.einInputLayout).hint =
                    if (isChecked) "*EIN" else "EIN"
            }

        // Mirrors the firm listener with the outcomes swapped, so a change on either button leaves
        // the section and hint in the same state.
        requireView().findViewById<RadioButton>(R.id.selfEmployedRb)
            .setOnCheckedChangeListener { _, isChecked ->
                requireView().findViewById<LinearLayout>(R.id.firmLayout).visibility =
                    if (isChecked) View.GONE else View.VISIBLE
                requireView().findViewById<TextInputLayout>(R.id.einInputLayout).hint =
                    if (isChecked) "EIN" else "*EIN"
            }

        // Switches between a foreign address, with a free-text province and a country spinner, and
        // a domestic one with the state spinner. getCPARequestModel and isInputValid read this
        // same checkbox to decide which of these fields to use.
        requireView().findViewById<MaterialCheckBox>(R.id.isAddressOutsideCb)
            .setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    requireView().findViewById<TextInputLayout>(R.id.provinceInputLayout).visibility =
                        View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.stateSpinnerLayout).visibility =
                        View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.countrySpinnerLayout).visibility =
                        View.VISIBLE
                    // The hint follows the checkbox because isInputValid accepts any postal code
                    // that passes isValidString abroad but requires isValidZipCode for a domestic
                    // address.
                    requireView().findViewById<TextInputLayout>(R.id.zipInputLayout).hint =
                        "*ZIP Or Postal Code"
                } else {
                    requireView().findViewById<TextInputLayout>(R.id.provinceInputLayout).visibility =
                        View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.stateSpinnerLayout).visibility =
                        View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.countrySpinnerLayout).visibility =
                        View.GONE
                    requireView().findViewById<TextInputLayout>(R.id.zipInputLayout).hint =
                        "*ZIP Code"
                }
            }

        // Both icons hand the action to the host; with no NavigationInterface they do nothing.
        requireView().findViewById<ImageView>(R.id.backIcon).setOnClickListener {
            navigationInterface?.loadDashboard()
        }

        requireView().findViewById<ImageView>(R.id.settingsIcon).setOnClickListener {
            navigationInterface?.openSettingsActivity()
        }

        // Each watcher clears its field's error as soon as that field is edited.
        textWatcher()
    }

    /**
     * Unlike the load, the save shows no progress overlay; the result arrives in
     * onUpdateCPAProfile.
     */
    private fun saveCPAUser() {
        val updateCPAProfile = UpdateCPAProfile()
        updateCPAProfile.updateCPAProfile(mContext!!, getCPARequestModel())
        updateCPAProfile.setOnResultListener(onUpdateCPAProfile)
    }

    /**
     * Builds the same nested request as getRequestModel and adds every form field to the inner tax
     * preparer model; flags are sent as the strings "true" and "false".
     */
    private fun getCPARequestModel(): CPAProfileDetailsModel {
        val cpaProfileDetailsModel = CPAProfileDetailsModel()
        val taxPreparer = CPAProfileDetailsModel()
        taxPreparer.setAT(SharedPreferenceValues.accessToken)
        taxPreparer.setUId(SharedPreferenceValues.loggedUid)
        taxPreparer.setDId(SharedPreferenceValues.getDID())
        taxPreparer.setTPREID("0")
        // The firm case needs firmRb checked and selfEmployedRb not. The firm name is sent only in
        // that case. If neither button is checked, ISSEM is left unset.
        if (requireView().findViewById<RadioButton>(R.id.firmRb).isChecked && !requireView().findViewById<RadioButton>(
                R.id.selfEmployedRb
            ).isChecked
        ) {
            taxPreparer.setISSEM("false")
            taxPreparer.setFIRN(
                validateString(requireView().findViewById<TextInputEditText>(R.id.firmNameEt).text.toString())
            )
        } else if (!requireView().findViewById<RadioButton>(R.id.firmRb).isChecked
            && requireView().findViewById<RadioButton>(R.id.selfEmployedRb).isChecked
        ) {
            taxPreparer.setISSEM("true")
        }
        // The EIN is sent for both employment types; for a self-employed preparer it may be empty.
        taxPreparer.setEIN(validateString(
            requireView().findViewById<TextInputEditText>(R.id.einEt).text.toString()
        ))
        taxPreparer.setFN(validateString(
            requireView().findViewById<TextInputEditText>(R.id.preparerFirstNameEt).text.toString()
        ))
        taxPreparer.setLN(validateString(
            requireView().findViewById<TextInputEditText>(R.id.preparerLastNameEt).text.toString()
        ))
        taxPreparer.setPTIN(validateString(
            requireView().findViewById<TextInputEditText>(R.id.pTinEt).text.toString()
        ))
        taxPreparer.setADD1(validateString(
            requireView().findViewById<TextInputEditText>(R.id.address1Et).text.toString()
        ))
        taxPreparer.setADD2(validateString(
            requireView().findViewById<TextInputEditText>(R.id.address2Et).text.toString()
        ))
        taxPreparer.setCTY(
            validateString(requireView().findViewById<TextInputEditText>(R.id.cityEt).text.toString())
        )
        // Only one location pair is filled. A foreign address sends the province text and a
        // country ID, and a domestic one sends a state ID; the other pair stays unset.
        if (requireView().findViewById<MaterialCheckBox>(R.id.isAddressOutsideCb).isChecked) {
            taxPreparer.setISFORADD("true")
            // Unlike the other fields, the province text is sent without passing through
            // validateString.
            taxPreparer.setSN(
                requireView().findViewById<TextInputEditText>(R.id.provinceEt).text.toString()
            )
            // The country spinner's position goes to the lookup unchanged, while the state
            // spinner's position is first increased by one; for example, a state selected at
            // position 3 is looked up with "4".
            taxPreparer.setCID(
                databaseHandler!!.getCountryIDFromPosition(requireView().findViewById<Spinner>(R.id.countrySpinner).selectedItemPosition.toString())
            )
        } else {
            taxPreparer.setISFORADD("false")
            taxPreparer.setSID(
                databaseHandler!!.getStateIDFromPosition((requireView().findViewById<Spinner>(R.id.stateSpinner).selectedItemPosition + 1).toString())
            )
        }
        taxPreparer.setZIP(
            validateString(requireView().findViewById<TextInputEditText>(R.id.zipEt).text.toString())
        )
        // Holds the value initialization copied from SharedPreferenceValues.userName unless the
        // user changed it.
        taxPreparer.setEA(
            validateString(requireView().findViewById<TextInputEditText>(R.id.emailAddressEt).text.toString())
        )
        cpaProfileDetailsModel.setTaxPreparer(taxPreparer)
        return cpaProfileDetailsModel
    }

    /**
     * Runs every field check before returning so that all invalid fields show their errors at
     * once; only the spinner checks at the end return early.
     */
    private fun isInputValid(): Boolean {
        var isInputValid = true
        // Inside the firm branch the EIN must be present. The check after this branch applies to
        // any non-empty EIN, whatever the employment type.
        if (requireView().findViewById<RadioButton>(R.id.firmRb).isChecked && !requireView().findViewById<RadioButton>(
                R.id.selfEmployedRb
            ).isChecked
        ) {
            if (!isValidString(requireView().findViewById<TextInputEditText>(R.id.firmNameEt).text.toString())) {
                setError(
                    requireView().findViewById<TextInputLayout>(R.id.firmNameInputLayout),
                    "Enter a valid name"
                )
                isInputValid = false
            }
            // An EIN that fails isValidString is rejected, and so is one shorter than 10
            // characters. 10 is the length of the "NN-NNNNNNN" form the EIN watcher builds, for
            // example "12-3456789".
            if (!isValidString(requireView().findViewById<TextInputEditText>(R.id.einEt).text.toString())) {
                setError(
                    requireView().findViewById<TextInputLayout>(R.id.einInputLayout),
                    "Enter a valid EIN"
                )
                isInputValid = false
            } else if (validateString(requireView().findViewById<TextInputEditText>(R.id.einEt).text
                    .toString()).length < 10
            ) {
                setError(
                    requireView().findViewById<TextInputLayout>(R.id.einInputLayout),
                    "Enter a valid EIN"
                )
                isInputValid = false
            }
        }
        // A self-employed preparer may leave the EIN empty, but anything entered must reach 10
        // characters, so "12-34567", with 8, is rejected.
        if (isValidString(requireView().findViewById<TextInputEditText>(R.id.einEt).text.toString())) {
            if (validateString(requireView().findViewById<TextInputEditText>(R.id.einEt).text
                    .toString()).length < 10
            ) {
                setError(
                    requireView().findViewById<TextInputLayout>(R.id.einInputLayout),
                    "Enter a valid EIN"
                )
                isInputValid = false
            }
        }
        if (!isValidString(requireView().findViewById<TextInputEditText>(R.id.preparerFirstNameEt).text.toString())) {
            setError(
                requireView().findViewById<TextInputLayout>(R.id.preparerFirstNameInputLayout),
                "Enter a valid first name"
            )
            isInputValid = false
        }
        if (!isValidString(requireView().findViewById<TextInputEditText>(R.id.preparerLastNameEt).text.toString())) {
            setError(
                requireView().findViewById<TextInputLayout>(R.id.preparerLastNameInputLayout),
                "Enter a valid last name"
            )
            isInputValid = false
        }
        if (!isValidString(requireView().findViewById<TextInputEditText>(R.id.pTinEt).text.toString())) {
            setError(
                requireView().findViewById<TextInputLayout>(R.id.pTinInputLayout),
                "Enter a valid P-TIN"
            )
            isInputValid = false
        }
        if (!isValidString(requireView().findViewById<TextInputEditText>(R.id.address1Et).text.toString())) {
            setError(
                requireView().findViewById<TextInputLayout>(R.id.address1InputLayout),
                "Enter a valid address"
            )
            isInputValid = false
        }
        if (!isValidString(requireView().findViewById<TextInputEditText>(R.id.cityEt).text.toString())) {
            setError(
                requireView().findViewById<TextInputLayout>(R.id.cityInputLayout),
                "Enter a valid city"
            )
            isInputValid = false
        }
        // A foreign postal code only has to be given; a US address needs a valid ZIP code.
        val zip = requireView().findViewById<TextInputEditText>(R.id.zipEt).text.toString()
        val isZipValid = if (requireView().findViewById<MaterialCheckBox>(R.id.isAddressOutsideCb).isChecked) isValidString(zip) else isValidZipCode(zip)
        if (!isZipValid) {
            setError(
                requireView().findViewById<TextInputLayout>(R.id.zipInputLayout),
                "Enter a valid zip code"
            )
            isInputValid = false
        }
        // Each branch checks only the fields that the checkbox listener makes visible for that
        // address type.
        if (requireView().findViewById<MaterialCheckBox>(R.id.isAddressOutsideCb).isChecked) {
            if (!isValidString(requireView().findViewById<TextInputEditText>(R.id.provinceEt).text.toString())) {
                setError(
                    requireView().findViewById<TextInputLayout>(R.id.provinceInputLayout),
                    "Enter a valid state"
                )
                isInputValid = false
            }
            // Position 0 counts as no selection. The toast is the only feedback, and the method
            // returns false even if every text field passed; the field errors set above stay
            // visible.
            if (requireView().findViewById<Spinner>(R.id.countrySpinner).selectedItemPosition == 0) {
                Toast.makeText(mContext!!, "Select the Country", Toast.LENGTH_SHORT).show()
                return false
            }
        } else {
            if (requireView().findViewById<Spinner>(R.id.stateSpinner).selectedItemPosition == 0) {
                Toast.makeText(mContext!!, "Select the State", Toast.LENGTH_SHORT).show()
                return false
            }
        }
        return isInputValid
    }

    private fun textWatcher() {
        // An error set by isInputValid disappears on the first edit of its field, because each
        // watcher clears it in onTextChanged.
        requireView().findViewById<TextInputEditText>(R.id.firmNameEt)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {
                    clearError(requireView().findViewById(R.id.firmNameInputLayout))
                }

                override fun afterTextChanged(p0: Editable) {
                }
            })
        requireView().findViewById<TextInputEditText>(R.id.einEt)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {
                    clearError(requireView().findViewById(R.id.einInputLayout))
                }

                // Formats the EIN as "NN-NNNNNNN" while typing
                override fun afterTextChanged(p0: Editable) {
                    // Calling setText here runs this watcher again with the new text; the branches
                    // below are laid out so that this second pass matches no branch that rewrites
                    // the text.
                    try {
                        val input: String =
                            requireView().findViewById<TextInputEditText>(R.id.einEt).text.toString()
                        // The \W pattern strips non-word characters such as the dash; letters,
                        // digits and underscores are kept.
                        val digitsOnly = input.replace("\\W".toRegex(), "")
                        // Typing the first character sets einFlag for the dash step below.
                        if (input.length == 1) {
                            einFlag = true
                        } else if (input.length >= 3 && digitsOnly.length >= 3 && input.length == digitsOnly.length) {
                            // Reached when the text has no separators and at least three
                            // characters, as after a paste: "123456789" becomes "12-3456789". The
                            // second pass then sees 10 characters against 9 kept and falls
                            // through.
                            val value: String = (digitsOnly.substring(0, 2) + "-"
                                    + digitsOnly.substring(2))
                            requireView().findViewById<TextInputEditText>(R.id.einEt)
                                .setText(value)
                            requireView().findViewById<TextInputEditText>(R.id.einEt).setSelection(
                                requireView().findViewById<TextInputEditText>(R.id.einEt)
                                    .getText()!!.length
                            )
                        } else if (input.length == 3) {
                            // Typing a third character after the inserted dash, or the second pass
                            // with "12-", clears the flag.
                            einFlag = false
                        } else if (input.length == 2 && einFlag) {
                            // With the flag set, the second character typed turns "12" into "12-"
                            // and moves the cursor to the end. Deleting back to "12" later does
                            // not add the dash again, because the flag is cleared by then.
                            val value = String.format("%s-", digitsOnly.substring(0, 2))
                            requireView().findViewById<TextInputEditText>(R.id.einEt)
                                .setText(value)
                            requireView().findViewById<TextInputEditText>(R.id.einEt)
                                .setSelection(
                                    requireView().findViewById<TextInputEditText>(R.id.einEt)
                                        .getText()!!.length
                                )
                            einFlag = false
                        }
                    } catch (ex: Exception) {
                        // Exceptions inside the watcher are reported through SendException, with a
                        // tag built from the class name, instead of propagating.
                        SendException(mContext!!, ex, "${javaClass.name}-589")
                    }
                }
            })
        requireView().findViewById<TextInputEditText>(R.id.preparerFirstNameEt)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {
                    clearError(requireView().findViewById(R.id.preparerFirstNameInputLayout))
                }

                override fun afterTextChanged(p0: Editable) {
                }
            })
        requireView().findViewById<TextInputEditText>(R.id.preparerLastNameEt)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {
                    clearError(requireView().findViewById(R.id.preparerLastNameInputLayout))
                }

                override fun afterTextChanged(p0: Editable) {
                }
            })
        requireView().findViewById<TextInputEditText>(R.id.pTinEt)
            .addTextChangedListener(object : TextWatcher {
                // Text length before each change, captured in beforeTextChanged so that
                // afterTextChanged can tell typing from deleting.
                var len = 0
                override fun beforeTextChanged(s: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                    len = s.length
                }

                override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                    clearError(requireView().findViewById(R.id.pTinInputLayout))
                }

                // Prefixes the first typed character with "P"
                override fun afterTextChanged(arg0: Editable) {
                    try {
                        val value = requireView().findViewById<TextInputEditText>(R.id.pTinEt)
                            .getText().toString()
                        // Only growth from empty to one character adds the prefix: typing "0"
                        // gives "P0". The second pass caused by setText sees length 2 and does
                        // nothing, and deleting down to one character adds nothing because len was
                        // larger.
                        if (arg0.length == 1 && len < arg0.length) {
                            requireView().findViewById<TextInputEditText>(R.id.pTinEt)
                                .setText(String.format("P%s", value.substring(0, 1)))
                            requireView().findViewById<TextInputEditText>(R.id.pTinEt)
                                .setSelection(
                                    requireView().findViewById<TextInputEditText>(R.id.pTinEt)
                                        .getText()!!.length
                                )
                        }
                    } catch (ex: Exception) {
                        SendException(mContext!!, ex, "${javaClass.name}-664")
                    }
                }
            })
        requireView().findViewById<TextInputEditText>(R.id.address1Et)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {
                    clearError(requireView().findViewById(R.id.address1InputLayout))
                }

                override fun afterTextChanged(p0: Editable) {
                }
            })
        requireView().findViewById<TextInputEditText>(R.id.cityEt)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {
                    clearError(requireView().findViewById(R.id.cityInputLayout))
                }

                override fun afterTextChanged(p0: Editable) {
                }
            })
        requireView().findViewById<TextInputEditText>(R.id.provinceEt)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {
                    clearError(requireView().findViewById(R.id.provinceInputLayout))
                }

                override fun afterTextChanged(p0: Editable) {
                }
            })
        requireView().findViewById<TextInputEditText>(R.id.zipEt)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {
                    clearError(requireView().findViewById(R.id.zipInputLayout))
                }

                override fun afterTextChanged(p0: Editable) {
                }
            })
    }

    /**
     * The button text depends on newUser, matching onUpdateCPAProfile: new users go on to personal
     * information, and other users go back to the dashboard.
     */
    private fun initialization() {
        requireView().findViewById<Button>(R.id.nextBtn).text =
            if (SharedPreferenceValues.newUser) getString(R.string.save_and_next) else getString(R.string.update)
        // Must exist before setSpinnerValues and before any callback or save uses it.
        databaseHandler = DatabaseHandler(mContext!!)
        requireView().findViewById<TextInputEditText>(R.id.emailAddressEt)
            .setText(SharedPreferenceValues.userName)
        setSpinnerValues()
    }

    /**
     * Spinner positions set here are what getCPARequestModel passes to the ID lookups, and
     * position 0 is what isInputValid rejects.
     */
    private fun setSpinnerValues() {
        var statenameList = databaseHandler!!.getStatenameList()
        val stateAdapter = ArrayAdapter(mContext!!, R.layout.layout_common_spinner, statenameList)
        requireView().findViewById<Spinner>(R.id.stateSpinner).adapter = stateAdapter

        var countrynameList = databaseHandler!!.getCountrynameList()
        val countryAdapter = ArrayAdapter(mContext!!, R.layout.layout_common_spinner, countrynameList)
        requireView().findViewById<Spinner>(R.id.countrySpinner).adapter = countryAdapter
    }

    /**
     * Kept as a field, so the same listener object is passed to each GetCPAProfileByUserId
     * request.
     */
    private val onGetCPAProfileByUserId: GetCPAProfileByUserId.OnGetCPAProfileByUserId =
        object : GetCPAProfileByUserId.OnGetCPAProfileByUserId {
        override fun onResultSuccess(cpaProfileDetailsModel: CPAProfileDetailsModel?) {
            // The response may arrive after the view is gone; returning here keeps requireView
            // from throwing.
            if (view == null) return
            hideProgress()
            if (cpaProfileDetailsModel != null) {
                if (validateString(cpaProfileDetailsModel.getOS())
                        .equals("Success", ignoreCase = true)
                ) {
                    // Both radio buttons follow ISSEM. "false" checks the firm button and shows
                    // the firm section, "true" checks the self-employed one, and any other value
                    // unchecks both and hides the section.
                    requireView().findViewById<RadioButton>(R.id.firmRb).isChecked = validateString(cpaProfileDetailsModel.getISSEM()).equals("false", ignoreCase = true)
                    requireView().findViewById<LinearLayout>(R.id.firmLayout).visibility =
                        if (validateString(cpaProfileDetailsModel.getISSEM())
                                .equals("false", ignoreCase = true)
                        ) View.VISIBLE else View.GONE
                    requireView().findViewById<RadioButton>(R.id.selfEmployedRb).isChecked = validateString(cpaProfileDetailsModel.getISSEM()).equals("true", ignoreCase = true)
                    // Each setText runs the watchers set up earlier, clearing that field's error.
                    // An undashed nine-digit EIN is reformatted to NN-NNNNNNN as it is filled in,
                    // while a stored "P..." PTIN longer than one character stays unchanged.
                    requireView().findViewById<TextInputEditText>(R.id.firmNameEt).setText(validateString(cpaProfileDetailsModel.getFIRN()))
                    requireView().findViewById<TextInputEditText>(R.id.einEt).setText(validateString(cpaProfileDetailsModel.getEIN()))
                    requireView().findViewById<TextInputEditText>(R.id.preparerFirstNameEt).setText(validateString(cpaProfileDetailsModel.getFN()))
                    requireView().findViewById<TextInputEditText>(R.id.preparerLastNameEt).setText(validateString(cpaProfileDetailsModel.getLN()))
                    requireView().findViewById<TextInputEditText>(R.id.pTinEt).setText(validateString(cpaProfileDetailsModel.getPTIN()))
                    requireView().findViewById<TextInputEditText>(R.id.address1Et).setText(validateString(cpaProfileDetailsModel.getADD1()))
                    requireView().findViewById<TextInputEditText>(R.id.address2Et).setText(validateString(cpaProfileDetailsModel.getADD2()))
                    requireView().findViewById<TextInputEditText>(R.id.cityEt).setText(validateString(cpaProfileDetailsModel.getCTY()))
                    // Setting this fires the checkbox listener when the value changes, which
                    // switches the state and country sections to match.
                    requireView().findViewById<MaterialCheckBox>(R.id.isAddressOutsideCb).isChecked = validateString(cpaProfileDetailsModel.getISFORADD()).equals("true", ignoreCase = true)
                    requireView().findViewById<TextInputEditText>(R.id.provinceEt).setText(validateString(cpaProfileDetailsModel.getSN()))
                    // Stored IDs are turned back into names and matched against the spinner items
                    // by text; a name with no matching item selects position 0.
                    requireView().findViewById<Spinner>(R.id.stateSpinner).setSelection(
                        getIndex(
                            requireView().findViewById(R.id.stateSpinner),
                            databaseHandler!!.getStatenameFromSID(validateString(cpaProfileDetailsModel.getSID()))
                        )
                    )
                    requireView().findViewById<Spinner>(R.id.countrySpinner).setSelection(
                        getIndex(
                            requireView().findViewById(R.id.countrySpinner),
                            databaseHandler!!.getCountryNameFromCID(validateString(cpaProfileDetailsModel.getCID()))
                        )
                    )
                    requireView().findViewById<TextInputEditText>(R.id.zipEt)
                        .setText(validateString(cpaProfileDetailsModel.getZIP()))
                } else if (validateString(cpaProfileDetailsModel.getOS())
                        .equals("Failure", ignoreCase = true)
                    && validateString(cpaProfileDetailsModel.getEM())
                        .equals("Access Token is invalid", ignoreCase = true)
                ) {
                    // Only this failure message is handled here; any other Failure response leaves
                    // the form unfilled and shows no message.
                    logOut(mContext!!)
                    Toast.makeText(mContext!!, "Your session is expired", Toast.LENGTH_SHORT).show()
                }
            } else {
                // A null model is treated as an error, as in the save callback.
                Toast.makeText(mContext!!, getString(R.string.error_message), Toast.LENGTH_SHORT)
                    .show()
            }
        }

        // Both outcomes of the load hide the progress overlay that preFillData showed, unless the
        // user has left this screen.
        override fun onResultFail(resultCode: Int, errorMessage: String?) {
            if (view == null) return
            hideProgress()
            Toast.makeText(mContext!!, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
            SendException(mContext!!, errorMessage, "${javaClass.name}-193")

        }
    }

    /**
     * On success the user moves to another screen; on failure they stay on this one with a toast
     * and can press next again.
     */
    private val onUpdateCPAProfile: UpdateCPAProfile.OnUpdateCPAProfile =
        object : UpdateCPAProfile.OnUpdateCPAProfile {
            override fun onResultSuccess(cpaProfileDetailsModel: CPAProfileDetailsModel?) {
                if (cpaProfileDetailsModel != null) {
                    if (validateString(cpaProfileDetailsModel.getOS())
                            .equals("Success", ignoreCase = true)
                    ) {
                        // Recorded before navigating, so the flag is set whichever screen comes
                        // next.
                        SharedPreferenceValues.saveTaxPreparerCompleted(true)
                        if (SharedPreferenceValues.newUser) {
                            navigationInterface?.loadAddPersonalInformationFragment()
                        } else {
                            navigationInterface?.loadDashboard()
                        }
                    } else if (validateString(cpaProfileDetailsModel.getOS())
                            .equals("Failure", ignoreCase = true)
                    ) {
                        if (validateString(cpaProfileDetailsModel.getEM())
                                .equals("Access Token is invalid", ignoreCase = true)
                        ) {
                            logOut(mContext!!)
                            Toast.makeText(mContext!!, "Your session is expired", Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            Toast.makeText(
                                mContext!!,
                                getString(R.string.error_message),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                } else {
                    Toast.makeText(mContext!!, getString(R.string.error_message), Toast.LENGTH_SHORT)
                        .show()
                }
            }

            // Hides the overlay and toasts the way the load path does, then reports the error text
            // through SendException.
            override fun onResultFail(resultCode: Int, errorMessage: String?) {
                if (view == null) return
                hideProgress()
                Toast.makeText(mContext!!, getString(R.string.error_message), Toast.LENGTH_SHORT)
                    .show()
                SendException(mContext!!, errorMessage, "${javaClass.name}-346")

            }
        }

    /**
     * The load shows mainProgressLayout in preFillData and hides it in both
     * onGetCPAProfileByUserId outcomes.
     */
    private fun showProgress() {
        requireView().findViewById<RelativeLayout>(R.id.mainProgressLayout).visibility =
            View.VISIBLE
    }

    private fun hideProgress() {
        requireView().findViewById<RelativeLayout>(R.id.mainProgressLayout).visibility =
            View.GONE
    }

}
