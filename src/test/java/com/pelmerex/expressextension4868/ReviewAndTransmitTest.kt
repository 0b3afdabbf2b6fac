/*
 * Runs the second half of the return wizard in ReturnBaseActivity under Robolectric: summary,
 * audit, fees, card entry, transmit and final screens, plus return deletion. Each test first
 * builds a return through the app's own service classes in newReturn, which saves the session
 * values and RID in SharedPreferenceValues. It then opens the wizard on that return and calls its
 * load methods directly. The await helpers idle the main looper and wait until baseContainer holds
 * the expected fragment class with its progress layout hidden, so reads happen only after loading
 * ends. Approving billing is set only inside try/finally blocks that reset it with
 * setBilling(null).
 */
package com.pelmerex.expressextension4868

import android.content.Intent
import android.os.Looper
import android.text.InputFilter
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputLayout
import com.pelmerex.expressextension4868.Controller.Fragments.AuditFragment
import com.pelmerex.expressextension4868.Controller.Fragments.CreditCardFragment
import com.pelmerex.expressextension4868.Controller.Fragments.ESignatureFragment
import com.pelmerex.expressextension4868.Controller.Fragments.ErrorListFragment
import com.pelmerex.expressextension4868.Controller.Fragments.IRSPaymentFragment
import com.pelmerex.expressextension4868.Controller.Fragments.SkuFragment
import com.pelmerex.expressextension4868.Controller.Fragments.SummaryFragment
import com.pelmerex.expressextension4868.Controller.Fragmentsimport.AddPersonalInformationFragment
import com.pelmerex.expressextension4868.Controller.Fragmentsimport.FinalScreenFragment
import com.pelmerex.expressextension4868.Controller.Fragmentsimport.IRSTransmitFragment
import com.pelmerex.expressextension4868.Controller.HomeActivity
import com.pelmerex.expressextension4868.Controllerimport.DashboardActivity
import com.pelmerex.expressextension4868.Controllerimport.ReturnBaseActivity
import com.pelmerex.expressextension4868.Controllerimport.SplashScreenActivity
import com.pelmerex.expressextension4868.Coreimport.CreditCardModel
import com.pelmerex.expressextension4868.Coreimport.IRSPaymentDetailModel
import com.pelmerex.expressextension4868.Coreimport.PersonalDetailsModel
import com.pelmerex.expressextension4868.Coreimport.PersonalExtensionsListModel
import com.pelmerex.expressextension4868.Coreimport.SignUpModel
import com.pelmerex.expressextension4868.ServiceClassimport.DeleteReturnById
import com.pelmerex.expressextension4868.ServiceClassimport.ProcessCreditCardAndTransmitReturn
import com.pelmerex.expressextension4868.ServiceClassimport.RegisterMobUser
import com.pelmerex.expressextension4868.ServiceClassimport.SaveIRSPaymentDetails
import com.pelmerex.expressextension4868.ServiceClassimport.SavePINDetails
import com.pelmerex.expressextension4868.ServiceClassimport.UpdatePersonalInformation
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.util.Calendar

/** The second half of the return wizard and DeleteReturnById, from ReturnBaseActivity. */
class ReviewAndTransmitTest : StandInTest() {

    /**
     * A getter, so the application is fetched from RuntimeEnvironment on each use rather than once
     * when the test object is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * newReturn writes the token, user ids, RID and PDId here, and every request helper and launch
     * reads them back, so a test must create its return before opening the wizard.
     */
    private val prefs = SharedPreferenceValues
    /**
     * Two years ahead, so the expiry is in the future and still inside the year list, which the
     * card test shows has 16 entries starting at the current year.
     */
    private val expiryYear = (Calendar.getInstance().get(Calendar.YEAR) + 2).toString()

    @Test
    fun summaryShowsTheStoredReturn() {
        val act = wizard(newReturn())
        // Called directly on the activity: nothing is loaded when the wizard opens, so each screen
        // is asked for by its load method.
        act.loadSummaryFragment()
        var s = act.await<SummaryFragment>()
        assertEquals("Pat Doe", s.text(R.id.businessNameTv))
        // The tax payments section is checked only after its toolbar has been clicked.
        s.click(R.id.taxPaymentsToolbar)
        assertTrue(s.shown(R.id.taxPaymentsLayout))
        // The tax year shown is the calendar year before the current one.
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 1).toString(), s.text(R.id.taxYearTv))
        assertEquals(prefs.form4868DueDate, s.text(R.id.taxDueDateTv))
        // The 4000 saved by newReturn as PPAYMENTTOIRS, which matches its liability of 5000 less
        // payments of 1000.
        assertEquals("$4,000.00", s.text(R.id.amountToIrsTv))
        // row joins the label and the value with a space, giving "Balance Due" then "$4,000.00".
        assertEquals("Balance Due $4,000.00", s.row(R.id.taxLiabilityTv))
        assertEquals("Electronic Funds Withdrawal", s.text(R.id.irsPaymentOptionTv))
        s.click(R.id.pinDetailsToolbar)
        assertTrue(s.shown(R.id.completePINLayout))
        assertEquals("12345", s.text(R.id.tpPinTv))
        // The AGI saved as 52340.5 comes back grouped and with two decimals, "$52,340.50", under
        // the label checked next.
        assertEquals("$52,340.50", s.text(R.id.tpElectronicPinTv))
        assertEquals("Prior Year AGI", s.text(R.id.tpPinLbl))
        // Each edit icon, and the next button, paired with the screen class it is expected to
        // open.
        for ((icon, screen) in listOf(R.id.personalDetailsEdit to AddPersonalInformationFragment::class.java,
                R.id.taxPaymentsEdit to IRSPaymentFragment::class.java, R.id.pinDetailsEdit to ESignatureFragment::class.java,
                R.id.nextBtn to AuditFragment::class.java)) {
            // Reloaded on each pass because the previous click replaced the summary with another
            // screen.
            act.loadSummaryFragment()
            s = act.await<SummaryFragment>()
            s.click(icon)
            // current() idles the looper first, so the replace transaction has run before the
            // class check.
            assertTrue(screen.isInstance(act.current()))
        }
    }

    @Test
    fun auditTakesAPriorYearAgiOfZeroAndPassesToFees() {
        // With no prior-year AGI the audit lists exactly one error code.
        val act = wizard(newReturn(agi = null))
        act.loadAuditFragment()
        assertEquals(listOf("F4868-007-02"), act.await<AuditFragment>().codes(R.id.errorInflateLayout))
        // newReturn stores a new RID in prefs, and the audit reload below passes for it; sign-up
        // is skipped because the access token is already saved.
        newReturn(agi = "0")   // no return filed last year
        act.loadAuditFragment()
        val a = act.await<AuditFragment>()
        assertTrue(a.shown(R.id.successLayout))
        assertFalse(a.shown(R.id.errorLayout))
        a.click(R.id.nextBtn)
        act.await<SkuFragment>()
    }

    @Test
    fun auditErrorsBlockAnEditableReturnAndAnExpiredSessionLogsOut() {
        // Three faults at once: a three-digit zip, an empty phone, and no payment or PIN details,
        // since newReturn returns before saving them when irsPayment is false.
        val act = wizard(newReturn(zip = "123", irsPayment = false, phone = ""))
        act.loadAuditFragment()
        var a = act.await<AuditFragment>()
        // Error codes are read in row order from the error list; the caution list is a separate
        // layout.
        assertEquals(listOf("F4868-004-04", "F4868-006-01"), a.codes(R.id.errorInflateLayout))
        assertEquals(listOf("F4868-102-01"), a.codes(R.id.cautionInflateLayout))
        // While the return is editable, errors stop the next step with a toast and the audit
        // stays.
        a.click(R.id.nextBtn)
        assertEquals("Please fix errors to proceed", ShadowToast.getTextOfLatestToast())
        assertTrue(act.current() is AuditFragment)
        // The link inside the error list opens personal information, where the faulty fields live.
        a.findViewById<View>(R.id.errorInflateLayout).findViewById<View>(R.id.fixMeTv).performClick()
        assertTrue(act.current() is AddPersonalInformationFragment)

        prefs.saveEditable(false)   // a transmitted return is looked at, not changed
        act.loadAuditFragment()
        // With editing off the next button goes on to fees despite the same errors.
        act.await<AuditFragment>().click(R.id.nextBtn)
        assertTrue(act.current() is SkuFragment)

        // An unknown token: the audit load then shows the expiry toast, starts HomeActivity and
        // clears the saved token.
        prefs.saveAccessToken("expired")
        act.loadAuditFragment()
        act.await<AuditFragment>()
        assertEquals("Your session is expired", ShadowToast.getTextOfLatestToast())
        // started() drains every activity start recorded so far, in order.
        assertTrue(HomeActivity::class.java.name in act.started())
        assertNull(prefs.accessToken)
    }

    @Test
    fun feesAddAlertsValidateEmailsAndSave() {
        val act = wizard(newReturn())
        act.loadSkuFragment()
        var s = act.await<SkuFragment>()
        assertEquals("Form 4868 Extension E-file", s.text(R.id.titleTv))
        assertFalse(s.shown(R.id.discountLayout))
        // Base fee with no alerts.
        assertEquals("$14.95", s.text(R.id.totalFeesTv))
        // Text alert adds $1.99 and fax alert $2.99: 14.95 + 1.99 + 2.99 = 19.93, and unchecking
        // fax leaves 14.95 + 1.99 = 16.94.
        s.click(R.id.textAlertCb)
        s.click(R.id.faxAlertCb)
        assertEquals("$19.93", s.text(R.id.totalFeesTv))
        s.click(R.id.faxAlertCb)
        assertEquals("$16.94", s.text(R.id.totalFeesTv))
        s.set(R.id.phoneNumberEt, "5551234567")
        // The phone field formats ten plain digits as "(555) 123-4567".
        assertEquals("(555) 123-4567", s.text(R.id.phoneNumberEt))
        // An address with no dot after the at sign is rejected on next, and the screen stays.
        s.set(R.id.emailAddress1Et, "spouse@example")
        s.click(R.id.nextBtn)
        assertEquals("Please enter valid email", s.findViewById<TextInputLayout>(R.id.emailAddress1InputLayout).error)
        assertTrue(act.current() is SkuFragment)
        s.set(R.id.emailAddress1Et, "spouse@example.com")
        s.click(R.id.nextBtn)
        // waitFor rather than a single check, since leaving the screen waits on the save request.
        waitFor("the card screen") { act.current() is CreditCardFragment }

        act.loadSkuFragment()   // what was saved comes back
        s = act.await<SkuFragment>()
        assertTrue(s.findViewById<MaterialCheckBox>(R.id.textAlertCb).isChecked)
        assertEquals("(555) 123-4567", s.text(R.id.phoneNumberEt))
        assertEquals("spouse@example.com", s.text(R.id.emailAddress1Et))
        // All three saved choices return on reload, and the total is recomputed from the text
        // alert alone.
        assertEquals("$16.94", s.text(R.id.totalFeesTv))
    }

    @Test
    fun cardEntryGoesOnToTransmit() {
        val act = wizard(newReturn())
        act.loadSummaryFragment()
        act.await<SummaryFragment>()   // keeps the address for the billing address
        act.loadCreditCardFragment(null)
        var c = act.await<CreditCardFragment>()
        assertEquals("1 Main St", c.text(R.id.address1Et))
        assertEquals("New York", c.findViewById<Spinner>(R.id.stateSpinner).selectedItem)
        // fillCard types the number key by key, so the card-type watcher picks the Visa image from
        // the prefix.
        c.fillCard("4111111111111111", "123")
        assertTrue(c.shows(R.id.largeCard, R.drawable.cards_large_visa))
        c.click(R.id.nextBtn)
        // await alone is enough here: it polls until the transmit screen has loaded.
        val t = act.await<IRSTransmitFragment>()
        // Only the last four digits of the card are shown.
        assertEquals("1111", t.text(R.id.cardNumberTv))
        assertEquals("Pat Doe", t.text(R.id.nameOnCardTv))
        t.click(R.id.billingInformationEdit)   // card entry again, refilled from the card model
        c = act.await<CreditCardFragment>()
        assertEquals("Pat Doe", c.text(R.id.nameOnCardEt))
    }

    @Test
    fun cardTypesListsMessagesAndAForeignBillingAddress() {
        val act = wizard(newReturn())
        act.loadCreditCardFragment(null)
        val c = act.await<CreditCardFragment>()
        // One entry per month.
        assertEquals(12, c.findViewById<AutoCompleteTextView>(R.id.monthSpinner).adapter.count)
        val typed = c.findViewById<View>(R.id.nameOnCardEt)
        // The month and year pickers must share the typed field's left and top padding.
        for (picked in listOf(R.id.monthSpinner, R.id.yearSpinner).map { c.findViewById<View>(it) }) {   // values sit clear of their labels
            assertEquals(listOf(typed.paddingLeft, typed.paddingTop), listOf(picked.paddingLeft, picked.paddingTop))
        }
        val years = c.findViewById<AutoCompleteTextView>(R.id.yearSpinner).adapter
        // 16 years, the first being the current year.
        assertEquals(16, years.count)
        assertEquals(Calendar.getInstance().get(Calendar.YEAR).toString(), years.getItem(0))
        // An empty form gives one error per required field, set on each TextInputLayout.
        c.click(R.id.nextBtn)
        assertEquals("Card number is required", c.error(R.id.cardNumberInputLayout))
        assertEquals("Month required", c.error(R.id.monthSpinnerInputLayout))
        assertEquals("CVV is required", c.error(R.id.cvvInputLayout))
        assertEquals("Enter a valid name", c.error(R.id.nameOnCardInputLayout))

        c.type(R.id.cardNumberEt, "6445644564456445")   // Discover 644-649
        assertTrue(c.shows(R.id.largeCard, R.drawable.cards_large_discover))
        // A 15-digit number with an Amex prefix switches the image and raises the CVV length
        // limit.
        c.type(R.id.cardNumberEt, "378282246310005")
        assertTrue(c.shows(R.id.largeCard, R.drawable.cards_large_amex))
        // The first input filter on the CVV field is expected to be its length filter.
        assertEquals(4, (c.findViewById<EditText>(R.id.cvvEt).filters[0] as InputFilter.LengthFilter).max)
        // Three digits are too few for the Amex limit of four, hence the CVV error after next.
        c.fillCard("378282246310005", "123")
        c.set(R.id.address1Et, "1 Main St")
        c.set(R.id.cityEt, "Albany")
        c.set(R.id.zipEt, "12207")
        // Address, city and zip are filled but no state is picked.
        c.click(R.id.nextBtn)
        assertEquals("Invalid CVV", c.error(R.id.cvvInputLayout))
        // Four digits pass for Amex, so the missing state is the next complaint, raised as a
        // toast.
        c.type(R.id.cvvEt, "1234")
        c.click(R.id.nextBtn)
        assertEquals("Select the State", ShadowToast.getTextOfLatestToast())
        // Five digits are rejected on next as too short.
        c.type(R.id.cardNumberEt, "41111")
        c.click(R.id.nextBtn)
        assertEquals("Invalid card number", c.error(R.id.cardNumberInputLayout))
        c.type(R.id.cardNumberEt, "9999999999999999")   // cleared first: no card type is left from "41"
        c.click(R.id.nextBtn)
        assertEquals("Invalid card number", c.error(R.id.cardNumberInputLayout))
        assertTrue(act.current() is CreditCardFragment)

        // A foreign return, so the summary load below keeps a province and country, not a state.
        newReturn(foreign = true)   // the summary keeps a foreign address for the card screen
        act.loadSummaryFragment()
        act.await<SummaryFragment>()
        act.loadCreditCardFragment(null)
        val f = act.await<CreditCardFragment>()
        assertTrue(f.findViewById<MaterialCheckBox>(R.id.isAddressOutsideCb).isChecked)
        assertTrue(f.shown(R.id.provinceInputLayout))
        assertEquals("Ontario", f.text(R.id.provinceEt))
        // The province is typed into a field while the country comes from a spinner.
        assertEquals("Canada", f.findViewById<Spinner>(R.id.countrySpinner).selectedItem)
    }

    @Test
    fun transmitShowsTheDeclineThenPaysAndTransmits() {
        val act = wizard(newReturn())
        prefs.saveRetransmitFlow(false)   // as the fees screen saves it
        // A card model is passed in, so the transmit screen shows card details without card entry.
        act.loadIRSTransmitFragment(card())
        val t = act.await<IRSTransmitFragment>()
        assertEquals("Pat Doe", t.text(R.id.businessNameTv))
        assertEquals("$4,000.00", t.text(R.id.amountToIrsTv))
        assertEquals("Balance Due $4,000.00", t.row(R.id.taxLiabilityTv))
        assertEquals("12345", t.text(R.id.tpPinTv))
        assertEquals("Form 4868 Extension E-file", t.text(R.id.skuNameTv))
        // No alerts were chosen for this return, so the grand total is the base fee.
        assertEquals("$14.95", t.text(R.id.grandTotalTv))
        assertEquals("Pay and Transmit*", t.text(R.id.transmitBtn))
        // With the default billing the charge is declined; the toast starts with the decline
        // message and the screen stays.
        t.click(R.id.transmitBtn)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your card was declined."))
        assertTrue(act.current() is IRSTransmitFragment)
        // Billing approves only inside this try; the finally resets it even if the wait fails.
        service.setBilling { _, _, _ -> true }
        try {
            t.click(R.id.transmitBtn)
            waitFor("the final screen") { act.current() is FinalScreenFragment }
        } finally {
            service.setBilling(null)
        }
    }

    @Test
    fun aRejectedPaidReturnRetransmitsAtZeroWithoutTheCard() {
        val rid = newReturn(ssn = "900-12-3456")   // no SSN the SSA issues: the IRS rejects it
        // Paid and transmitted through paid(), which approves billing for that call only.
        assertEquals("Success", paid()!!.OS)
        service.acknowledgeNow()
        prefs.saveRetransmitFlow(true)   // as the dashboard does for FSID "4"
        val act = wizard(rid)
        act.loadSkuFragment()
        // On the retransmit flow the fees are $0.00.
        act.await<SkuFragment>().apply { assertEquals("$0.00", text(R.id.totalFeesTv)) }.click(R.id.nextBtn)
        var t = act.await<IRSTransmitFragment>()
        // No payment: the button drops "Pay and" and the card section is hidden.
        assertEquals("Transmit*", t.text(R.id.transmitBtn))
        assertFalse(t.shown(R.id.creditCardLayout))
        t.click(R.id.billingInformationEdit)   // no card model: card entry opens empty
        // Back from card entry returns to the fees screen.
        act.await<CreditCardFragment>().apply { assertEquals("", text(R.id.nameOnCardEt)) }.click(R.id.backIcon)
        act.await<SkuFragment>().click(R.id.nextBtn)
        t = act.await<IRSTransmitFragment>()
        // Back from transmit returns to card entry.
        t.click(R.id.backIcon)
        act.await<CreditCardFragment>()
        // No card at all; with billing left at its default the zero-fee retransmit still reaches
        // the final screen.
        act.loadIRSTransmitFragment(null)
        act.await<IRSTransmitFragment>().click(R.id.transmitBtn)   // billing declines: nothing is charged
        waitFor("the final screen") { act.current() is FinalScreenFragment }
    }

    @Test
    fun finalScreenViewsAndEmailsTheFormAndReceipt() {
        // The controller is kept, not just the activity, so the loop below can recreate it.
        val wizard = launch(newReturn())
        var act = wizard.get()
        act.loadFinalScreenFragment()
        var f = act.await<FinalScreenFragment>()
        f.click(R.id.viewReceiptBtn)   // nothing paid yet: no receipt
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast())

        // Paid only now, after the receipt request above has found nothing.
        assertEquals("Success", paid()!!.OS)
        // document fetches the address the final screen opens; the form page has this heading and
        // the receipt the $14.95 total.
        assertTrue(document(act, f, R.id.viewFormBtn).contains("<h1>Form 4868 ("))
        assertTrue(document(act, f, R.id.viewReceiptBtn).contains("Total paid</th><td>$14.95"))

        // Each send button paired with the kind its mail must carry in the outbox.
        for ((button, kind) in listOf(R.id.sendFormBtn to "SendForm", R.id.sendReceiptBtn to "SendReceipt")) {
            // Cleared so the toast wait below sees only this send's toast.
            ShadowToast.reset()
            f.click(button)
            act = wizard.recreate().get()   // a rotation while the dialog shows: it still sends the same
            f = act.await<FinalScreenFragment>()
            // The dialog is found by its "dialog" tag in the recreated activity's fragment
            // manager.
            val d = (act.dialog() as DialogFragment).requireView()
            d.click(R.id.sendBtn)
            // Sending with no address is refused with an error on the input layout.
            assertEquals("Enter a valid email", d.error(R.id.emailInputLayout))
            // A unique address per pass, so the outbox match finds only this mail even after
            // earlier ones.
            val to = "cpa.${System.nanoTime()}@example.com"
            d.set(R.id.emailEt, to)
            d.set(R.id.subjectEt, "My extension")
            d.set(R.id.messageEt, "For your files")
            d.click(R.id.sendBtn)
            waitFor("the mail") { service.outbox.any { it.to == to } }
            waitFor { ShadowToast.getTextOfLatestToast() == "Email sent successfully" }
            assertEquals(kind, service.outbox.last { it.to == to }.kind)
            // The dialog is gone once the mail has been sent.
            assertNull(act.dialog())
        }
        // Next opens the dashboard and finishes the wizard.
        f.click(R.id.nextBtn)
        assertTrue(DashboardActivity::class.java.name in act.started())
        assertTrue(act.isFinishing)
    }

    @Test
    fun eachScreenComesBackWhenTheSystemRecreatesIt() {   // as after a rotation
        val rid = newReturn()
        // Each screen gets its own freshly launched wizard, is recreated once loaded and must come
        // back as the same class.
        for ((load, screen) in screens) {
            val wizard = launch(rid)
            wizard.get().load()
            wizard.get().await(screen)
            wizard.recreate()
            wizard.get().await(screen)
        }
    }

    @Test
    fun anAnswerForAScreenAlreadyLeftIsDropped() {
        val rid = newReturn(ssn = "900-12-3456")   // rejected: the error list has rows to show
        paid()
        service.acknowledgeNow()
        val act = wizard(rid)
        // The outbox size is noted so only mails sent after this point are checked.
        val mails = service.outbox.size
        for ((load, _) in screens) {   // each screen is left for the next before its answer comes
            act.load()
            // Runs only the fragment transactions, not queued looper tasks, so each screen is
            // replaced while its request is still pending.
            act.supportFragmentManager.executePendingTransactions()
        }
        // The card screen is last in screens, so it is the one left showing.
        act.await<CreditCardFragment>()
        // Two more seconds for late answers to arrive.
        val end = System.currentTimeMillis() + 2000
        waitFor("the answers") { System.currentTimeMillis() > end }
        val reports = service.outbox.drop(mails).filter { it.kind == "SendErrorMail" }.joinToString { it.body }
        // Passes only if no error mail sent after the mark names any of the screens by simple
        // class name.
        assertEquals(listOf<String>(), screens.map { it.second.simpleName }.filter { it in reports })
    }

    @Test
    fun transmitAndFinalScreenComeBackWhenRecreatedWhileLoading() {   // as on a rotation
        val wizard = launch(newReturn())
        val mails = service.outbox.size
        wizard.get().loadIRSTransmitFragment(card())
        // current() idles the looper once, so the transmit load has started when the activity is
        // recreated.
        wizard.get().current()
        wizard.recreate()
        val t = wizard.get().await<IRSTransmitFragment>()
        assertEquals("Pat Doe", t.text(R.id.businessNameTv))
        // Back from the recreated transmit screen still leads to card entry.
        t.click(R.id.backIcon)
        wizard.get().await<CreditCardFragment>()
        wizard.get().loadFinalScreenFragment()
        // The form is asked for, then the activity is recreated before its answer is handled.
        wizard.get().await<FinalScreenFragment>().click(R.id.viewFormBtn)
        wizard.recreate()
        val f = wizard.get().await<FinalScreenFragment>()
        assertTrue(document(wizard.get(), f, R.id.viewFormBtn).contains("<h1>Form 4868 ("))
        f.click(R.id.backIcon)
        assertTrue(DashboardActivity::class.java.name in wizard.get().started())
        // Neither recreation may produce an error mail.
        assertTrue(service.outbox.drop(mails).none { it.kind == "SendErrorMail" })
    }

    @Test
    fun deleteReturnById() {
        newReturn()
        // The delete reads prefs.returnRID, which still holds the deleted return, so the second
        // call finds nothing.
        assertEquals("Success", delete()!!.OS)
        assertEquals("Return not found", delete()!!.EM)
        newReturn()
        paid()
        // Once paid and transmitted, the new return refuses deletion.
        assertEquals("A transmitted return can't be deleted", delete()!!.EM)
    }

    // ---- the return, through the app's service classes, and the session values the app saves ----

    /** Launch (due dates, lists), sign-up and a return with personal, IRS payment and PIN details; its RID. */
    private fun newReturn(zip: String = "12207", ssn: String = "123-45-6789", foreign: Boolean = false,
                          irsPayment: Boolean = true, phone: String = "(555) 123-4567", agi: String? = "52340.5"): String {
        // Sign-up happens once per saved token; later calls in the same test reuse that user and
        // only add a return.
        if (prefs.accessToken == null) {
            val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
            // The splash is run to the point where it finishes, before any request is made.
            waitFor("the splash") { splash.get().isFinishing }
            // nanoTime keeps the address unique across sign-ups.
            val email = "wizard.${System.nanoTime()}@example.com"
            val user = answer<RegisterMobUser.OnRegisterMobUser, SignUpModel> { RegisterMobUser().apply { setOnResultListener(it) }
                .registerMobUser(app, SignUpModel().apply { MobTaxUser = SignUpModel().apply {
                    EA = email; PWD = "Secret#123"; CN = "Pat Doe"; PH = "(555) 123-4567"; UT = "1" } }) }!!
            prefs.saveAccessToken(user.at); prefs.saveLoggedUid(user.uId); prefs.saveDID(user.dId)
            // Editable is switched on here, which is what makes audit errors block the next step.
            prefs.saveUserName(email, "Secret#123"); prefs.saveCPA(user.ut); prefs.saveEditable(true)
        }
        val pd = answer<UpdatePersonalInformation.OnUpdatePersonalInformation, PersonalDetailsModel> {
            UpdatePersonalInformation().apply { setOnResultListener(it) }.updatePersonalInformation(app, PersonalDetailsModel().apply {
                PersonalDetail = PersonalDetailsModel().apply {
                    AT = prefs.accessToken; UId = prefs.loggedUid; DId = prefs.did; LGT = "ADD"; PersonalInfoType = "1"
                    TPFirstName = "Pat"; TPLastName = "Doe"; TPSSN = ssn; TPDayTimePhone = phone; Address1 = "1 Main St"; Zip = zip
                    IsOutOfCountry = "false"; IsNoIncomeTaxWithHolding = "false"
                    // A foreign address has a typed state and a country; a domestic one has a
                    // state id instead.
                    if (foreign) { City = "Ottawa"; State = "Ontario"; CountryId = "2"; IsForeignAddress = "true" }
                    else { City = "Albany"; StateId = "33"; IsForeignAddress = "false" } } }) }!!
        // The new return's RID and PDId become the session values every later helper and the
        // wizard read.
        prefs.saveReturnRid(pd.RID); prefs.savePD(pd.PDId); prefs.saveJoint(null); prefs.saveNewUser(false)
        // Without IRS payment neither payment nor PIN details are saved; the audit test uses this
        // gap.
        if (!irsPayment) return pd.RID!!
        val payment = answer<SaveIRSPaymentDetails.OnSaveIRSPaymentDetails, IRSPaymentDetailModel> {
            SaveIRSPaymentDetails().apply { setOnResultListener(it) }.saveIRSPaymentDetails(app, session {
                // The amounts agree: liability 5000 less payments 1000 gives the 4000 to the IRS.
                PBALOPTION = "1"; PTAXLIABILITY = "5000"; PTOTPAYMENTS = "1000"; PPAYMENTTOIRS = "4000"; IRSPaymentOptionId = "1"; PaymentDateStr = "04/15/2027"
                AccountNumber = "123456789"; RTN = "011000015"; AccountTypeID = "1"; IsEFWConsent = "true" }) }!!
        val pin = answer<SavePINDetails.OnSavePINDetails, IRSPaymentDetailModel> {
            SavePINDetails().apply { setOnResultListener(it) }.savePINDetails(app, session {
                // agi may be null, leaving the AGI unset, or "0" for no return filed.
                TPSignaturePIN = "12345"; TaxPayerDOBStr = "01/15/1980"; TPPYAGI = agi }) }!!
        // Both results are checked only after both requests have answered.
        assertEquals("Success", payment.OS)
        assertEquals("Success", pin.OS)
        return pd.RID!!
    }

    /**
     * Wraps the fields in the nested model under IRSPayment with the session ids and RID; fill
     * runs last, so it could overwrite them.
     */
    private fun session(fill: IRSPaymentDetailModel.() -> Unit) = IRSPaymentDetailModel().apply {
        IRSPayment = IRSPaymentDetailModel().apply { AT = prefs.accessToken
            UId = prefs.loggedUid; DId = prefs.did; RID = prefs.returnRID; fill() } }

    /**
     * A Visa-pattern number with expiry March of expiryYear and a domestic billing address.
     */
    private fun card() = CreditCardModel().apply {
        cardHolderFirstName = "Pat Doe"; cardNumber = "4111111111111111"; cardType = "0"; expiryMonth = "3"
        expiryYear = this@ReviewAndTransmitTest.expiryYear; securityCode = "123"; address1 = "1 Main St"; city = "Albany"
        zip = "12207"; isForeignAddress = "false"; stateId = "33"
    }

    /** The current return paid (billing approves, for this test only) and transmitted. */
    private fun paid(): CreditCardModel? {
        // Reset in finally, so a failing request cannot leave approval on for later tests; callers
        // apply !! to the nullable result.
        service.setBilling { _, _, _ -> true }
        try {
            return answer<ProcessCreditCardAndTransmitReturn.OnProcessCreditCardAndTransmitReturn, CreditCardModel> {
                ProcessCreditCardAndTransmitReturn().apply { setOnResultListener(it) }.processCreditCardAndTransmitReturn(app,
                    CreditCardModel().apply { MobCreditCard = card().apply { AT = prefs.accessToken
                        UId = prefs.loggedUid; DId = prefs.did
                        RID = prefs.returnRID; PDId = prefs.pd } }) }
        } finally {
            service.setBilling(null)
        }
    }

    /**
     * Deletes the return whose RID is saved in prefs, using the session values as they stand.
     */
    private fun delete() = answer<DeleteReturnById.OnDeleteReturnById, PersonalExtensionsListModel> {
        DeleteReturnById().apply { setOnResultListener(it) }.deleteReturnById(app, PersonalExtensionsListModel().apply {
            setReturn(PersonalExtensionsListModel().apply { AT = prefs.accessToken
                UId = prefs.loggedUid; DId = prefs.did; RID = prefs.returnRID }) }) }

    // ---- the screens ----

    /** The wizard opened on the return, with nothing loaded yet (edit mode, no step named). */
    private fun wizard(rid: String): ReturnBaseActivity = launch(rid).get()

    /**
     * Asserting the RID first makes sure the wizard opens on the return just created; setup takes
     * the activity through create, start and resume.
     */
    private fun launch(rid: String): ActivityController<ReturnBaseActivity> {
        assertEquals(rid, prefs.returnRID)
        return Robolectric.buildActivity(ReturnBaseActivity::class.java,
            Intent(app, ReturnBaseActivity::class.java).putExtra("isEdit", true)).setup()
    }

    /** The screens by how the wizard loads them; the card screen, with nothing to load, last. */
    private val screens = listOf<Pair<ReturnBaseActivity.() -> Unit, Class<out Fragment>>>(
        ReturnBaseActivity::loadSummaryFragment to SummaryFragment::class.java, ReturnBaseActivity::loadAuditFragment to AuditFragment::class.java,
        ReturnBaseActivity::loadSkuFragment to SkuFragment::class.java, ReturnBaseActivity::loadIRSPaymentFragment to IRSPaymentFragment::class.java,
        ReturnBaseActivity::loadESignatureFragment to ESignatureFragment::class.java,
        ReturnBaseActivity::loadErrorListFragment to ErrorListFragment::class.java,
        { a: ReturnBaseActivity -> a.loadCreditCardFragment(null) } to CreditCardFragment::class.java)

    /**
     * Idling the main looper first lets pending transactions and posted work run before the
     * container is read.
     */
    private fun ReturnBaseActivity.current(): Fragment? {
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.findFragmentById(R.id.baseContainer)
    }

    private inline fun <reified F : Fragment> ReturnBaseActivity.await(): View = await(F::class.java)

    /** The view of [screen] once it shows in the wizard and its loading has ended. */
    private fun ReturnBaseActivity.await(screen: Class<out Fragment>): View {
        ShadowToast.reset()
        waitFor(screen.simpleName) {
            val v = current()?.takeIf { screen.isInstance(it) }?.view
            v != null && v.findViewById<View>(R.id.mainProgressLayout)?.visibility != View.VISIBLE
        }
        return current()!!.requireView()
    }

    /**
     * current() is called only for its looper idle before the lookup by tag.
     */
    private fun ReturnBaseActivity.dialog() = current().let { supportFragmentManager.findFragmentByTag("dialog") }

    /**
     * Each call consumes the recorded starts, so a second call does not see the same intents
     * again; starts with no component are skipped.
     */
    private fun ReturnBaseActivity.started() =
        generateSequence { shadowOf(this).nextStartedActivity }.mapNotNull { it.component?.className }.toList()

    /** Opens a document of the final screen as the browser would: the Intent's address, fetched. */
    private fun document(act: ReturnBaseActivity, f: View, button: Int): String {
        // Drains earlier starts so the wait below sees only the intent from this click.
        while (shadowOf(act).nextStartedActivity != null) Unit
        f.click(button)
        var intent: Intent? = null
        waitFor("the document") { intent = shadowOf(act).nextStartedActivity; intent != null }
        // The address must end with the return's RID before it is fetched over the network with
        // URL.readText.
        assertTrue(intent!!.dataString!!.endsWith("/" + prefs.returnRID))
        return URL(intent!!.dataString).readText()
    }

    private fun View.fillCard(number: String, cvv: String) {
        type(R.id.cardNumberEt, number)
        set(R.id.nameOnCardEt, "Pat Doe")
        // setText with filtering off sets the picker text without opening its dropdown.
        findViewById<AutoCompleteTextView>(R.id.monthSpinner).setText("03", false)
        findViewById<AutoCompleteTextView>(R.id.yearSpinner).setText(expiryYear, false)
        type(R.id.cvvEt, cvv)
    }

    /** Types key by key, so the watchers see every prefix. */
    private fun View.type(id: Int, text: String) {
        val et = findViewById<EditText>(id)
        // Cleared first, so no digits from an earlier number remain.
        et.setText("")
        text.forEach { et.append(it.toString()) }
    }

    /**
     * Compared by constantState, since each drawable load gives a new instance.
     */
    private fun View.shows(id: Int, drawable: Int) =
        findViewById<ImageView>(id).drawable.constantState == ContextCompat.getDrawable(context, drawable)!!.constantState

    /**
     * One code per row, read from each row's errorCodeTv.
     */
    private fun View.codes(id: Int) = findViewById<android.view.ViewGroup>(id).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.errorCodeTv).text.toString() } }

    private fun View.set(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /** A summary row: its label, then [id]'s value. */
    private fun View.row(id: Int) = (findViewById<View>(id).parent as android.view.ViewGroup).let { r ->
        (0 until r.childCount).joinToString(" ") { (r.getChildAt(it) as TextView).text.toString() } }
    /**
     * Null when the layout shows no error.
     */
    private fun View.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
}
