/*
 * Collects the card details and billing address for a payment, checks them, and passes a filled
 * CreditCardModel to the host through NavigationInterface.loadIRSTransmitFragment. onViewCreated
 * first runs initialization, which sets up the database handler, card patterns, enabled state and
 * spinner adapters. It then attaches listeners and text watchers, and last prefills the address
 * from a passed CreditCardModel or from the stored user values. While a card number is typed, its
 * watcher matches the text against listOfPattern and keeps the result in cardTypeStr, which later
 * drives the CVV length rule and the card number check in isInputValid. When
 * SharedPreferenceValues.isEditable() is false every input is disabled, and Continue moves on with
 * a null model without validating.
 */
package com.pelmerex.expressextension4868.Controller.Fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.Filter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.pelmerex.expressextension4868.Coreimport.CreditCardModel
import com.pelmerex.expressextension4868.Interfaceimport.NavigationInterface
import com.pelmerex.expressextension4868.R
import com.pelmerex.expressextension4868.Repositoryimport.DatabaseHandler
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues
import com.pelmerex.expressextension4868.Utils.Utils

/**
 * Every helper here reaches its views through requireView(), so each one may only run while the
 * fragment's view exists, from onViewCreated until the view is destroyed.
 */
class CreditCardFragment : Fragment {
    /**
     * Falls back to the fragment's attached context when no context was passed in, so the no-arg
     * constructor path still gets a value while the fragment is attached.
     */
    private var mContext: Context? = null
        get() = field ?: context
    /**
     * Falls back to the host activity when it implements NavigationInterface. If neither is
     * available, the back, settings and Continue taps do nothing.
     */
    private var navigationInterface: NavigationInterface? = null
        get() = field ?: activity as? NavigationInterface
    /**
     * Created in initialization and used for the country and state lookups in preFillData,
     * getTransmitModel and setSpinnerValues. The !! uses there rely on initialization having run
     * first.
     */
    private var databaseHandler: DatabaseHandler? = null
    /**
     * Read only by preFillData. When it is null, the address comes from the stored user values
     * instead.
     */
    private var creditCardModel: CreditCardModel? = null
    /**
     * Filled from listOfPattern() in initialization. Its indexes line up with imageArray and
     * largeImageArray, so the pattern at index i selects the icons at index i.
     */
    private var creditCardArray: ArrayList<String> = ArrayList()
    /**
     * Set only by the card number watcher, to the matched pattern index as a string ("0" to "3").
     * It is null until some prefix has matched, and again once the field is emptied.
     */
    private var cardTypeStr: String? = null
    /**
     * Small icons shown at the end of the card number field, in the same order as the patterns: 0
     * Visa, 1 Mastercard, 2 Discover, 3 American Express.
     */
    private val imageArray: Array<Int> = arrayOf(
        R.drawable.cards_visa,
        R.drawable.cards_master_card,
        R.drawable.cards_discover,
        R.drawable.cards_amex
    )
    /**
     * Large card images for the preview ImageView, in the same index order as imageArray.
     */
    private val largeImageArray: Array<Int> = arrayOf(
        R.drawable.cards_large_visa,
        R.drawable.cards_large_master_card,
        R.drawable.cards_large_discover,
        R.drawable.cards_large_amex
    )

    companion object {
        // Each pattern is anchored at both ends, so a match needs the whole field text to be
        // exactly a prefix. Visa needs two digits such as "41", Mastercard "51" to "55" and Amex
        // "34" or "37". Discover needs "6011", "644" to "649", "65", or a six-digit "622126" to
        // "622925". Longer text matches none of them. The leading digits 4, 5, 6 and 3 all differ,
        // so at most one pattern can match any text.
        fun listOfPattern(): ArrayList<String> {
            val ccArray: ArrayList<String> = ArrayList()

            //Visa
            val visa = "^4[0-9]$"
            ccArray.add(visa)

            //Mastercard
            val mc = "^5[1-5]$"
            ccArray.add(mc)

            //Discover
            val dc = "^(6011|622(12[6-9]|1[3-9][0-9]|[2-8][0-9]{2}|9[0-1][0-9]|92[0-5])|64[4-9]|65)$"
            ccArray.add(dc)

            //American Express
            val amex = "^3[47]$"
            ccArray.add(amex)
            // The list order becomes the type code kept in cardTypeStr, so reordering it changes
            // the codes that isInputValid and the CVV length filter look for.
            return ccArray
        }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; the
     * context and navigation getters cover this path.
     */
    constructor()

    /**
     * Only this constructor sets mContext and creditCardModel. A fragment built with the no-arg
     * constructor, as the framework does when it recreates a fragment, uses its own context and
     * host activity and starts as a new entry.
     */
    constructor(
        mContext: Context,
        creditCardModel: CreditCardModel?,
        navigationInterface: NavigationInterface
    ) {
        this.mContext = mContext
        this.creditCardModel = creditCardModel
        this.navigationInterface = navigationInterface
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates here; all wiring waits for onViewCreated, because every helper needs
        // requireView() to return the inflated view.
        return inflater.inflate(R.layout.fragment_credit_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come first: it creates databaseHandler and sets the spinner adapters, which
        // preFillData needs before it can select state and country rows.
        initialization()
        setOnClickListener()
        // Runs after the checkbox listener is set, so checking the box here also switches the
        // province, state and country layouts. Setting false on an already unchecked box fires no
        // change, so those views stay as inflated.
        preFillData()
    }

    /**
     * Fills only the holder name and billing address fields; card number, expiry and CVV are never
     * set here.
     */
    private fun preFillData() {
        if (creditCardModel != null)  //show prefill data
        {
            requireView().findViewById<TextInputEditText>(R.id.nameOnCardEt)
                .setText(Utils.validateString(creditCardModel!!.cardHolderFirstName))
            requireView().findViewById<TextInputEditText>(R.id.address1Et)
                .setText(Utils.validateString(creditCardModel!!.address1))
            requireView().findViewById<TextInputEditText>(R.id.address2Et)
                .setText(Utils.validateString(creditCardModel!!.address2))
            requireView().findViewById<TextInputEditText>(R.id.cityEt)
                .setText(Utils.validateString(creditCardModel!!.city))
            // The foreign flag is stored as text. "true" restores a foreign address (province text
            // plus country), "false" restores a domestic state, and any other value leaves the
            // checkbox and both spinners untouched.
            if (Utils.validateString(creditCardModel!!.isForeignAddress).equals("true", true)) {
                requireView().findViewById<MaterialCheckBox>(R.id.isAddressOutsideCb)
                    .isChecked = true
                requireView().findViewById<TextInputEditText>(R.id.provinceEt)
                    .setText(Utils.validateString(creditCardModel!!.state))
                // The handler maps the stored country id to a row number, and its result is
                // converted with toInt() before it is used as the countrySpinner selection.
                requireView().findViewById<Spinner>(R.id.countrySpinner).setSelection(
                    databaseHandler!!.getCountryPosFromCID(
                        Utils.validateString(
                            creditCardModel!!.countryId
                        )
                    ).toInt()
                )
            } else if (Utils.validateString(creditCardModel!!.isForeignAddress).equals(
                    "false",
                    true
                )
            ) {
                requireView().findViewById<MaterialCheckBox>(R.id.isAddressOutsideCb)
                    .isChecked = false
                // The stored state id is found in stateIDList, and its index is used as the
                // stateSpinner row.
                requireView().findViewById<Spinner>(R.id.stateSpinner).setSelection(
                    databaseHandler!!.stateIDList.indexOf(
                        creditCardModel!!.stateId
                    )
                )
            }
            // The zip is restored whatever the foreign flag holds.
            requireView().findViewById<TextInputEditText>(R.id.zipEt)
                .setText(Utils.validateString(creditCardModel!!.zip))

        } else  // new entry
        {
            // userValues is read by index: 0 address1, 1 address2, 2 city, 3 state id, 4 province,
            // 5 country id, 6 zip, 7 foreign flag. The holder name is not prefilled on this path.
            val handler = DatabaseHandler(mContext!!)
            val userValues = handler.userValues
            requireView().findViewById<TextInputEditText>(R.id.address1Et).setText(userValues[0])
            requireView().findViewById<TextInputEditText>(R.id.address2Et).setText(userValues[1])
            requireView().findViewById<TextInputEditText>(R.id.cityEt).setText(userValues[2])
            if (userValues[7].equals("true", true)) {

                requireView().findViewById<MaterialCheckBox>(R.id.isAddressOutsideCb)
                    .isChecked = true
                requireView().findViewById<TextInputEditText>(R.id.provinceEt)
                    .setText(userValues[4])
                requireView().findViewById<Spinner>(R.id.countrySpinner).setSelection(
                    handler.getCountryPosFromCID(
                        userValues[5]
                    ).toInt()
                )
            } else if (userValues[7].equals("false", true)) {
                requireView().findViewById<MaterialCheckBox>(R.id.isAddressOutsideCb)
                    .isChecked = false
                requireView().findViewById<Spinner>(R.id.stateSpinner).setSelection(
                    handler.stateIDList.indexOf(
                        userValues[3]
                    )
                )
            }
            requireView().findViewById<TextInputEditText>(R.id.zipEt).setText(userValues[6])

        }
    }

    /**
     * Wires the back, settings, checkbox and Continue actions, then attaches the per-field text
     * watchers through textWatcher().
     */
    private fun setOnClickListener() {

        requireView().findViewById<MaterialCheckBox>(R.id.isAddressOutsideCb)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                Utils.clearError(requireView().findViewById<TextInputLayout>(R.id.zipInputLayout))
            }
        requireView().findViewById<ImageView>(R.id.backIcon).setOnClickListener {
            if (navigationInterface != null) {
                navigationInterface!!.loadSkuFragment()
            }

        }
        requireView().findViewById<ImageView>(R.id.settingsIcon).setOnClickListener {
            if (navigationInterface != null) {
                navigationInterface!!.openSettingsActivity()
            }

        }

        // Switches between a foreign address (province text and country spinner) and a domestic
        // one (state spinner). It clears any zip error because the zip rules differ between the
        // two modes.
        requireView().findViewById<MaterialCheckBox>(R.id.isAddressOutsideCb)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                Utils.clearError(requireView().findViewById<TextInputLayout>(R.id.zipInputLayout))
                if (isChecked) {
                    // stateSpinnerLayout, provinceInputLayout, countrySpinnerLayout
                    requireView().findViewById<TextInputLayout>(R.id.provinceInputLayout)
                        .visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.stateSpinnerLayout).visibility =
                        View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.countrySpinnerLayout).visibility =
                        View.VISIBLE
                    // The zip hint follows the mode: "*ZIP Or Postal Code" when foreign, "*ZIP
                    // Code" when domestic.
                    requireView().findViewById<TextInputLayout>(R.id.zipInputLayout)
                        .setHint("*ZIP Or Postal Code")
                } else {
                    requireView().findViewById<TextInputLayout>(R.id.provinceInputLayout)
                        .visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.stateSpinnerLayout).visibility =
                        View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.countrySpinnerLayout).visibility =
                        View.GONE
                    requireView().findViewById<TextInputLayout>(R.id.zipInputLayout)
                        .setHint("*ZIP Code")
                }
            }

        requireView().findViewById<Button>(R.id.nextBtn).setOnClickListener {
            // In read-only mode the inputs are disabled, so Continue skips validation and passes
            // null instead of a model.
            if (SharedPreferenceValues.isEditable()) {
                // getTransmitModel runs only after isInputValid passes, so the month text has been
                // checked as present before it is parsed as a number.
                if (isInputValid()) {
                    if (navigationInterface != null) {
                        navigationInterface!!.loadIRSTransmitFragment(
                            getTransmitModel()
                        )
                    }
                }
            } else {
                if (navigationInterface != null) {
                    navigationInterface!!.loadIRSTransmitFragment(null)
                }
            }
        }
        textWatcher()
    }

    /**
     * Builds a fresh model from the current view contents rather than updating creditCardModel. A
     * foreign address fills state and countryId, a domestic one fills stateId, and the other
     * fields keep the model's defaults.
     */
    private fun getTransmitModel(): CreditCardModel {
        val creditCardModel = CreditCardModel()
        creditCardModel.cardHolderFirstName =
            Utils.validateString(requireView().findViewById<TextInputEditText>(R.id.nameOnCardEt).text.toString())
        creditCardModel.address1 =
            Utils.validateString(requireView().findViewById<TextInputEditText>(R.id.address1Et).text.toString())
        creditCardModel.address2 =
            Utils.validateString(requireView().findViewById<TextInputEditText>(R.id.address2Et).text.toString())
        creditCardModel.city =
            Utils.validateString(requireView().findViewById<TextInputEditText>(R.id.cityEt).text.toString())
        if (requireView().findViewById<MaterialCheckBox>(R.id.isAddressOutsideCb).isChecked) {
            creditCardModel.isForeignAddress = "true"
            creditCardModel.state =
                Utils.validateString(requireView().findViewById<TextInputEditText>(R.id.provinceEt).text.toString())
            creditCardModel.countryId =
                databaseHandler!!.getCountryIDFromPosition(requireView().findViewById<Spinner>(R.id.countrySpinner).selectedItemPosition.toString())
        } else {
            creditCardModel.isForeignAddress = "false"
            // The state lookup key is the spinner row plus one, unlike the country lookup. Row 3,
            // for example, is looked up as "4".
            creditCardModel.stateId =
                databaseHandler!!.getStateIDFromPosition(((requireView().findViewById<Spinner>(R.id.stateSpinner).selectedItemPosition) + 1).toString())
        }
        creditCardModel.zip =
            Utils.validateString(requireView().findViewById<TextInputEditText>(R.id.zipEt).text.toString())
        creditCardModel.cardNumber =
            Utils.validateString(requireView().findViewById<TextInputEditText>(R.id.cardNumberEt).text.toString())
        // Taken from the card number watcher, so it is the type code of the last prefix that
        // matched, not something worked out from the final number here.
        creditCardModel.cardType = cardTypeStr
        // Parsing and printing again drops leading zeros, so a month text of "09" is stored as
        // "9". Text that is not a whole number throws NumberFormatException.
        creditCardModel.expiryMonth = requireView().findViewById<AutoCompleteTextView>(R.id.monthSpinner).text.toString().toInt().toString()
        creditCardModel.expiryYear =
            requireView().findViewById<AutoCompleteTextView>(R.id.yearSpinner).text.toString()
        creditCardModel.securityCode =
            Utils.validateString(requireView().findViewById<TextInputEditText>(R.id.cvvEt).text.toString())
        return creditCardModel
    }

    /**
     * Checks every field and sets an error on each failing layout, so the user sees all problems
     * at once. Only the final spinner checks return early, and they run after all the field errors
     * are set.
     */
    private fun isInputValid(): Boolean {
        var isValid = true
        // Three card number rules share one error layout. Empty text gives "Card number is
        // required", fewer than 15 characters gives "Invalid card number", and 15 or more still
        // fails unless cardTypeStr holds a type code from "0" to "3".
        if (!Utils.isValidString(requireView().findViewById<TextInputEditText>(R.id.cardNumberEt).text.toString())) {
            Utils.setError(
                requireView().findViewById<TextInputLayout>(R.id.cardNumberInputLayout),
                "Card number is required"
            )
            isValid = false
        }

        if ((Utils.isValidString(
                requireView().findViewById<TextInputEditText>(R.id.cardNumberEt).text.toString()
            )) && (Utils.validateString(
                requireView().findViewById<TextInputEditText>(R.id.cardNumberEt).text.toString()
            ).length < 15)
        ) {
            Utils.setError(
                requireView().findViewById<TextInputLayout>(R.id.cardNumberInputLayout),
                "Invalid card number"
            )
            isValid = false
        }

        // A 16-digit number typed by hand from "41" passes, because typing "41" set the type to
        // "0". A number pasted in one step never equals a bare prefix, so cardTypeStr keeps its
        // earlier value, which is null on a fresh form.
        if ((Utils.isValidString(
                requireView().findViewById<TextInputEditText>(R.id.cardNumberEt).text.toString()
            )) && (((Utils.validateString(
                requireView().findViewById<TextInputEditText>(R.id.cardNumberEt).text.toString()
            ).length > 14) && (!Utils.validateString(cardTypeStr).equals("0", true)) && (!Utils.validateString(
                cardTypeStr
            ).equals("1", true)) && (!Utils.validateString(cardTypeStr)
                .equals("2", true)) && (!Utils.validateString(cardTypeStr).equals("3", true)))
                    )
        ) {
            Utils.setError(
                requireView().findViewById<TextInputLayout>(R.id.cardNumberInputLayout),
                "Invalid card number"
            )
            isValid = false
        }

        if (!Utils.isValidString(requireView().findViewById<AutoCompleteTextView>(R.id.monthSpinner).text.toString())) {
            Utils.setError(
                requireView().findViewById<TextInputLayout>(R.id.monthSpinnerInputLayout),
                "Month required"
            )
            isValid = false
        }
        if (!Utils.isValidString(requireView().findViewById<AutoCompleteTextView>(R.id.yearSpinner).text.toString())) {
            Utils.setError(
                requireView().findViewById<TextInputLayout>(R.id.yearSpinnerInputLayout),
                "Year required"
            )
            isValid = false
        }
        if (!Utils.isValidString(requireView().findViewById<TextInputEditText>(R.id.cvvEt).text.toString())) {
            Utils.setError(
                requireView().findViewById<TextInputLayout>(R.id.cvvInputLayout),
                "CVV is required"
            )
            isValid = false
        }

        // Amex (type "3") needs exactly four CVV characters. Every other case, including no
        // detected type, needs exactly three. An empty CVV is left to the "CVV is required" check,
        // so it gets only one error.
        if (Utils.validateString(cardTypeStr).equals("3", true)) {
            if ((Utils.isValidString(
                    requireView().findViewById<TextInputEditText>(
                        R.id.cvvEt
                    ).text.toString()
                )) && (Utils.validateString(
                    requireView().findViewById<TextInputEditText>(R.id.cvvEt).text.toString()
                ).length != 4)
            ) {
                Utils.setError(
                    requireView().findViewById<TextInputLayout>(R.id.cvvInputLayout),
                    "Invalid CVV"
                )
                isValid = false
            }
        } else if ((Utils.isValidString(requireView().findViewById<TextInputEditText>(R.id.cvvEt)
                .text.toString())) && (Utils.validateString(
                requireView().findViewById<TextInputEditText>(
                    R.id.cvvEt
                ).text.toString()
            ).length != 3)
        ) {
            Utils.setError(
                requireView().findViewById<TextInputLayout>(R.id.cvvInputLayout),
                "Invalid CVV"
            )
            isValid = false
        }

        if (!Utils.isValidString(requireView().findViewById<TextInputEditText>(R.id.nameOnCardEt).text.toString())) {
            Utils.setError(
                requireView().findViewById<TextInputLayout>(R.id.nameOnCardInputLayout),
                "Enter a valid name"
            )
            isValid = false
        }
        if (!Utils.isValidString(requireView().findViewById<TextInputEditText>(R.id.address1Et).text.toString())) {
            Utils.setError(
                requireView().findViewById<TextInputLayout>(R.id.address1InputLayout),
                "Enter a valid address"
            )
            isValid = false
        }
        if (!Utils.isValidString(requireView().findViewById<TextInputEditText>(R.id.cityEt).text.toString())) {
            Utils.setError(
                requireView().findViewById<TextInputLayout>(R.id.cityInputLayout),
                "Enter a valid city"
            )
            isValid = false
        }

        // The zip is checked only for domestic addresses; a foreign zip, like address2, is not
        // validated here.
        if (!requireView().findViewById<MaterialCheckBox>(R.id.isAddressOutsideCb).isChecked) {
            if (!Utils.isValidZipCode(requireView().findViewById<TextInputEditText>(R.id.zipEt).text.toString())) {
                Utils.setError(
                    requireView().findViewById<TextInputLayout>(R.id.zipInputLayout),
                    "Enter a valid zip code"
                )
                isValid = false
            }
        }

        if (requireView().findViewById<MaterialCheckBox>(R.id.isAddressOutsideCb).isChecked) {
            if (!Utils.isValidString(requireView().findViewById<TextInputEditText>(R.id.provinceEt).text.toString())) {
                Utils.setError(
                    requireView().findViewById<TextInputLayout>(R.id.provinceInputLayout),
                    "Enter a valid state"
                )
                isValid = false
            }
            // Row 0 of the country and state spinners counts as no choice. That case is reported
            // with a Toast and returns false at once.
            if (requireView().findViewById<Spinner>(R.id.countrySpinner).selectedItemPosition == 0) {
                Toast.makeText(mContext, "Select the Country", Toast.LENGTH_SHORT).show()
                return false
            }
        } else {
            if (requireView().findViewById<Spinner>(R.id.stateSpinner).selectedItemPosition == 0) {
                Toast.makeText(mContext, "Select the State", Toast.LENGTH_SHORT).show()
                return false
            }
        }

        return isValid
    }

    /**
     * Each watcher clears its own field's error as soon as the text changes, so errors set by
     * isInputValid disappear while the user corrects them. Text set by preFillData also fires
     * these watchers, because preFillData runs after they are attached.
     */
    private fun textWatcher() {
        requireView().findViewById<AutoCompleteTextView>(R.id.monthSpinner)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    Utils.clearError(
                        requireView().findViewById<TextInputLayout>(
                            R.id.monthSpinnerInputLayout
                        )
                    )
                }
            })

        requireView().findViewById<AutoCompleteTextView>(R.id.yearSpinner)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    Utils.clearError(
                        requireView().findViewById<TextInputLayout>(
                            R.id.yearSpinnerInputLayout
                        )
                    )
                }
            })

        requireView().findViewById<TextInputEditText>(R.id.nameOnCardEt)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    Utils.clearError(
                        requireView().findViewById<TextInputLayout>(
                            R.id.nameOnCardInputLayout
                        )
                    )
                }
            })

        requireView().findViewById<TextInputEditText>(R.id.cardNumberEt)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    Utils.clearError(
                        requireView().findViewById<TextInputLayout>(
                            R.id.cardNumberInputLayout
                        )
                    )
                    // The card number watcher also tracks the card type while the text is typed.
                    // This branch tries to detect the type, and the else branch below resets it.
                    if (Utils.isValidString(
                            requireView().findViewById<TextInputEditText>(
                                R.id.cardNumberEt
                            ).text.toString()
                        )
                    ) {
                        // Tries every pattern. Since the card prefixes differ, at most one
                        // matches, and when none does the icons, cardTypeStr and the CVV stay as
                        // they were.
                        for (i in 0..creditCardArray.size - 1) {
                            if (Regex(creditCardArray.get(i)).matches(
                                    requireView().findViewById<TextInputEditText>(
                                        R.id.cardNumberEt
                                    ).text.toString()
                                )
                            ) {
                                requireView().findViewById<TextInputEditText>(R.id.cardNumberEt)
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                        0, 0, imageArray.get(i), 0
                                    )
                                requireView().findViewById<ImageView>(R.id.largeCard)
                                    .setImageResource(largeImageArray.get(i))
                                // The loop index becomes the type code, so the order in
                                // listOfPattern defines "0" to "3".
                                cardTypeStr = i.toString()

                                // The CVV is cleared before the new length filter is set, so a
                                // code typed for an earlier card type never outlasts a type
                                // change. A LengthFilter limits new input only, not text already
                                // there. Typing the same prefix again, for example deleting back
                                // to "41", clears the CVV again.
                                if (requireView().findViewById<TextInputEditText>(R.id.cvvEt).text != null) {
                                    requireView().findViewById<TextInputEditText>(R.id.cvvEt).text!!.clear()
                                }
                                if (cardTypeStr.equals("3", true)) {
                                    // For Amex
                                    requireView().findViewById<TextInputEditText>(R.id.cvvEt).filters =
                                        arrayOf(InputFilter.LengthFilter(4))

                                } else {
                                    requireView().findViewById<TextInputEditText>(R.id.cvvEt).filters =
                                        arrayOf(InputFilter.LengthFilter(3))

                                }
                            }
                        }
                    } else {
                        // An empty field resets the small icon and cardTypeStr. The large card
                        // image keeps the last match.
                        requireView().findViewById<TextInputEditText>(R.id.cardNumberEt)
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cards_default, 0)
                        cardTypeStr = null

                    }
                }
            })

        // Also fires when the card number watcher clears the CVV, so any CVV error goes away at
        // that point.
        requireView().findViewById<TextInputEditText>(R.id.cvvEt)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    Utils.clearError(requireView().findViewById<TextInputLayout>(R.id.cvvInputLayout))
                }
            })

        requireView().findViewById<TextInputEditText>(R.id.address1Et)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    Utils.clearError(requireView().findViewById<TextInputLayout>(R.id.address1InputLayout))
                }
            })


        requireView().findViewById<TextInputEditText>(R.id.cityEt)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    Utils.clearError(requireView().findViewById<TextInputLayout>(R.id.cityInputLayout))
                }
            })


        requireView().findViewById<TextInputEditText>(R.id.provinceEt)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    Utils.clearError(requireView().findViewById<TextInputLayout>(R.id.provinceInputLayout))
                }
            })


        requireView().findViewById<TextInputEditText>(R.id.zipEt)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    Utils.clearError(requireView().findViewById<TextInputLayout>(R.id.zipInputLayout))
                }
            })

    }

    /**
     * Sets up everything the later steps read: the handler, the pattern list, the Continue label,
     * the enabled state and the adapters. mContext!! holds while the fragment is attached, through
     * either the passed context or the getter's fallback.
     */
    private fun initialization() {
        databaseHandler = DatabaseHandler(mContext!!)
        creditCardArray = listOfPattern()
        requireView().findViewById<Button>(R.id.nextBtn).setText(getString(R.string.continue_))
        updateViews()
        setSpinnerValues()
    }

    /**
     * Every input follows one flag read from SharedPreferenceValues. The Continue button and the
     * back and settings icons are not touched here, so a read-only form can still move on.
     */
    private fun updateViews() {
        requireView().findViewById<TextInputEditText>(R.id.nameOnCardEt)
            .setEnabled(SharedPreferenceValues.isEditable())
        requireView().findViewById<TextInputEditText>(R.id.cardNumberEt)
            .setEnabled(SharedPreferenceValues.isEditable())
        requireView().findViewById<TextInputEditText>(R.id.cvvEt)
            .setEnabled(SharedPreferenceValues.isEditable())
        requireView().findViewById<TextInputEditText>(R.id.address1Et)
            .setEnabled(SharedPreferenceValues.isEditable())
        requireView().findViewById<TextInputEditText>(R.id.address2Et)
            .setEnabled(SharedPreferenceValues.isEditable())
        requireView().findViewById<TextInputEditText>(R.id.provinceEt)
            .setEnabled(SharedPreferenceValues.isEditable())
        requireView().findViewById<TextInputEditText>(R.id.cityEt)
            .setEnabled(SharedPreferenceValues.isEditable())
        requireView().findViewById<TextInputEditText>(R.id.zipEt)
            .setEnabled(SharedPreferenceValues.isEditable())
        requireView().findViewById<AutoCompleteTextView>(R.id.monthSpinner)
            .setEnabled(SharedPreferenceValues.isEditable())
        requireView().findViewById<AutoCompleteTextView>(R.id.yearSpinner)
            .setEnabled(SharedPreferenceValues.isEditable())
        requireView().findViewById<Spinner>(R.id.stateSpinner)
            .setEnabled(SharedPreferenceValues.isEditable())
        requireView().findViewById<Spinner>(R.id.countrySpinner)
            .setEnabled(SharedPreferenceValues.isEditable())
        requireView().findViewById<MaterialCheckBox>(R.id.isAddressOutsideCb)
            .setEnabled(SharedPreferenceValues.isEditable())

    }

    private fun setSpinnerValues() {

        // The month dropdown reads its entries from the monthsArray resource; getTransmitModel
        // later parses the chosen text as a number.
        requireView().findViewById<AutoCompleteTextView>(R.id.monthSpinner)
            .setAdapter(
                object : ArrayAdapter<String>(
                    mContext!!, R.layout.layout_common_spinner, resources.getStringArray(R.array.monthsArray)
                ) {
                    // Always offers every month, whatever text is in the field
                    override fun getFilter(): Filter = object : Filter() {
                        // Reports the adapter's full count and no values. publishResults only
                        // redraws, so the backing list is never narrowed by what is typed or set
                        // in the field.
                        override fun performFiltering(constraint: CharSequence?): FilterResults {
                            val results = FilterResults()
                            results.count = count
                            return results
                        }

                        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                            notifyDataSetChanged()
                        }
                    }
                }
            )

        // With a current year of Y the loop adds Y through Y+15 and stops before endYear, giving
        // 16 entries as strings.
        val years = mutableListOf<String>()
        val startYear = Utils.currentYear

        val endYear = Utils.currentYear + 16

        if (startYear < endYear) {
            var i = startYear
            do {
                years.add(i++.toString())
            } while (i < endYear)
        }
        requireView().findViewById<AutoCompleteTextView>(R.id.yearSpinner)
            .setAdapter(
                object : ArrayAdapter<String>(mContext!!, R.layout.layout_common_spinner, years) {
                    // Always offers every year, whatever text is in the field
                    override fun getFilter(): Filter = object : Filter() {
                        // Returns the whole years list for every constraint, so the dropdown never
                        // shrinks to entries matching the field text.
                        override fun performFiltering(constraint: CharSequence?): FilterResults {
                            val results = FilterResults()
                            results.values = years
                            results.count = years.size
                            return results
                        }

                        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                            notifyDataSetChanged()
                        }
                    }
                }
            )


        // State and country rows come straight from the handler's name lists. Row 0 of each is
        // what isInputValid rejects as no selection, and getTransmitModel maps the chosen row back
        // to an id.
        val stateAdapter =
            ArrayAdapter(mContext!!, R.layout.layout_common_spinner, databaseHandler!!.statenameList)
        requireView().findViewById<Spinner>(R.id.stateSpinner).adapter = stateAdapter


        val countryAdapter = ArrayAdapter(
            mContext!!,
            R.layout.layout_common_spinner,
            databaseHandler!!.countrynameList
        )
        requireView().findViewById<Spinner>(R.id.countrySpinner).adapter = countryAdapter
    }

    private fun showProgress() {
        // Shows the progress overlay; hideProgress sets the same layout back to GONE.
        requireView().findViewById<RelativeLayout>(R.id.mainProgressLayout).visibility =
            View.VISIBLE
    }

    private fun hideProgress() {
        requireView().findViewById<RelativeLayout>(R.id.mainProgressLayout).visibility = View.GONE
    }

}
