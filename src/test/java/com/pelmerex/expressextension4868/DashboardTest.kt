/*
 * Drives DashboardActivity, SettingsActivity and ReturnBaseActivity under Robolectric against the
 * service that StandInTest exposes as service. The private helpers build state the way the app
 * does, through its own service classes. signIn registers and signs in, then writes preferences.
 * addReturn saves personal information, then the IRS payment, then the PIN. transmit saves fees,
 * then charges a card with billing forced to approve, and may then acknowledge. Calls must follow
 * that order, since each helper reads the access token, user id and DID that signIn saved. Tests
 * then check shown text, started intents and preferences.
 */
package com.pelmerex.expressextension4868

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.pelmerex.expressextension4868.Controller.Dialogs.SendEmailDialog
import com.pelmerex.expressextension4868.Controller.Fragmentsimport.AddPersonalInformationFragment
import com.pelmerex.expressextension4868.Controller.Fragmentsimport.TaxProfessionalDetailsFragment
import com.pelmerex.expressextension4868.Controller.HomeActivity
import com.pelmerex.expressextension4868.Controller.SettingsActivity
import com.pelmerex.expressextension4868.Controllerimport.DashboardActivity
import com.pelmerex.expressextension4868.Controllerimport.ReturnBaseActivity
import com.pelmerex.expressextension4868.Coreimport.CreditCardModel
import com.pelmerex.expressextension4868.Coreimport.IRSPaymentDetailModel
import com.pelmerex.expressextension4868.Coreimport.LoginModel
import com.pelmerex.expressextension4868.Coreimport.PaymentDetailsModel
import com.pelmerex.expressextension4868.Coreimport.PersonalDetailsModel
import com.pelmerex.expressextension4868.Coreimport.SignUpModel
import com.pelmerex.expressextension4868.ServiceClassimport.GetUserForSignIn
import com.pelmerex.expressextension4868.ServiceClassimport.ProcessCreditCardAndTransmitReturn
import com.pelmerex.expressextension4868.ServiceClassimport.RegisterMobUser
import com.pelmerex.expressextension4868.ServiceClassimport.SaveIRSPaymentDetails
import com.pelmerex.expressextension4868.ServiceClassimport.SavePINDetails
import com.pelmerex.expressextension4868.ServiceClassimport.SavePaymentDetails
import com.pelmerex.expressextension4868.ServiceClassimport.UpdatePersonalInformation
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues as Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate

/**
 * The dashboard, settings and a rejected return, run from DashboardActivity on returns made through
 * the app's own service classes, the way its wizard makes them.
 */
class DashboardTest : StandInTest() {

    private val context get() = RuntimeEnvironment.getApplication()

    /** Signs in (registering a new account first) and saves what HomeActivity saves on a sign-in. */
    private fun signIn(again: String? = null): String {
        // Each call without again makes a unique address from nanoTime, so every test registers a
        // fresh account; passing an earlier address skips registration and only signs in again.
        val email = again ?: "dash.${System.nanoTime()}@example.com"
        // The block receives the listener as it and must register it before starting the call; the
        // model handed back is nullable, hence the !! where it is used.
        if (again == null) answer<RegisterMobUser.OnRegisterMobUser, SignUpModel> {
            RegisterMobUser().apply { setOnResultListener(it) }.registerMobUser(context, SignUpModel().apply {
                MobTaxUser = SignUpModel().apply { EA = email; PWD = "Secret#123"; CN = "Pat Doe"; PH = "(555) 123-4567"; UT = "1" }
            })
        }
        val login = answer<GetUserForSignIn.OnGetUserForSignIn, LoginModel> {
            GetUserForSignIn().apply { setOnResultListener(it) }
                .getUserForSignIn(context, LoginModel().apply { UserLogin = LoginModel().apply { UN = email; PWD = "Secret#123" } })
        }!!
        // Every returned field used below comes from this login, so a failed sign-in stops the
        // test here rather than later with empty preferences.
        assertEquals("Success", login.OS)
        Prefs.saveLoggedUid(login.uId); Prefs.savePhone(login.ph); Prefs.saveUserName(email, "Secret#123")
        Prefs.saveAccessToken(login.at); Prefs.saveContactName(login.cn); Prefs.saveDID(login.dId); Prefs.saveCPA(login.ut)
        // The user counts as new only when isbe reads "false" in any case, e.g. "False" gives
        // true; a null isbe gives false. Editable, new form and tax-preparer-completed are set so
        // the dashboard treats the account as past the preparer step.
        Prefs.saveNewUser(login.isbe.equals("false", true)); Prefs.saveEditable(true); Prefs.saveNewForm(true)
        Prefs.saveTaxPreparerCompleted(true)
        // The dashboard test compares the shown due date with this saved value, so it must be
        // saved before any dashboard starts.
        Prefs.saveForm4868DueDate("04/15/${LocalDate.now().year}")   // saved at launch
        return email
    }

    /**
     * Fills the access token, user id and DID from the preferences on the three request models
     * that need them; any other type passes through unchanged. It returns the same object, so
     * callers chain apply on it.
     */
    private fun <T : Any> session(m: T): T = m.also {
        when (it) {
            is IRSPaymentDetailModel -> { it.AT = Prefs.getAccessToken(); it.UId = Prefs.getLoggedUid(); it.DId = Prefs.getDID() }
            is PaymentDetailsModel -> { it.AT = Prefs.getAccessToken(); it.UId = Prefs.getLoggedUid(); it.DId = Prefs.getDID() }
            is CreditCardModel -> { it.AT = Prefs.getAccessToken(); it.UId = Prefs.getLoggedUid(); it.DId = Prefs.getDID() }
        }
    }

    /** Adds a return as the wizard does (personal information, IRS payment by check, PIN); answers its RID. */
    private fun addReturn(first: String, last: String, ssn: String, spouse: Pair<String, String>? = null): String {
        // LGT "ADD" creates a new return. PersonalInfoType is "1" without a spouse and "2" with
        // one, and the spouse takes the taxpayer's last name. The dashboard test expects this
        // address to read "12 Main St, Apt 4" and "Albany, NY 12207".
        val saved = answer<UpdatePersonalInformation.OnUpdatePersonalInformation, PersonalDetailsModel> {
            UpdatePersonalInformation().apply { setOnResultListener(it) }.updatePersonalInformation(context, PersonalDetailsModel().apply {
                PersonalDetail = PersonalDetailsModel().apply {
                    AT = Prefs.getAccessToken(); UId = Prefs.getLoggedUid(); DId = Prefs.getDID(); LGT = "ADD"
                    PersonalInfoType = if (spouse == null) "1" else "2"
                    TPFirstName = first; TPLastName = last; TPSSN = ssn; TPDayTimePhone = "(555) 123-4567"
                    if (spouse != null) { SPFirstName = spouse.first; SPLastName = last; SPSSN = spouse.second }
                    IsForeignAddress = "false"; Address1 = "12 Main St"; Address2 = "Apt 4"; City = "Albany"
                    StateId = "33"; Zip = "12207"; IsOutOfCountry = "false"
                }
            })
        }!!
        assertEquals("Success", saved.OS)
        // Marks the account as having a return, so later screens no longer treat it as new.
        Prefs.saveNewUser(false)   // as AddPersonalInformationFragment does on a saved return
        // Runs twice in a fixed order: first (false) the IRS payment, then (true) the PIN. Each
        // pass builds a new request around the same RID. The payment figures are consistent:
        // liability 5000 minus payments 1000 leaves 4000 to pay the IRS. The dashboard test reads
        // that back as "$4,000.00", with payment option "0" shown as check or money order.
        for (pin in listOf(false, true)) {
            val request = IRSPaymentDetailModel().apply {
                IRSPayment = session(IRSPaymentDetailModel()).apply {
                    RID = saved.RID
                    if (pin) { TPSignaturePIN = "12345"; taxPayerDOBStr = "01/02/1980"; TPPYAGI = "40000" }
                    else { PBALOPTION = "1"; PTAXLIABILITY = "5000"; PTOTPAYMENTS = "1000"; PPAYMENTTOIRS = "4000"; IRSPaymentOptionId = "0" }
                }
            }
            // The listener type and service class follow the flag, and both answers must report
            // Success.
            val answered = if (pin) answer<SavePINDetails.OnSavePINDetails, IRSPaymentDetailModel> {
                SavePINDetails().apply { setOnResultListener(it) }.savePINDetails(context, request) }
            else answer<SaveIRSPaymentDetails.OnSaveIRSPaymentDetails, IRSPaymentDetailModel> {
                SaveIRSPaymentDetails().apply { setOnResultListener(it) }.saveIRSPaymentDetails(context, request) }
            assertEquals("Success", answered!!.OS)
        }
        // The RID comes from the saved personal information; the later steps and the dashboard key
        // everything on it.
        return saved.RID!!
    }

    /** Pays and transmits a return as the wizard does (fees, card) with an approving billing; then the IRS answers. */
    private fun transmit(rid: String, acknowledge: Boolean = true) {
        // Fees are saved before the card is charged. The nested ReturnNotification repeats the
        // user id and RID, and SKU "1" selects the product.
        val fees = answer<SavePaymentDetails.OnSavePaymentDetails, PaymentDetailsModel> {
            SavePaymentDetails().apply { setOnResultListener(it) }.savePaymentDetails(context, PaymentDetailsModel().apply {
                PaymentDetail = session(PaymentDetailsModel()).apply {
                    RID = rid; SelectedSKUId = "1"; ReturnNotification = PaymentDetailsModel().apply { UId = Prefs.getLoggedUid(); RID = rid }
                }
            })
        }!!
        assertEquals("Success", fees.OS)
        // The three-argument rule approves every charge. The finally block clears it even when an
        // assertion fails, so no other test inherits an approving billing.
        service.setBilling { _, _, _ -> true }
        try {
            val sent = answer<ProcessCreditCardAndTransmitReturn.OnProcessCreditCardAndTransmitReturn, CreditCardModel> {
                ProcessCreditCardAndTransmitReturn().apply { setOnResultListener(it) }.processCreditCardAndTransmitReturn(context, CreditCardModel().apply {
                    MobCreditCard = session(CreditCardModel()).apply {
                        RID = rid; CardType = "0"; CardNumber = "4111111111111111"; CardHolderFirstName = "Pat Doe"
                        ExpiryMonth = "12"; ExpiryYear = (LocalDate.now().year + 2).toString(); SecurityCode = "123"
                        Address1 = "12 Main St"; City = "Albany"; Zip = "12207"; IsForeignAddress = "false"; StateId = "33"
                    }
                })
            }!!
            // The service's EM text is the assertion message, so a failed charge reports why.
            assertEquals(sent.EM, "Success", sent.OS)
        } finally {
            service.setBilling(null)
        }
        // Without acknowledgement the return stays transmitted; with it, the IRS answer arrives at
        // once, so the dashboard shows accepted or rejected.
        if (acknowledge) service.acknowledgeNow()
    }

    /** Starts the dashboard and waits until its load chain (list, details, payment) has ended. */
    private fun dashboard(): DashboardActivity {
        // setup() takes the activity through create, start and resume. The progress layout hides
        // only when the whole load chain has ended, so tests read final values.
        val activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        waitFor("the dashboard") { !shown(activity, R.id.mainProgressLayout) }
        return activity
    }

    /** Lets the drawer slide to its end: its animation moves on as frames are drawn, which nothing else does here. */
    private fun settle(a: Activity) {
        // A 1x1 bitmap is enough to drive drawing. Forty rounds of 20 ms advance the main looper
        // by 800 ms in all, each followed by a draw that lets the drawer animation move on.
        val frame = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            a.window.decorView.draw(frame)
        }
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).isShown
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    /**
     * Robolectric removes the intent it returns, so a second call gives the next one started, or
     * null.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity
    /**
     * Takes the i-th child of the group, then the TextView with that id inside it.
     */
    private fun row(rows: ViewGroup, i: Int, id: Int) = rows.getChildAt(i).findViewById<TextView>(id)

    @Test
    fun dashboardShowsTheCurrentReturnAndPicksOthersFromTheDrawer() {
        signIn()
        addReturn("Ann", "Lee", "123-45-6789")
        addReturn("Bob", "Stone", "234-56-7890", "Cara" to "345-67-8901")
        // This dashboard is paused and stopped while it is still loading. The wait shows its
        // drawer fragment still arrives once the activity is no longer in front.
        val left = Robolectric.buildActivity(DashboardActivity::class.java).setup().pause().stop()   // left while it loads
        waitFor("the drawer's list") { left.get().supportFragmentManager.findFragmentById(R.id.navigationContainer) != null }
        // Returns are added Ann first, then Bob, so Bob, the newest, must be the one shown.
        val dash = dashboard()   // the newest return is the current one
        assertEquals(listOf("Bob Stone", "234-56-7890", "Cara Stone", "345-67-8901", "12 Main St, Apt 4", "Albany, NY 12207"),
            listOf(R.id.businessNameTv, R.id.ssnTv, R.id.spouseNameTv, R.id.spouseSsnTv, R.id.addressLine1, R.id.addressLine2).map { text(dash, it) })
        // Only the prefix of the return number is fixed; the rest comes from the service.
        assertTrue(text(dash, R.id.returnNumberTv).startsWith("EE"))
        assertEquals(dash.getString(R.string.in_progress), text(dash, R.id.statusTv))
        assertTrue(shown(dash, R.id.personalDetailsEditIcon) && !shown(dash, R.id.errorViewIcon) && !shown(dash, R.id.afterTransmitLayout))
        // The tax year shown is the year before the current one, e.g. a test run in any year Y
        // expects Y-1.
        assertEquals((LocalDate.now().year - 1).toString(), text(dash, R.id.taxYearTv))
        assertEquals(Prefs.getForm4868DueDate(), text(dash, R.id.taxDueDateTv))
        assertEquals("$4,000.00", text(dash, R.id.taxLiabilityTv))
        assertEquals(dash.getString(R.string.check_or_money_order), text(dash, R.id.irsPaymentOptionTv))

        click(dash, R.id.navIcon)
        settle(dash)
        val list = dash.findViewById<RecyclerView>(R.id.businessListView)
        assertEquals(2, list.adapter!!.itemCount)
        val search = dash.findViewById<TextView>(R.id.searchEt)
        // A search with no match hides the list and shows the no-extension text. The next search
        // shows matching is case-insensitive: "ANN" keeps only Ann Lee.
        search.text = "zz"
        assertTrue(shown(dash, R.id.noExtensionFoundTv) && !list.isShown)
        search.text = "ANN"
        settle(dash)
        assertEquals(1, list.childCount)
        assertEquals("Ann Lee", row(list, 0, R.id.nameTv).text)
        // findViewById returns the first view with this id, here inside the single remaining row.
        // Picking it reloads the dashboard for that return, so the wait is needed before reading
        // its fields.
        click(dash, R.id.mainLayout)
        settle(dash)
        waitFor { !shown(dash, R.id.mainProgressLayout) }
        assertEquals("Ann Lee", text(dash, R.id.businessNameTv))
        // Ann's return has no spouse, so the spouse name is hidden.
        assertFalse(shown(dash, R.id.spouseNameTv))

        click(dash, R.id.navIcon)
        settle(dash)
        // Starting a new return from the drawer sets the new-form flag and finishes the dashboard.
        click(dash, R.id.createNewBusinessBtn)
        settle(dash)
        assertEquals(ReturnBaseActivity::class.java.name, started(dash).component!!.className)
        assertTrue(Prefs.isNewForm() && dash.isFinishing)
    }

    @Test
    fun theDrawerKeepsItsListWhenItsViewIsRebuiltAndCreatesWhenRecreated() {
        signIn()
        addReturn("Ann", "Lee", "123-45-6789")
        val dash = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        waitFor("the dashboard") { !shown(dash.get(), R.id.mainProgressLayout) }
        val fragments = dash.get().supportFragmentManager
        val panel = fragments.findFragmentById(R.id.navigationContainer)!!
        // Detaching and attaching rebuild the fragment's view but keep its instance, so the list
        // must still hold the one return.
        fragments.beginTransaction().detach(panel).commitNow()
        fragments.beginTransaction().attach(panel).commitNow()
        assertEquals(1, dash.get().findViewById<RecyclerView>(R.id.businessListView).adapter?.itemCount)
        click(dash.get(), R.id.navIcon)
        settle(dash.get())
        // The button is tapped straight after recreation, before any reload, so the restored panel
        // must already work on its own.
        dash.recreate()   // as on a rotation: the restored panel, before the dashboard has reloaded
        click(dash.get(), R.id.createNewBusinessBtn)
        settle(dash.get())
        assertEquals(ReturnBaseActivity::class.java.name, started(dash.get()).component!!.className)
    }

    @Test
    fun withoutAReturnTheWizardStartsANewOne() {
        signIn()
        val dash = dashboard()
        // With no saved return the dashboard goes straight to the wizard with no extras, marks the
        // form new and editable, and finishes.
        val next = started(dash)
        assertEquals(ReturnBaseActivity::class.java.name, next.component!!.className)
        assertNull(next.extras)
        assertTrue(Prefs.isNewForm() && Prefs.isEditable() && dash.isFinishing)
    }

    @Test
    fun editIconsAndNextOpenTheWizard() {
        signIn()
        addReturn("Dan", "Ray", "123-45-6780")
        // Each edit icon opens the wizard at its fragment with isEdit true. The next button passes
        // no navigateTo, so isEdit is false. Every case keeps the form not new.
        for ((id, screen) in listOf(R.id.personalDetailsEditIcon to "AddPersonalInformationFragment",
                R.id.liabilityEdit to "IRSPaymentFragment", R.id.nextBtn to null)) {
            // A new dashboard for each control, since each click finishes the one before.
            val dash = dashboard()
            click(dash, id)
            val next = started(dash)
            assertEquals(ReturnBaseActivity::class.java.name, next.component!!.className)
            assertEquals(screen, next.getStringExtra("navigateTo"))
            assertEquals(screen != null, next.getBooleanExtra("isEdit", false))
            assertTrue(!Prefs.isNewForm() && dash.isFinishing)
        }
    }

    @Test
    fun viewAndEmailTheFormAndAnExpiredSession() {
        val email = signIn()
        val rid = addReturn("Eve", "Moss", "123-45-6781")
        transmit(rid)
        val dash = dashboard()
        click(dash, R.id.viewPdfLayout)
        waitFor { !shown(dash, R.id.mainProgressLayout) }
        val view = started(dash)
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://" + service.url().substringAfter("//") + "/documents/form/" + rid, view.dataString)

        // Opens the email dialog, found under the tag "dialog", fills recipient, subject and
        // message, taps send and returns the dialog's view for checks on its fields.
        fun send(to: String, message: String): View {
            click(dash, R.id.sendEmailLayout)
            waitFor { true }
            val root = (dash.supportFragmentManager.findFragmentByTag("dialog") as SendEmailDialog).requireView()
            for ((id, value) in listOf(R.id.emailEt to to, R.id.subjectEt to "My extension", R.id.messageEt to message)) {
                root.findViewById<TextView>(id).text = value
            }
            root.findViewById<View>(R.id.sendBtn).performClick()
            return root
        }
        // An address without a domain and an empty message are both refused in the dialog; no mail
        // is sent and the dialog stays until cancelled.
        val invalid = send("nobody", "")
        assertEquals("Enter a valid email", invalid.findViewById<TextInputLayout>(R.id.emailInputLayout).error)
        assertEquals("Enter a valid message", invalid.findViewById<TextInputLayout>(R.id.messageInputLayout).error)
        invalid.findViewById<View>(R.id.cancelBtn).performClick()
        send("tax.office@example.com", "Here it is.")
        waitFor { dash.supportFragmentManager.findFragmentByTag("dialog") == null }
        assertEquals("Email sent successfully", ShadowToast.getTextOfLatestToast())
        // The latest mail in the outbox must be a SendForm from the signed-in address, its body
        // starting with the typed message and its document pointing at this return's form.
        val mail = service.outbox.last()
        assertEquals(listOf("SendForm", email, "tax.office@example.com"), listOf(mail.kind, mail.from, mail.to))
        assertTrue(mail.body.startsWith("Here it is.") && mail.document!!.endsWith("/form/$rid"))
        // The toast is reset so the next check sees only a toast from the next send. Dismissing
        // the dialog while it sends must still end in the success toast.
        ShadowToast.reset()
        send("tax.office@example.com", "Once more.")
        (dash.supportFragmentManager.findFragmentByTag("dialog") as SendEmailDialog).dismiss()   // backed out while it sends
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Email sent successfully", ShadowToast.getTextOfLatestToast())

        // Signing in again with the same account makes the saved token stale. Restoring it makes
        // the dashboard send with an expired session.
        val token = Prefs.getAccessToken()
        signIn(email)   // a sign-in elsewhere: the dashboard's token stops working
        Prefs.saveAccessToken(token)
        ShadowToast.reset()
        send("tax.office@example.com", "Again.")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Your session is expired", ShadowToast.getTextOfLatestToast())
        // An expired session ends like Utils.logOut: the sign-in screen opens and the access token
        // is cleared.
        assertEquals(HomeActivity::class.java.name, started(dash).component!!.className)
        assertNull(Prefs.getAccessToken())
    }

    @Test
    fun statusByFsidLocksATransmittedReturn() {
        signIn()
        // With the longest delay the IRS never answers during the test, so the return stays
        // transmitted.
        service.setAckDelayMillis(Long.MAX_VALUE)
        try {
            transmit(addReturn("Gus", "Park", "123-45-6783"), acknowledge = false)
            val dash = dashboard()
            assertEquals(dash.getString(R.string.transmitted_to_the_irs), text(dash, R.id.statusTv))
            assertTrue(shown(dash, R.id.afterTransmitLayout) && shown(dash, R.id.personalDetailsViewIcon))
            // A transmitted return is locked: only view icons show, the edit icons and bottom bar
            // are hidden, and editable is false.
            assertFalse(shown(dash, R.id.personalDetailsEditIcon) || shown(dash, R.id.liabilityEdit) || shown(dash, R.id.btm))
            assertFalse(Prefs.isEditable())
        } finally {
            // Restores the delay from the standin.ackDelayMs property, 5000 ms when unset, so
            // later tests keep their usual acknowledgement timing.
            service.setAckDelayMillis(java.lang.Long.getLong("standin.ackDelayMs", 5000L))   // its default
        }
        service.acknowledgeNow()
        val dash = dashboard()
        assertEquals(dash.getString(R.string.accepted_by_the_irs), text(dash, R.id.statusTv))
        // An accepted return stays locked and shows no error icon; its view icon still opens the
        // personal information screen.
        assertTrue(shown(dash, R.id.afterTransmitLayout) && !shown(dash, R.id.errorViewIcon) && !Prefs.isEditable())
        click(dash, R.id.personalDetailsViewIcon)
        assertEquals("AddPersonalInformationFragment", started(dash).getStringExtra("navigateTo"))
    }

    @Test
    fun settingsFromTheDashboardAndFromTheWizard() {
        signIn()
        addReturn("Hal", "Fox", "123-45-6784")
        val dash = dashboard()
        click(dash, R.id.settingsIcon)
        // Settings is started for a result with request code 108, and the edit-tax-professional
        // button answers 888.
        val forResult = shadowOf(dash).nextStartedActivityForResult
        assertEquals(108, forResult.requestCode)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, forResult.intent).setup().get()
        click(settings, R.id.editTaxProfessionalBtn)
        assertTrue(shadowOf(settings).resultCode == 888 && settings.isFinishing)
        shadowOf(dash).clearNextStartedActivities()
        // On the dashboard a 999 result changes nothing, while 888 opens the wizard at the tax
        // professional screen in edit mode and finishes the dashboard.
        shadowOf(dash).receiveResult(forResult.intent, 999, null)   // the dashboard stays
        assertTrue(started(dash) == null && !dash.isFinishing)
        shadowOf(dash).receiveResult(forResult.intent, 888, null)
        val edit = started(dash)
        assertEquals("TaxProfessionalDetailsFragment", edit.getStringExtra("navigateTo"))
        assertTrue(edit.getBooleanExtra("isEdit", false) && dash.isFinishing)

        val wizard = Robolectric.buildActivity(ReturnBaseActivity::class.java, edit).setup().get()
        waitFor { true }
        val first = wizard.supportFragmentManager.findFragmentById(R.id.baseContainer)
        assertTrue(first is TaxProfessionalDetailsFragment)
        click(wizard, R.id.settingsIcon)
        val again = shadowOf(wizard).nextStartedActivityForResult
        assertEquals(SettingsActivity::class.java.name to 108, again.intent.component!!.className to again.requestCode)
        // In the wizard an 888 result puts a new instance of the tax professional screen in place,
        // hence the identity check. A 999 result goes back to the dashboard and finishes the
        // wizard, so the same code acts differently on each screen.
        shadowOf(wizard).receiveResult(again.intent, 888, null)
        waitFor { true }
        val reloaded = wizard.supportFragmentManager.findFragmentById(R.id.baseContainer)
        assertTrue(reloaded is TaxProfessionalDetailsFragment && reloaded !== first)
        shadowOf(wizard).receiveResult(again.intent, 999, null)
        assertEquals(DashboardActivity::class.java.name, shadowOf(wizard).nextStartedActivity.component!!.className)
        assertTrue(wizard.isFinishing)
    }

    @Test
    fun rejectedReturnListsItsErrorsAndFixMeOpensPersonalInformation() {
        signIn()
        // Both the taxpayer and spouse SSNs given here lead to a rejection with two errors,
        // checked below.
        transmit(addReturn("Ivy", "Cole", "666-12-3456", "Jon" to "900-12-3456"))
        val dash = dashboard()
        assertEquals(dash.getString(R.string.rejected_by_the_irs), text(dash, R.id.statusTv))
        assertTrue(shown(dash, R.id.errorViewIcon) && shown(dash, R.id.nextBtn) && shown(dash, R.id.personalDetailsEditIcon))
        // A rejection that can be fixed turns on the retransmit flow, makes the return editable
        // again and shows the error icon and next button.
        assertTrue(Prefs.isRetransmitFlow() && Prefs.isEditable())
        click(dash, R.id.errorViewIcon)
        val toErrors = started(dash)
        assertEquals("ErrorListFragment", toErrors.getStringExtra("navigateTo"))

        val wizard = Robolectric.buildActivity(ReturnBaseActivity::class.java, toErrors).setup().get()
        val rows = wizard.findViewById<ViewGroup>(R.id.errorInflateLayout)
        // The rows arrive after the wizard loads the errors, so the wait is for both rows. Only
        // the second row shows a fix-me link, and it opens personal information.
        waitFor { rows.childCount == 2 }
        assertEquals(listOf("R0000-500-01", "R0000-503-02"), (0..1).map { row(rows, it, R.id.errorCodeTv).text.toString() })
        assertTrue(row(rows, 0, R.id.errorMessageTv).text.startsWith("'PrimarySSN'") && row(rows, 1, R.id.fixMeTv).isShown)
        row(rows, 1, R.id.fixMeTv).performClick()
        waitFor { true }
        assertTrue(wizard.supportFragmentManager.findFragmentById(R.id.baseContainer) is AddPersonalInformationFragment)
    }

    @Test
    fun aDuplicateRejectionHasNothingToFixHere() {
        signIn()
        transmit(addReturn("Kim", "Dale", "123-45-6785"))
        // The second return reuses an SSN already accepted on the first, which the IRS rejects as
        // a duplicate.
        transmit(addReturn("Kim", "Dale", "123-45-6785"))   // the same SSN as an accepted return
        val dash = dashboard()
        assertEquals(dash.getString(R.string.rejected_by_the_irs), text(dash, R.id.statusTv))
        // This rejection offers nothing to fix on the dashboard: no error icon, next button or
        // edit icon.
        assertFalse(shown(dash, R.id.errorViewIcon) || shown(dash, R.id.nextBtn) || shown(dash, R.id.personalDetailsEditIcon))

        // With no error icon to tap, the error list is opened directly with the extras the wizard
        // expects. Its single error shows no fix-me link.
        val errors = Intent(dash, ReturnBaseActivity::class.java).putExtra("isEdit", true).putExtra("navigateTo", "ErrorListFragment")
        val wizard = Robolectric.buildActivity(ReturnBaseActivity::class.java, errors).setup().get()
        val rows = wizard.findViewById<ViewGroup>(R.id.errorInflateLayout)
        waitFor { rows.childCount == 1 }
        assertEquals("R0000-902-01", row(rows, 0, R.id.errorCodeTv).text.toString())
        assertFalse(row(rows, 0, R.id.fixMeTv).isShown)
    }
}
