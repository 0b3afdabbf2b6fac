package com.pelmerex.expressextension4868.Utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.pelmerex.expressextension4868.Controller.HomeActivity

import java.math.BigDecimal
import java.net.Inet4Address
import java.net.NetworkInterface
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Checks, formats and small helpers shared by the screens. Dates are shown as MM/dd/yyyy and
 * amounts are sent as plain numbers such as "1250".
 */
object Utils {

    private const val DISPLAY_DATE = "MM/dd/yyyy"

    /**
     * Date forms a stored date may come back in; each is read from the start of the text, so a
     * trailing time is ignored.
     */
    private val DATE_FORMS = arrayOf(DISPLAY_DATE, "yyyy-MM-dd")

    /**
     * True for text with something other than blanks, and other than the word "null".
     */
    fun isValidString(value: String?): Boolean =
        value != null && value.trim().isNotEmpty() && !value.trim().equals("null", ignoreCase = true)

    /**
     * The trimmed text, or "" for anything isValidString rejects.
     */
    fun validateString(value: String?): String = if (isValidString(value)) value!!.trim() else ""

    fun isValidEmail(email: String?): Boolean =
        isValidString(email) && Patterns.EMAIL_ADDRESS.matcher(email!!.trim()).matches()

    /**
     * Ten US digits, as the phone fields format them, e.g. "(555) 123-4567"; "555-123-4567" and
     * "5551234567" pass too.
     */
    fun isValidPhone(phone: String?): Boolean =
        phone != null && Regex("^\\(?\\d{3}\\)?[ -]?\\d{3}-?\\d{4}$").matches(phone.trim())

    /**
     * A US ZIP code: five digits, optionally followed by "-" and four more.
     */
    fun isValidZipCode(zip: String?): Boolean =
        zip != null && Regex("^\\d{5}(-\\d{4})?$").matches(zip.trim())

    /**
     * True when the text is not nine digits or fails the ABA routing number checksum
     * (3, 7, 1 weights over the nine digits must sum to a multiple of 10).
     */
    fun isInvalidRoutingNumber(routingNumber: String): Boolean {
        val digits = routingNumber.trim()
        if (!Regex("^\\d{9}$").matches(digits)) return true
        val weights = intArrayOf(3, 7, 1, 3, 7, 1, 3, 7, 1)
        val sum = digits.indices.sumOf { (digits[it] - '0') * weights[it] }
        return sum % 10 != 0
    }

    /**
     * True when the digits in the text are all zeros, e.g. "0000", "(000) 000-0000" or "000"; the
     * other characters are ignored. Text with no digits is not zero.
     */
    fun checkForZero(value: String): Boolean {
        val digits = value.filter { it.isDigit() }
        return digits.isNotEmpty() && digits.all { it == '0' }
    }

    /**
     * Password rules, one check each, as the sign-up screens and PasswordCheckListDialog list them.
     */
    fun passwordLength(password: String): Boolean = password.length >= 8

    fun passwordLowercase(password: String): Boolean = password.any { it in 'a'..'z' }

    fun passwordUpperCase(password: String): Boolean = password.any { it in 'A'..'Z' }

    fun passwordNumber(password: String): Boolean = password.any { it in '0'..'9' }

    fun passwordSpecialCharacters(password: String): Boolean =
        password.any { !it.isLetterOrDigit() && !it.isWhitespace() }

    fun setError(inputLayout: TextInputLayout?, message: String?) {
        if (inputLayout != null) {
            inputLayout.isErrorEnabled = true
            inputLayout.error = message
        }
    }

    fun clearError(inputLayout: TextInputLayout?) {
        if (inputLayout != null) {
            inputLayout.error = null
            inputLayout.isErrorEnabled = false
        }
    }

    /**
     * The device's Android id, "" when it has none.
     */
    @SuppressLint("HardwareIds")
    fun getUniqueId(mContext: Context?): String {
        if (mContext == null) return ""
        return validateString(Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID))
    }

    /**
     * Today as MM/dd/yyyy.
     */
    fun getCurrentDate(): String = SimpleDateFormat(DISPLAY_DATE, Locale.US).format(Date())

    /**
     * A stored date shown as MM/dd/yyyy, or "" when it is not a date.
     */
    fun getValidDate(date: String): String {
        val text = validateString(date)
        for (form in DATE_FORMS) {
            val parser = SimpleDateFormat(form, Locale.US)
            parser.isLenient = false
            try {
                val parsed = parser.parse(text) ?: continue
                return SimpleDateFormat(DISPLAY_DATE, Locale.US).format(parsed)
            } catch (e: ParseException) {
                // try the next form
            }
        }
        return ""
    }

    /**
     * Like getValidDate, but a missing or unreadable date gives today, as a signature date
     * defaults to the day of signing.
     */
    fun getValidCurrentDate(date: String): String = getValidDate(date).ifEmpty { getCurrentDate() }

    fun getCurrentYear(): Int = Calendar.getInstance().get(Calendar.YEAR)

    val currentYear: Int
        @JvmName("currentYearValue") get() = getCurrentYear()

    /**
     * An amount as typed ("$45,000.50") as a plain number ("45000.50"); "0" when it holds none.
     */
    fun getAmt(amount: String): String = amount.filter { it.isDigit() || it == '.' }.ifEmpty { "0" }

    /**
     * The number in an amount's text, ignoring "$" and commas; null when there is none.
     */
    private fun toAmount(amount: String): BigDecimal? =
        amount.filter { it.isDigit() || it == '.' || it == '-' }.toBigDecimalOrNull()

    /**
     * A stored amount for an amount field, which shows a "$" before the digits and no commas:
     * "45000.00" gives "$45000", "0" gives "$0". "" when it is not a number. The context is not
     * needed; callers pass theirs.
     */
    fun validAmt(mContext: Context, amount: String): String {
        val number = toAmount(amount) ?: return ""
        return "$" + (if (number.signum() == 0) BigDecimal.ZERO else number.stripTrailingZeros()).toPlainString()
    }

    /**
     * A plain amount as US currency with thousands separators, e.g. "1250" gives "$1,250.00".
     * Text that is not a number is returned as it is.
     */
    fun amountFormatWithCommaDollar(amount: String): String {
        val number = toAmount(amount) ?: return amount
        return NumberFormat.getCurrencyInstance(Locale.US).format(number)
    }

    /**
     * The device's first IPv4 address other than loopback, "" when it has none. The context is not
     * needed; callers pass theirs.
     */
    fun getLocalIpAddress(mContext: Context?): String {
        try {
            for (networkInterface in NetworkInterface.getNetworkInterfaces() ?: return "") {
                for (address in networkInterface.inetAddresses) {
                    if (!address.isLoopbackAddress && address is Inet4Address)
                        return address.hostAddress ?: ""
                }
            }
        } catch (e: Exception) {
            SendException(mContext, e, javaClass.name + "-getLocalIpAddress")
        }
        return ""
    }

    fun hideSoftKeyBoard(view: View, mContext: Context?) {
        val inputMethodManager =
            mContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Ends the session: forgets the access token, user id, DID, user type and saved credentials,
     * then opens the sign-in screen on a new task, closing every other screen.
     */
    fun logOut(mContext: Context?) {
        SharedPreferenceValues.saveAccessToken(null)
        SharedPreferenceValues.saveLoggedUid(null)
        SharedPreferenceValues.saveDID(null)
        SharedPreferenceValues.saveCPA(null)
        SharedPreferenceValues.saveUserName(null, null)
        if (mContext != null) {
            val intent = Intent(mContext, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            mContext.startActivity(intent)
        }
    }
}

/**
 * A US SSN: nine digits, with or without the dashes the SSN fields insert ("123-45-6789").
 */
fun String.isValidSSN(): Boolean = Regex("^\\d{3}-?\\d{2}-?\\d{4}$").matches(trim())

/**
 * The field's text, trimmed; "" when it has none.
 */
fun TextInputEditText.getTextFromTextView(): String = text?.toString()?.trim() ?: ""
