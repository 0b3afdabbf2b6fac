/*
 * Tests signing in through HomeActivity under Robolectric, using accounts created directly through
 * the service calls so each test decides what the account already holds. account registers a user
 * and, on request, saves a return and a tax professional profile using the access token and user
 * id the registration reported. signIn types credentials and clicks, and routedTo waits for the
 * next activity and hands back its intent. The tests check which activity opens and what
 * SharedPreferenceValues stores. They also cover the error texts, the lock dialog and the
 * forgot-password dialog across a rotation, and the return to HomeActivity once a later sign-in
 * has made this device's token invalid.
 */
package com.pelmerex.expressextension4868

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.pelmerex.expressextension4868.Controller.Dialogs.CommonDialog
import com.pelmerex.expressextension4868.Controller.Dialogs.ForgotPasswordDialog
import com.pelmerex.expressextension4868.Controller.HomeActivity
import com.pelmerex.expressextension4868.Controllerimport.DashboardActivity
import com.pelmerex.expressextension4868.Controllerimport.ReturnBaseActivity
import com.pelmerex.expressextension4868.Coreimport.CPAProfileDetailsModel
import com.pelmerex.expressextension4868.Coreimport.LoginModel
import com.pelmerex.expressextension4868.Coreimport.PersonalDetailsModel
import com.pelmerex.expressextension4868.Coreimport.SignUpModel
import com.pelmerex.expressextension4868.ServiceClassimport.GetUserForSignIn
import com.pelmerex.expressextension4868.ServiceClassimport.RegisterMobUser
import com.pelmerex.expressextension4868.ServiceClassimport.UpdateCPAProfile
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
import org.robolectric.shadows.ShadowToast

/** Sign in (routing, wrong password, lock), forgot password, expired session. */
class SignInTest : StandInTest() {

    /**
     * Every account made here gets this password, so signIn defaults to it and a wrong password
     * has to be passed explicitly.
     */
    private val password = "Secret#123"
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Gives null when the layout shows no error, which lets tests assert that an error has been
     * cleared.
     */
    private fun Activity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

    /** An account made through RegisterMobUser; with a return (and a tax professional profile) when asked. */
    private fun account(ut: String = "1", withReturn: Boolean = false, withProfile: Boolean = false): String {
        // The nanoTime suffix gives each call its own address, so several accounts in one test
        // never collide.
        val email = "signin.${System.nanoTime()}@example.com"
        val context = RuntimeEnvironment.getApplication()
        val user = answer<RegisterMobUser.OnRegisterMobUser, SignUpModel> {
            RegisterMobUser().apply { setOnResultListener(it) }.registerMobUser(context, SignUpModel().apply {
                MobTaxUser = SignUpModel().apply { EA = email; PWD = password; CN = "Pat Doe"; PH = "(555) 123-4567"; UT = ut }
            })
        }!!
        // Both optional calls need the AT and UId from the registration answer, so they run after
        // it. Each asserts Success, so a failed setup stops the test here instead of surfacing as
        // a wrong route.
        if (withReturn) {
            val saved = answer<UpdatePersonalInformation.OnUpdatePersonalInformation, PersonalDetailsModel> {
                UpdatePersonalInformation().apply { setOnResultListener(it) }.updatePersonalInformation(context, PersonalDetailsModel().apply {
                    PersonalDetail = PersonalDetailsModel().apply {
                        // The personal detail is tied to the new account through the access token
                        // and user id that registration returned.
                        AT = user.AT; UId = user.UId; LGT = "ADD"; TPFirstName = "Pat"; TPLastName = "Doe"
                        TPSSN = "123-45-6789"; Address1 = "1 Main St"; City = "Albany"; StateId = "32"; Zip = "12207"
                    }
                })
            }!!
            assertEquals("Success", saved.OS)
        }
        if (withProfile) {
            val profile = answer<UpdateCPAProfile.OnUpdateCPAProfile, CPAProfileDetailsModel> {
                UpdateCPAProfile().apply { setOnResultListener(it) }.updateCPAProfile(context, CPAProfileDetailsModel().apply {
                    TaxPreparer = CPAProfileDetailsModel().apply {
                        // The profile is tied to the account the same way, through the AT and UId
                        // from registration.
                        AT = user.AT; UId = user.UId; FN = "Tess"; LN = "Pro"; PTIN = "P01234567"; ISSEM = "true"
                        ADD1 = "2 Main St"; CTY = "Albany"; SID = "32"; ZIP = "12207"
                    }
                })
            }!!
            assertEquals("Success", profile.OS)
        }
        return email
    }

    /**
     * It fills both fields and clicks without waiting, so each caller waits for whatever the click
     * leads to: a started activity, a toast or a dialog.
     */
    private fun signIn(home: Activity, email: String, pwd: String = password) {
        home.findViewById<EditText>(R.id.login_emailEt).setText(email)
        home.findViewById<EditText>(R.id.login_passwordEt).setText(pwd)
        home.click(R.id.signInBtn)
    }

    private fun routedTo(email: String): Intent {
        // setup takes the activity through create, start and resume, so its views exist before the
        // fields are filled.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        signIn(home, email)
        // The sign-in answer arrives asynchronously. Polling with peek leaves the intent in place
        // for nextStartedActivity to take below.
        waitFor { shadowOf(home).peekNextStartedActivity() != null }
        // Routing must also finish HomeActivity, not just start the next screen.
        assertTrue(home.isFinishing)
        return shadowOf(home).nextStartedActivity
    }

    @Test
    fun signInOpensDashboard() {
        val email = account(withReturn = true)
        val next = routedTo(email)
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
        // The stored token and user name must be set, and newUser must be false because this
        // account already has a return.
        assertTrue(SharedPreferenceValues.getAccessToken()!!.isNotEmpty())
        assertEquals(email, SharedPreferenceValues.getUserName())
        // This reads the preferences file PREFS_EE4868 directly and checks that no stored value
        // equals the password as typed.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("PREFS_EE4868", 0).all.containsValue(password))
        assertFalse(SharedPreferenceValues.newUser)
    }

    @Test
    fun routingByUserTypeAndFlags() {
        // A user of type 1 with no return is routed to ReturnBaseActivity and marked as a new
        // user.
        assertEquals(ReturnBaseActivity::class.java.name, routedTo(account()).component!!.className)
        assertTrue(SharedPreferenceValues.newUser)
        // a tax professional without a profile fills it in first, even with a return
        assertEquals(ReturnBaseActivity::class.java.name, routedTo(account("2", withReturn = true)).component!!.className)
        assertFalse(SharedPreferenceValues.taxPreparerCompleted)
        // Only once the profile exists as well does the tax professional reach the dashboard, and
        // taxPreparerCompleted becomes true.
        assertEquals(DashboardActivity::class.java.name,
            routedTo(account("2", withReturn = true, withProfile = true)).component!!.className)
        assertTrue(SharedPreferenceValues.taxPreparerCompleted)
    }

    @Test
    fun emptyWrongAndLocked() {
        val email = account()
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        var home = controller.get()
        // With both fields empty, the click shows both errors at once, and no request or wait is
        // involved.
        home.click(R.id.signInBtn)
        assertEquals("Enter a valid email", home.error(R.id.login_emailInputLayout))
        assertEquals("Enter a valid password", home.error(R.id.login_passwordInputLayout))
        // Each of the first two wrong passwords gives a toast and clears the password field.
        // ShadowToast.reset runs first, so the wait sees only this attempt's toast.
        for (attempt in 1..2) {
            ShadowToast.reset()
            signIn(home, email, "Wrong#123")
            waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("Invalid email address and password", ShadowToast.getTextOfLatestToast())
            assertEquals("", home.findViewById<EditText>(R.id.login_passwordEt).text.toString())
        }
        // The third wrong password shows a dialog tagged "dialog" instead of a toast.
        signIn(home, email, "Wrong#123")
        waitFor { home.supportFragmentManager.findFragmentByTag("dialog") != null }
        home = controller.recreate().get()   // a rotation: the dialog comes back with its text
        val dialog = home.supportFragmentManager.findFragmentByTag("dialog") as CommonDialog
        // Idling the main looper runs the recreated dialog's pending work, so its view holds the
        // text before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(home.getString(R.string.locked_msg), dialog.requireView().findViewById<TextView>(R.id.textTv).text.toString())
        dialog.requireView().findViewById<View>(R.id.okBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // OK removes the fragment once the looper has run the dismissal.
        assertNull(home.supportFragmentManager.findFragmentByTag("dialog"))
        signIn(home, email)   // the right password while locked
        waitFor { home.supportFragmentManager.findFragmentByTag("dialog") != null }
        // No activity was started: the account stays locked even with the correct password, and
        // only the dialog appears.
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun forgotPassword() {
        val email = account()
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // The dialog is opened on the first activity and then found by its tag in the recreated
        // one.
        controller.get().click(R.id.forgotPasswordTv)
        shadowOf(Looper.getMainLooper()).idle()
        val home = controller.recreate().get()   // a rotation while the dialog shows
        val dialog = home.supportFragmentManager.findFragmentByTag("dialog") as ForgotPasswordDialog
        val v = dialog.requireView()
        val layout = v.findViewById<TextInputLayout>(R.id.emailInputLayout)
        // Making the progress overlay visible by hand reproduces a running request without sending
        // one.
        v.findViewById<View>(R.id.mainProgressLayout).visibility = View.VISIBLE   // as while a request runs
        tap(v.findViewById(R.id.submitBtn)); tap(v.findViewById(R.id.cancelBtn))
        assertNull(layout.error)   // the overlay took both taps
        assertTrue(dialog.isAdded)
        v.findViewById<View>(R.id.mainProgressLayout).visibility = View.GONE
        // With the overlay gone, the empty field fails validation at once, before any request.
        tap(v.findViewById(R.id.submitBtn))
        assertEquals("Enter a valid email", layout.error)
        v.findViewById<EditText>(R.id.emailEt).setText("nobody.${System.nanoTime()}@example.com")
        v.findViewById<View>(R.id.submitBtn).performClick()
        // An unknown address passes local validation, so a request runs and its answer is shown as
        // the layout error.
        waitFor { layout.error != null }
        assertEquals("Email not registered with us", layout.error)

        v.findViewById<EditText>(R.id.emailEt).setText(email)
        // Typing alone clears the previous error, before any new submit.
        assertNull(layout.error)
        v.findViewById<View>(R.id.submitBtn).performClick()
        // Success dismisses the dialog, then shows a toast, and the service holds a ForgotPassword
        // mail for this address.
        waitFor { home.supportFragmentManager.findFragmentByTag("dialog") == null }
        assertEquals("Instruction to reset the password has been sent to your email", ShadowToast.getTextOfLatestToast())
        assertTrue(service.outbox.any { it.kind == "ForgotPassword" && it.to == email })

        // backed out of while the request runs: its answer still tells the user
        ShadowToast.reset()
        // The dialog is reopened on the recreated activity, which is still showing.
        home.click(R.id.forgotPasswordTv)
        shadowOf(Looper.getMainLooper()).idle()
        val again = home.supportFragmentManager.findFragmentByTag("dialog") as ForgotPasswordDialog
        again.requireView().findViewById<EditText>(R.id.emailEt).setText(email)
        again.requireView().findViewById<View>(R.id.submitBtn).performClick()
        // The dialog is dismissed right after submit, before the answer arrives, and the toast
        // must appear anyway.
        again.dismiss()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Instruction to reset the password has been sent to your email", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun expiredSessionLogsOut() {
        val email = account(withReturn = true)
        // The dashboard is built from the intent that sign-in routing produced. Waiting for its
        // progress overlay to hide lets its own loading finish with the still-valid token.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, routedTo(email)).setup().get()
        waitFor { dashboard.findViewById<View>(R.id.mainProgressLayout).visibility == View.GONE }

        // the same user signs in on another device: the token this device holds is no longer valid
        answer<GetUserForSignIn.OnGetUserForSignIn, LoginModel> { GetUserForSignIn().apply { setOnResultListener(it) }
            .getUserForSignIn(dashboard, LoginModel().apply { UserLogin = LoginModel().apply { UN = email; PWD = password } }) }!!

        // The edit icon starts ReturnBaseActivity, and the wizard built from that intent makes its
        // request with the stale token.
        dashboard.click(R.id.personalDetailsEditIcon)
        val wizard = Robolectric.buildActivity(ReturnBaseActivity::class.java, shadowOf(dashboard).nextStartedActivity).setup().get()
        waitFor { shadowOf(wizard).peekNextStartedActivity() != null }
        val next = shadowOf(wizard).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK is tested with a bitwise and, so other flags on the intent do
        // not matter.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // The stale token is removed from storage, and a toast tells the user why they were sent
        // back.
        assertNull(SharedPreferenceValues.getAccessToken())
        assertEquals("Your session is expired", ShadowToast.getTextOfLatestToast())
    }
}
