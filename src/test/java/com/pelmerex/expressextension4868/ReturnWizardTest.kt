/*
 * Drives the return wizard hosted by ReturnBaseActivity under Robolectric, from sign-up through
 * the tax professional, personal information, IRS payment, e-signature and summary screens.
 * enterWizard launches the splash, signs up a fresh account on HomeActivity and builds the
 * ReturnBaseActivity it started. Its pro flag decides whether the first screen is the tax
 * professional profile or personal information. Screens swap inside the activity's base container,
 * so each step clicks a button and then waits with await until the expected fragment shows with
 * its progress layout gone. The tests read saved answers back after back presses, settings round
 * trips and recreations, using small helpers that find views by id, type whole text or key by key,
 * and pick spinner items by their text.
 */
package com.pelmerex.expressextension4868

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.pelmerex.expressextension4868.Controller.Dialogs.DoIQualifyDialog
import com.pelmerex.expressextension4868.Controller.Fragments.ESignatureFragment
import com.pelmerex.expressextension4868.Controller.Fragments.IRSPaymentFragment
import com.pelmerex.expressextension4868.Controller.Fragments.SummaryFragment
import com.pelmerex.expressextension4868.Controller.Fragmentsimport.AddPersonalInformationFragment
import com.pelmerex.expressextension4868.Controller.Fragmentsimport.TaxProfessionalDetailsFragment
import com.pelmerex.expressextension4868.Controller.HomeActivity
import com.pelmerex.expressextension4868.Controller.SettingsActivity
import com.pelmerex.expressextension4868.Controllerimport.DashboardActivity
import com.pelmerex.expressextension4868.Controllerimport.ReturnBaseActivity
import com.pelmerex.expressextension4868.Controllerimport.SplashScreenActivity
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import kotlin.reflect.KClass

/** The return wizard's first half in ReturnBaseActivity, entered by signing up. */
class ReturnWizardTest : StandInTest() {

    /** A spinner tells its listener once, after layout, as on a device (Robolectric's own way adds a second, early call). */
    @Before fun realSpinners() { System.setProperty("robolectric.useRealSpinnerSelection", "true") }
    /**
     * Clears the flag so that tests outside this class get Robolectric's default spinner
     * behaviour.
     */
    @After fun stubSpinners() { System.clearProperty("robolectric.useRealSpinnerSelection") }

    @Test
    fun newReturnFromSignUpToSummary() = with(enterWizard(pro = true)) {
        await(TaxProfessionalDetailsFragment::class)
        fillTaxProfessional()
        // key sends one digit at a time so that the formatting applies: 123456789 becomes
        // 12-3456789 and 12345678 becomes P12345678.
        assertEquals(listOf("12-3456789", "P12345678"), texts(R.id.einEt, R.id.pTinEt))
        next(AddPersonalInformationFragment::class)
        fillPersonal()
        // The same for the taxpayer: 123456789 becomes 123-45-6789 and 5559876543 becomes (555)
        // 987-6543.
        assertEquals(listOf("123-45-6789", "(555) 987-6543"), texts(R.id.ssnEt, R.id.dayTimePhoneEt))
        next(IRSPaymentFragment::class)
        payByEfw()
        await(ESignatureFragment::class)
        key(R.id.tp5DigitsPINEt, "12345"); type(R.id.tpDOBEt, "01/02/1970")
        click(R.id.tpAGIRb); key(R.id.tpAGIEt, "45000")
        next(SummaryFragment::class)
        // The summary shows the name and a line built from fillPersonal's city, state and ZIP,
        // with New York shown as NY.
        assertEquals(listOf("John Smith", "Buffalo, NY 14201"), texts(R.id.businessNameTv, R.id.addressLine2))
        assertTrue(SharedPreferenceValues.taxPreparerCompleted)
    }

    @Test
    fun congratulationsOnceThenPersonalInformationForAnIndividual() {
        // Without the tax professional box, the first screen after the dialog is personal
        // information.
        assertTrue(enterWizard(pro = false).screen() is AddPersonalInformationFragment)
        // Built again without the sign-up intent, the wizard shows no dialog and opens the same
        // screen, so the congratulations show only once.
        val again = Robolectric.buildActivity(ReturnBaseActivity::class.java).setup().get()
        assertTrue(dialog(again) == null && again.screen() is AddPersonalInformationFragment)
    }

    @Test
    fun taxProfessionalValidationForeignAddressAndBack() = with(enterWizard(pro = true)) {
        await(TaxProfessionalDetailsFragment::class)
        assertEquals("Save & Next", text(R.id.nextBtn))
        assertTrue(text(R.id.emailAddressEt).startsWith("wizard."))
        // A four-digit ZIP with no state: the toast names the state, and every empty field gets
        // its own error at the same time.
        type(R.id.zipEt, "7521")
        click(R.id.nextBtn)
        assertEquals("Select the State", toast())
        assertEquals(listOf("Enter a valid first name", "Enter a valid last name", "Enter a valid P-TIN", "Enter a valid address",
            "Enter a valid city", "Enter a valid zip code"), errors(R.id.preparerFirstNameInputLayout, R.id.preparerLastNameInputLayout,
            R.id.pTinInputLayout, R.id.address1InputLayout, R.id.cityInputLayout, R.id.zipInputLayout))
        // Choosing a firm shows the firm fields and makes the EIN required, and a five-digit EIN
        // is refused as too short.
        click(R.id.firmRb)
        assertTrue(shown(R.id.firmLayout))
        assertEquals("*EIN", v<TextInputLayout>(R.id.einInputLayout).hint)
        key(R.id.einEt, "12345")
        click(R.id.nextBtn)
        assertEquals(listOf("Enter a valid name", "Enter a valid EIN"), errors(R.id.firmNameInputLayout, R.id.einInputLayout))
        click(R.id.selfEmployedRb)
        assertFalse(shown(R.id.firmLayout))
        type(R.id.einEt, "")

        // A foreign address swaps the state spinner for province and country and relabels the ZIP
        // hint, so an empty postal code and no country then fail.
        click(R.id.isAddressOutsideCb)
        assertFalse(shown(R.id.stateSpinnerLayout))
        assertEquals("*ZIP Or Postal Code", v<TextInputLayout>(R.id.zipInputLayout).hint)
        type(R.id.zipEt, "")
        click(R.id.nextBtn)
        assertEquals("Select the Country", toast())
        assertEquals(listOf("Enter a valid state", "Enter a valid zip code"), errors(R.id.provinceInputLayout, R.id.zipInputLayout))
        // With firm = false and the box checked, the fill skips the state spinner, so province,
        // postal code and country are set right after it.
        fillTaxProfessional(firm = false)
        type(R.id.provinceEt, "Ontario"); type(R.id.zipEt, "K1A 0B1"); pick(R.id.countrySpinner, "Canada")
        next(AddPersonalInformationFragment::class)

        settings(R.id.editTaxProfessionalBtn)   // 888: the stored profile, its country too
        await(TaxProfessionalDetailsFragment::class)
        assertTrue(checked(R.id.selfEmployedRb) && checked(R.id.isAddressOutsideCb))
        assertEquals(listOf("Ontario", "K1A 0B1", "P12345678"), texts(R.id.provinceEt, R.id.zipEt, R.id.pTinEt))
        assertEquals("Canada", v<Spinner>(R.id.countrySpinner).selectedItem)
        click(R.id.backIcon)   // a new user's way back only closes the wizard
        assertTrue(isFinishing)
        assertNull(shadowOf(this).nextStartedActivity)
    }

    @Test
    fun personalInformationRulesJointForeignUpdateAndReadOnly() = with(enterWizard(pro = false)) {
        // An individual's wizard opens on the add form, and pressing next on empty fields gives
        // the state toast and seven field errors.
        assertEquals("Add Personal Information", text(R.id.titleTv))
        click(R.id.nextBtn)
        assertEquals("Select the State", toast())
        assertEquals(listOf("Enter a valid first name", "Enter a valid last name", "Enter a valid SSN", "Enter a valid phone number",
            "Enter a valid address", "Enter a valid city", "Enter a valid zip code"), errors(R.id.firstNameInputLayout,
            R.id.lastNameInputLayout, R.id.ssnInputLayout, R.id.dayTimePhoneInputLayout, R.id.address1InputLayout,
            R.id.cityInputLayout, R.id.zipInputLayout))
        // Each link is the single clickable span in its text view, and its dialog closes with OK,
        // followed by an idle so the fragment is gone before the next lookup.
        for ((link, heading) in listOf(R.id.irs_records_text to "Tax Payer Information", R.id.mailing_info_text to "Mailing Address Information")) {
            v<TextView>(link).clickLink()
            assertEquals(heading, dialog(this)!!.text(R.id.titleTv))
            dialog(this)!!.requireDialog().findViewById<View>(R.id.okBtn).performClick(); idle()
        }
        // The citizenship check box carries its own link, which opens the qualify dialog.
        v<TextView>(R.id.usCitizenCb).clickLink()
        assertTrue(dialog(this) is DoIQualifyDialog)
        dialog(this)!!.dismiss()
        pick(R.id.stateSpinner, "Alabama")
        // After Alabama is picked, the time zone list reaches three entries, and the wait holds
        // until it does.
        waitFor("time zones") { v<Spinner>(R.id.timeZoneSpinner).count == 3 }

        // Switching to a joint return adds the spouse block, whose SSN is then required, while a
        // foreign address hides the time zone.
        click(R.id.forSpouseUnSelectedTv)
        click(R.id.isAddressOutsideCb)
        assertFalse(shown(R.id.timeZoneLayout))
        click(R.id.nextBtn)
        assertEquals("Select the Country", toast())
        assertEquals("Enter a valid SSN", error(R.id.spouseSsnInputLayout))
        // us = false leaves ZIP, state and time zone unset, because the foreign address needs
        // province, postal code and country instead.
        fillPersonal(us = false)
        fillSpouse()
        pick(R.id.suffixSpinner, "Jr")
        type(R.id.provinceEt, "Ontario"); type(R.id.zipEt, "K1A 0B1"); pick(R.id.countrySpinner, "Canada")
        click(R.id.usCitizenCb)
        next(IRSPaymentFragment::class)
        // isJoint holds the string "true" for a joint return and is null after the switch back to
        // a single filer below.
        assertEquals("true", SharedPreferenceValues.isJoint())

        click(R.id.backIcon)   // an update: the saved details come back
        await(AddPersonalInformationFragment::class)
        assertEquals(listOf("Update Personal Information", "Update", "Jane", "Ontario"),
            texts(R.id.titleTv, R.id.nextBtn, R.id.spouseFirstNameEt, R.id.provinceEt))
        assertEquals(listOf("Jr", "Canada"), listOf(R.id.suffixSpinner, R.id.countrySpinner).map { v<Spinner>(it).selectedItem })
        assertTrue(shown(R.id.spouseLayout) && checked(R.id.usCitizenCb))
        // Back to a single filer with a US address, where fillPersonal refills the US fields and
        // the time zone.
        click(R.id.forMeUnSelectedTv)
        click(R.id.isAddressOutsideCb)
        fillPersonal()
        next(IRSPaymentFragment::class)
        assertNull(SharedPreferenceValues.isJoint())

        SharedPreferenceValues.saveEditable(false)   // as the dashboard sets it for a transmitted return
        click(R.id.backIcon)
        await(AddPersonalInformationFragment::class)
        // The saved time zone comes back at position 1 once New York's list reloads.
        waitFor("the time zone") { v<Spinner>(R.id.timeZoneSpinner).selectedItemPosition == 1 }
        assertEquals("New York", v<Spinner>(R.id.stateSpinner).selectedItem)
        // In read-only mode the spouse block stays hidden and the fields are disabled, yet next
        // still moves on.
        assertFalse(shown(R.id.spouseLayout) || v<EditText>(R.id.firstNameEt).isEnabled)
        next(IRSPaymentFragment::class)
    }

    @Test
    fun irsPaymentAmountsOptionsAndMessages() = with(enterWizard(pro = false)) {
        fillPersonal()
        next(IRSPaymentFragment::class)
        // The label names the year one less than the current calendar year.
        assertEquals("I owe tax for ${Calendar.getInstance().get(Calendar.YEAR) - 1}", text(R.id.iOweRb))
        click(R.id.iOweRb)
        click(R.id.nextBtn)
        assertEquals(listOf("Please enter valid tax liability", "Please enter payment To IRS"),
            errors(R.id.totalTaxInputLayout, R.id.amountToIrsInputLayout))
        // Paying 6000 against 5000 owed shows $0.00 rather than a negative balance, while paying
        // 1200 shows 5000 - 1200 = $3800.
        key(R.id.totalTaxEt, "5000"); key(R.id.paymentMadeEt, "6000")
        assertEquals("$0.00", text(R.id.balanceDueEt))
        key(R.id.paymentMadeEt, "1200")
        assertEquals("$3800", text(R.id.balanceDueEt))
        // The amount to the IRS is set whole, dollar sign included, to $5000, which is more than
        // the $3800 due, and the next message states both amounts with cents.
        type(R.id.amountToIrsEt, "$5000")
        click(R.id.nextBtn)
        assertEquals("You owe $3800.00 to IRS and have chosen to pay $5000.00 through", text(R.id.dueTv))
        // On step two of the payment screen, with no method ticked, next asks for an option.
        click(R.id.nextBtn)
        assertEquals("Please select any option", toast())
        click(R.id.efwCb)
        // Keying only a routing number leaves the account and phone errors, and the toast asks for
        // the withdrawal consent.
        key(R.id.routingNumberEt, "123456789")
        click(R.id.nextBtn)
        assertEquals("Please accept the terms of Electronic Funds Withdrawal", toast())
        assertEquals(listOf("Please enter account number", "Please enter valid bank routing number", "Please enter valid phone number"),
            errors(R.id.accountNumberInputLayout, R.id.routingNumberInputLayout, R.id.phoneNumberInputLayout))
        // Switching to check or money order shows the IRS mailing address and a separate terms
        // box.
        click(R.id.moneyOrderCb)
        assertEquals("Internal Revenue Service, P.O. Box 931300, Louisville, KY 40293-1300", text(R.id.addressTv))
        click(R.id.nextBtn)
        assertEquals("Please accept the terms of check/money order or credit/debit card", toast())
        click(R.id.termsCb)
        click(R.id.nextBtn)
        // The over-balance refusal comes once the terms are accepted, and the back icon then
        // returns to step one on the same screen so the amount can drop to $3000.
        waitFor { toast() == "The amount you pay can't be more than your balance due" }
        click(R.id.backIcon)   // step two back to step one
        type(R.id.amountToIrsEt, "$3000")
        click(R.id.nextBtn)
        next(SummaryFragment::class)

        click(R.id.backIcon)   // no e-signature: the summary goes back to the payment
        await(IRSPaymentFragment::class)
        assertTrue(checked(R.id.iOweRb) && checked(R.id.moneyOrderCb))
        // All four amounts come back as shown, each with a dollar sign.
        assertEquals(listOf("$5000", "$1200", "$3800", "$3000"), texts(R.id.totalTaxEt, R.id.paymentMadeEt, R.id.balanceDueEt, R.id.amountToIrsEt))
        click(R.id.nextBtn)   // a withdrawal now: the check payment kept no payment date
        withdraw()
        // A withdrawal then also needs a payment date, which withdraw() does not set.
        waitFor { toast() == "Select the payment date" }
        click(R.id.backIcon)
        // Not owing goes straight to the summary, and back then restores that choice.
        click(R.id.doNotOweRb)
        next(SummaryFragment::class)
        click(R.id.backIcon)
        await(IRSPaymentFragment::class)
        assertTrue(checked(R.id.doNotOweRb))
    }

    @Test
    fun eSignatureJointPinsDialogsAndPrefill() = with(enterWizard(pro = false)) {
        // A joint return, so the e-signature screen adds the spouse's block.
        click(R.id.forSpouseUnSelectedTv)
        fillPersonal()
        fillSpouse()
        next(IRSPaymentFragment::class)
        payByEfw()
        await(ESignatureFragment::class)
        assertTrue(shown(R.id.spElectronicSignLayout))
        click(R.id.nextBtn)
        assertTrue(toast().startsWith("Please Enter Spouse Prior Year"))
        assertEquals(listOf("Enter a valid PIN", "Select date", "Enter a valid PIN", "Select date"),
            errors(R.id.tp5DigitsPINInputLayout, R.id.tpDOBInputLayout, R.id.sp5DigitsPINInputLayout, R.id.spDOBInputLayout))
        // Both 00000 and the three-digit 123 are refused as PINs.
        key(R.id.tp5DigitsPINEt, "00000"); key(R.id.sp5DigitsPINEt, "123")
        click(R.id.nextBtn)
        assertEquals(listOf("Enter a valid PIN", "Enter a valid PIN"), errors(R.id.tp5DigitsPINInputLayout, R.id.sp5DigitsPINInputLayout))

        // Each learn-more dialog's button starts a view intent whose data points at an IRS page.
        for ((link, heading) in listOf(R.id.tpAGILearnMore to "Adjusted Gross Income", R.id.spPINLearnMore to "PIN")) {
            click(link)
            assertEquals(heading, dialog(this)!!.text(R.id.titleTv))
            dialog(this)!!.requireDialog().findViewById<View>(R.id.learnMoreBtn).performClick(); idle()
            assertTrue(shadowOf(this).nextStartedActivity.data.toString().startsWith("https://www.irs.gov/"))
        }
        v<TextView>(R.id.verificationTxt).clickLink()
        assertEquals("IRS Verification", dialog(this)!!.text(R.id.titleTv))
        dialog(this)!!.dismiss()
        // Clicking the date field opens a DatePickerDialog whose months count from zero, so month
        // 0 comes back as 01 in the field.
        click(R.id.tpDOBEt)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(1970, 0, 2)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals("01/02/1970", text(R.id.tpDOBEt))
        key(R.id.tp5DigitsPINEt, "12345"); key(R.id.sp5DigitsPINEt, "23456"); type(R.id.spDOBEt, "03/04/1972")
        click(R.id.tpAGIRb); key(R.id.tpAGIEt, "45000")
        // AGI for the taxpayer and a prior-year PIN for the spouse cover both verification
        // choices.
        click(R.id.spPINRb); key(R.id.spPINEt, "54321")
        next(SummaryFragment::class)
        assertNull(SharedPreferenceValues.isJoint())

        click(R.id.backIcon)   // with a signature the summary goes back to it
        await(ESignatureFragment::class)
        // The AGI comes back with a dollar sign, so 45000 shows as $45000.
        assertEquals(listOf("12345", "01/02/1970", "$45000", "23456", "03/04/1972", "54321"),
            texts(R.id.tp5DigitsPINEt, R.id.tpDOBEt, R.id.tpAGIEt, R.id.sp5DigitsPINEt, R.id.spDOBEt, R.id.spPINEt))
        assertTrue(checked(R.id.spPINRb) && shown(R.id.spVerificationLayout))
        // Back from the e-signature leads to the payment screen.
        click(R.id.backIcon)
        await(IRSPaymentFragment::class)
    }

    @Test
    fun backAndSettingsFromEachScreen() = with(enterWizard(pro = true)) {
        await(TaxProfessionalDetailsFragment::class)
        settings(null)   // closed without a choice: nothing changes
        assertTrue(screen() is TaxProfessionalDetailsFragment)
        fillTaxProfessional()
        next(AddPersonalInformationFragment::class)
        click(R.id.backIcon)   // a tax professional goes back to the profile
        await(TaxProfessionalDetailsFragment::class)
        assertEquals("Doe Tax LLC", text(R.id.firmNameEt))
        next(AddPersonalInformationFragment::class)
        fillPersonal()
        next(IRSPaymentFragment::class)
        // The profile is edited from the payment screen, now that personal information is saved.
        settings(R.id.editTaxProfessionalBtn)
        await(TaxProfessionalDetailsFragment::class)
        assertEquals("Update", text(R.id.nextBtn))
        click(R.id.nextBtn)   // no longer a new user: the update ends at the dashboard
        waitFor { isFinishing }
        assertEquals(DashboardActivity::class.java.name, shadowOf(this).nextStartedActivity.component!!.className)

        val again = Robolectric.buildActivity(ReturnBaseActivity::class.java).setup().get()   // the profile is complete
        // A later entry shows no congratulations dialog and opens personal information in update
        // mode.
        assertNull(dialog(again))
        again.await(AddPersonalInformationFragment::class)
        assertEquals("Update Personal Information", again.text(R.id.titleTv))
        // The goToDashboardBtn result finishes the wizard and starts DashboardActivity.
        again.settings(R.id.goToDashboardBtn)
        assertTrue(again.isFinishing)
        assertEquals(DashboardActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun profileAndPersonalInformationComeBackWhenRecreatedWhileLoading() {   // as on a rotation
        // The first entry leaves a signed-up account, so the second build enters the wizard
        // without the sign-up intent.
        enterWizard(pro = true).finish()
        val wizard = Robolectric.buildActivity(ReturnBaseActivity::class.java).setup()
        // Counts the mails sent so far, so that only the ones sent after the recreations are
        // checked for an error report.
        val mails = service.outbox.size
        // Recreated right after setup, while the screen may still be loading.
        wizard.recreate()
        with(wizard.get()) {
            await(TaxProfessionalDetailsFragment::class)
            fillTaxProfessional()
            next(AddPersonalInformationFragment::class)
            fillPersonal()
            next(IRSPaymentFragment::class)
            click(R.id.backIcon)
        }
        wizard.recreate()
        with(wizard.get()) {
            await(AddPersonalInformationFragment::class)
            assertEquals("John", text(R.id.firstNameEt))
            next(IRSPaymentFragment::class)
        }
        // None of the messages sent since the count is of kind SendErrorMail.
        assertTrue(service.outbox.drop(mails).none { it.kind == "SendErrorMail" })
    }

    @Test
    fun aStateWhoseTimeZonesFailToLoadSavesWithoutTheLastStatesList() = with(enterWizard(pro = false)) {
        // A foreign-style fill leaves ZIP and state unset, so they are set here by hand.
        fillPersonal(us = false)
        type(R.id.zipEt, "14201")
        pick(R.id.stateSpinner, "New York")
        waitFor("time zones") { v<Spinner>(R.id.timeZoneSpinner).count == 2 }
        // Points the service property away so the next lookup fails, and the finally block puts
        // back the test service's url even if the wait fails.
        System.setProperty("ee4868.service", "http://127.0.0.1:1")   // the connection drops
        try {
            pick(R.id.stateSpinner, "California")
            // A failed lookup hides the time zone layout, and next still saves and moves on.
            waitFor("the failed lookup") { !shown(R.id.timeZoneLayout) }
        } finally {
            System.setProperty("ee4868.service", service.url())
        }
        next(IRSPaymentFragment::class)
    }

    /** Launches the app (SplashScreenActivity fills DatabaseHandler), signs up on HomeActivity, enters the wizard it starts. */
    private fun enterWizard(pro: Boolean): ReturnBaseActivity {
        // Waits for the splash to start its next screen before signing up.
        started(Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get())
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        with(home) {
            click(R.id.signUpTv)
            // nanoTime makes each sign-up's email unique, since every test signs up anew.
            type(R.id.emailEt, "wizard.${System.nanoTime()}@example.com"); type(R.id.passwordEt, "Secret#123")
            type(R.id.contactNameEt, "Pat Doe"); type(R.id.phoneEt, "(555) 123-4567")
            // Sets the box directly, and pro decides which wizard screen comes first.
            v<CompoundButton>(R.id.taxProfessionalCb).isChecked = pro
            click(R.id.createAccountBtn)
        }
        // Account creation starts ReturnBaseActivity, and that intent is reused to build the
        // wizard.
        val intent = started(home)
        assertEquals(ReturnBaseActivity::class.java.name, intent.component!!.className)
        val base = Robolectric.buildActivity(ReturnBaseActivity::class.java, intent).setup().get()
        assertEquals("Congratulations!", dialog(base)!!.text(R.id.titleTv))
        // OK closes the dialog, and idling lets the fragment removal run before the null check.
        dialog(base)!!.requireDialog().findViewById<View>(R.id.okBtn).performClick(); idle()
        assertNull(dialog(base))
        return base
    }

    /**
     * firm picks the firm radio and fills its name and EIN, and the state spinner is set only when
     * the address is not marked foreign.
     */
    private fun Activity.fillTaxProfessional(firm: Boolean = true) {
        click(if (firm) R.id.firmRb else R.id.selfEmployedRb)
        if (firm) { type(R.id.firmNameEt, "Doe Tax LLC"); key(R.id.einEt, "123456789") }
        type(R.id.preparerFirstNameEt, "Pat"); type(R.id.preparerLastNameEt, "Doe"); key(R.id.pTinEt, "12345678")
        type(R.id.address1Et, "1 Main St"); type(R.id.cityEt, "Albany"); type(R.id.zipEt, "12207")
        if (!checked(R.id.isAddressOutsideCb)) pick(R.id.stateSpinner, "New York")
    }

    /**
     * us = false stops after street and city, leaving ZIP, state and time zone to the caller.
     */
    private fun Activity.fillPersonal(us: Boolean = true) {
        type(R.id.firstNameEt, "John"); type(R.id.lastNameEt, "Smith"); key(R.id.ssnEt, "123456789"); key(R.id.dayTimePhoneEt, "5559876543")
        type(R.id.address1Et, "2 Elm St"); type(R.id.cityEt, "Buffalo")
        if (!us) return
        type(R.id.zipEt, "14201")
        pick(R.id.stateSpinner, "New York")
        // pick throws if the item is missing, so the wait lets New York's two time zones arrive
        // before one is picked.
        waitFor("time zones") { v<Spinner>(R.id.timeZoneSpinner).count == 2 }
        pick(R.id.timeZoneSpinner, "(UTC-05:00) Eastern Time (US & Canada)")
    }

    private fun Activity.fillSpouse() {
        type(R.id.spouseFirstNameEt, "Jane"); type(R.id.spouseLastNameEt, "Smith")
        key(R.id.spouseSsnEt, "987654321"); key(R.id.spouseDayTimePhoneEt, "5551112222")
    }

    /** I owe $5000, paid $1200, the balance by electronic funds withdrawal. */
    private fun Activity.payByEfw() {
        click(R.id.iOweRb); key(R.id.totalTaxEt, "5000"); key(R.id.paymentMadeEt, "1200")
        click(R.id.nextBtn)
        withdraw()
    }

    /** Electronic funds withdrawal from a checking account, with consent. */
    private fun Activity.withdraw() {
        // Uses a checking account, a nine-digit routing number and a phone keyed for formatting,
        // then ticks consent and presses next.
        click(R.id.efwCb); pick(R.id.accountTypeSpinner, "Checking")
        type(R.id.accountNumberEt, "123456789"); type(R.id.routingNumberEt, "021000021"); key(R.id.phoneNumberEt, "5559876543")
        click(R.id.efwConsentCb)
        click(R.id.nextBtn)
    }

    /** The settings icon, then SettingsActivity's answer (a button, or null: closed) back to the wizard. */
    private fun Activity.settings(button: Int?) {
        click(R.id.settingsIcon)
        // The settings icon must start SettingsActivity for a result with request code 108.
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(108, request.requestCode)
        assertEquals(SettingsActivity::class.java.name, shadowOf(this).nextStartedActivity.component!!.className)
        // Builds settings from the same intent and either clicks the button or finishes with no
        // result set (RESULT_CANCELED), then hands that code back to the wizard.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, request.intent).setup().get()
        if (button != null) settings.click(button) else settings.finish()
        shadowOf(this).receiveResult(request.intent, shadowOf(settings).resultCode, null)
        idle()
    }

    /**
     * Runs the tasks queued on the main looper, and the helpers call it after each click so posted
     * work settles.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    private fun Activity.click(id: Int) { v<View>(id).performClick(); idle() }
    /**
     * Sets the whole text at once, unlike key.
     */
    private fun Activity.type(id: Int, text: String) = v<EditText>(id).setText(text)
    /** Types one key at a time, as the formatting watchers see it. */
    private fun Activity.key(id: Int, text: String) = v<EditText>(id).run { setText(""); text.forEach { append(it.toString()) } }
    private fun Activity.text(id: Int) = v<TextView>(id).text.toString()
    private fun Activity.texts(vararg ids: Int) = ids.map { text(it) }
    /**
     * Null when the layout shows no error.
     */
    private fun Activity.error(id: Int) = v<TextInputLayout>(id).error?.toString()
    private fun Activity.errors(vararg ids: Int) = ids.map { error(it) }
    private fun Activity.shown(id: Int) = v<View>(id).visibility == View.VISIBLE
    private fun Activity.checked(id: Int) = v<CompoundButton>(id).isChecked
    /**
     * Selects the first item whose text matches, and first throws if none does, for example while
     * a list is still loading.
     */
    private fun Activity.pick(id: Int, item: String) = v<Spinner>(id).run {
        setSelection((0 until count).first { getItemAtPosition(it).toString() == item }); idle()
    }
    /**
     * Requires the text to be Spanned with exactly one ClickableSpan, which is clicked directly.
     */
    private fun TextView.clickLink() {
        (text as Spanned).getSpans(0, text.length, ClickableSpan::class.java).single().onClick(this); idle()
    }
    /**
     * An empty string when no toast has shown yet.
     */
    private fun toast(): String = ShadowToast.getTextOfLatestToast()?.toString() ?: ""
    /**
     * Dialogs are found by the tag "dialog", and the result is null when none is attached.
     */
    private fun dialog(a: AppCompatActivity) = a.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment?
    private fun DialogFragment.text(id: Int) = requireDialog().findViewById<TextView>(id).text.toString()
    /**
     * Takes the next started intent off the queue, waiting until one exists.
     */
    private fun started(a: Activity): Intent {
        var intent: Intent? = null
        waitFor("a started activity") { intent = shadowOf(a).nextStartedActivity; intent != null }
        return intent!!
    }
    private fun ReturnBaseActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.baseContainer)
    /** Waits until [kind] is the wizard's screen and done loading. */
    private fun ReturnBaseActivity.await(kind: KClass<out Fragment>) = waitFor(kind.simpleName!!) {
        // A missing view or progress layout counts as not done, so the wait continues.
        kind.isInstance(screen()) && screen()!!.view?.findViewById<View>(R.id.mainProgressLayout)?.visibility == View.GONE
    }
    /**
     * Every step waits until the next screen has finished loading.
     */
    private fun ReturnBaseActivity.next(kind: KClass<out Fragment>) { click(R.id.nextBtn); await(kind) }
}
