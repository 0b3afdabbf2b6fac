/*
 * Tests account creation through SignUpActivity, the sign-up pane of HomeActivity, Google and
 * Facebook sign-up, and TaxBanditsDialog under Robolectric. fill types the four fields, entering
 * the phone one digit at a time as the field would receive key presses. startedWizard reports that
 * creation has finished when the activity is finishing and ReturnBaseActivity is next. Each test
 * clicks create, then waits for startedWizard, an error or a toast, and checks the texts, the
 * values in SharedPreferenceValues and which dialog fragment carries the tag "dialog". Addresses
 * come from email and are new on each call, unless a test reuses one on purpose to trigger the
 * existing-email answer.
 */
package com.pelmerex.expressextension4868

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.material.textfield.TextInputLayout
import com.pelmerex.expressextension4868.Controller.Dialogs.CongratulationsDialog
import com.pelmerex.expressextension4868.Controller.Dialogs.PasswordCheckListDialog
import com.pelmerex.expressextension4868.Controller.Dialogs.TaxBanditsDialog
import com.pelmerex.expressextension4868.Controller.HomeActivity
import com.pelmerex.expressextension4868.Controllerimport.ReturnBaseActivity
import com.pelmerex.expressextension4868.Controllerimport.SignUpActivity
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Date

/** Create an account (SignUpActivity, HomeActivity's sign-up pane), Google/Facebook, TaxBandits. */
class SignUpTest : StandInTest() {

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * Gives null when the layout shows no error.
     */
    private fun Activity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * The nanoTime suffix gives a new address per call, so registration does not find the address
     * already taken.
     */
    private fun email() = "signup.${System.nanoTime()}@example.com"

    private fun fill(a: Activity, email: String, password: String = "Secret#123") {
        a.type(R.id.emailEt, email)
        a.type(R.id.passwordEt, password)
        a.type(R.id.contactNameEt, "Pat Doe")
        val phone = a.findViewById<EditText>(R.id.phoneEt)
        // The field is cleared first, so a second fill on the same activity does not append to the
        // earlier number.
        phone.setText("")
        for (digit in "5551234567") phone.append(digit.toString())   // typed one key at a time
    }

    private fun startedWizard(a: Activity) =
        a.isFinishing && shadowOf(a).peekNextStartedActivity()?.component?.className == ReturnBaseActivity::class.java.name

    @Test
    fun createAccountOpensWizard() {
        val a = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        fill(a, email())
        // Ten digits appended one by one come out formatted as (555) 123-4567.
        assertEquals("(555) 123-4567", a.findViewById<EditText>(R.id.phoneEt).text.toString())
        a.click(R.id.createAccountBtn)
        waitFor { startedWizard(a) }
        assertTrue(SharedPreferenceValues.getAccessToken()!!.isNotEmpty())
        // The phone is stored in its formatted form, not as bare digits.
        assertEquals("(555) 123-4567", SharedPreferenceValues.getPhone())
        assertTrue(SharedPreferenceValues.popUp && SharedPreferenceValues.newUser)

        // The wizard is started from the exact intent sign-up produced, and it opens with
        // CongratulationsDialog under the tag "dialog".
        val wizard = Robolectric.buildActivity(ReturnBaseActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        assertTrue(wizard.supportFragmentManager.findFragmentByTag("dialog") is CongratulationsDialog)
    }

    @Test
    fun signUpValidation() {
        val a = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        // With an empty form, all four fields report their errors from a single click.
        a.click(R.id.createAccountBtn)
        assertEquals("Enter a valid email", a.error(R.id.emailInputLayout))
        assertEquals("Enter a valid password", a.error(R.id.passwordInputLayout))
        assertEquals("Enter a valid contact name", a.error(R.id.contactNameInputLayout))
        assertEquals("Enter a valid phone number", a.error(R.id.phoneInputLayout))
        // Five digits are still refused as a phone number.
        a.type(R.id.phoneEt, "55512")
        a.click(R.id.createAccountBtn)
        assertEquals("Enter a valid phone number", a.error(R.id.phoneInputLayout))
        a.click(R.id.pwdChecklist)
        // Idling lets the fragment transaction for the checklist dialog commit before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.supportFragmentManager.findFragmentByTag("dialog") is PasswordCheckListDialog)

        // each password rule on its own turns the password down, and the field is cleared
        for (weak in listOf("Sec#1", "secret#123", "SECRET#123", "Secret#abc", "Secret1234")) {
            fill(a, email(), weak)
            a.click(R.id.createAccountBtn)
            // The weak value is the assertion message, so a failure names the password that got
            // through.
            assertEquals(weak, "Enter a valid password", a.error(R.id.passwordInputLayout))
            assertEquals("", a.findViewById<EditText>(R.id.passwordEt).text.toString())
        }
        // None of the attempts created an account or left the screen.
        assertFalse(a.isFinishing)
    }

    @Test
    fun homeSignUpPaneAndExistingEmail() {
        val taken = email()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // signUpTv swaps the panes, showing sign-up and hiding sign-in.
        home.click(R.id.signUpTv)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.signUpLayout).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.signInLayout).visibility)
        // Only the email and contact errors are checked on this pane's empty click.
        home.click(R.id.createAccountBtn)
        assertEquals("Enter a valid email", home.error(R.id.emailInputLayout))
        assertEquals("Enter a valid contact name", home.error(R.id.contactNameInputLayout))
        // A bad email and a weak password next to a full phone: the phone gets no error and keeps
        // its formatted digits.
        fill(home, "not-an-email", "weak")
        home.click(R.id.createAccountBtn)
        assertEquals("Enter a valid email", home.error(R.id.emailInputLayout))
        assertEquals("Enter a valid password", home.error(R.id.passwordInputLayout))
        assertNull(home.error(R.id.phoneInputLayout))
        assertEquals("(555) 123-4567", home.findViewById<EditText>(R.id.phoneEt).text.toString())

        fill(home, taken)
        // Ticking taxProfessionalCb makes this a tax professional account: CPA is stored as "2"
        // and the profile is not yet completed.
        home.click(R.id.taxProfessionalCb)
        home.click(R.id.createAccountBtn)
        waitFor { startedWizard(home) }
        assertEquals("2", SharedPreferenceValues.getCPA())
        assertFalse(SharedPreferenceValues.taxPreparerCompleted)

        // A new HomeActivity registers the same address, and the service's answer appears as the
        // email layout error. signInTv then swaps back to the sign-in pane.
        val again = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        again.click(R.id.signUpTv)
        fill(again, taken)
        again.click(R.id.createAccountBtn)
        waitFor { again.error(R.id.emailInputLayout) != null }
        assertEquals("Email address already exists", again.error(R.id.emailInputLayout))
        again.click(R.id.signInTv)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.signInLayout).visibility)
        assertEquals(View.GONE, again.findViewById<View>(R.id.signUpLayout).visibility)

        val signUp = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        fill(signUp, taken)
        signUp.click(R.id.createAccountBtn)
        // On SignUpActivity the same answer arrives as a toast instead, and the password field is
        // emptied.
        waitFor { ShadowToast.getTextOfLatestToast() == "Email address already exists" }
        assertEquals("", signUp.findViewById<EditText>(R.id.passwordEt).text.toString())
    }

    @Test
    fun signUpWithGoogle() {
        val a = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        a.click(R.id.btnGoogle)
        // The Google button starts an activity for a result whose intent carries ACTION_SIGN_IN.
        val request = shadowOf(a).nextStartedActivityForResult
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, request.intent.action)
        // A cancelled result leaves the activity open and creates nothing.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_CANCELED, null)   // the user backs out
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(a.isFinishing)

        a.click(R.id.btnGoogle)
        val id = System.nanoTime().toString()
        // The result carries the id, token, email and display name extras that GoogleSignIn reads.
        // The nanoTime id keeps the email new.
        val account = Intent().putExtra(GoogleSignIn.EXTRA_ID, id).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-token-$id")
            .putExtra(GoogleSignIn.EXTRA_EMAIL, "g$id@gmail.example").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Gail Google")
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, account)
        waitFor { startedWizard(a) }
        assertEquals("Gail Google", SharedPreferenceValues.getContactName())
        // The display name becomes the contact name, and CPA is "1" because the checkbox was not
        // ticked.
        assertEquals("1", SharedPreferenceValues.getCPA())
    }

    @Test
    fun signUpWithFacebook() {
        val a = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        a.click(R.id.btnFacebook)
        var login = shadowOf(a).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, login.intent.component!!.className)
        // The login must be started with this request code, since the result is matched against
        // it.
        assertEquals(64206, login.requestCode)
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_CANCELED, null)
        // A cancelled Facebook login shows a toast instead of finishing.
        assertEquals("Operation cancelled", ShadowToast.getTextOfLatestToast())

        // The checkbox is ticked before the second login, so this account is recorded with CPA
        // "2".
        a.click(R.id.taxProfessionalCb)
        a.click(R.id.btnFacebook)
        login = shadowOf(a).nextStartedActivityForResult
        // what FacebookActivity answers after a login: the SDK's LoginClient.Result for its request
        val request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
        val userId = System.nanoTime().toString()
        // The token expires 3_600_000 ms after now, which is one hour, and it carries the
        // public_profile and email permissions.
        val token = AccessToken("fb-token-$userId", FacebookSdk.getApplicationId(), userId, listOf("public_profile", "email"),
            null, null, AccessTokenSource.WEB_VIEW, Date(System.currentTimeMillis() + 3_600_000), Date(), null)
        // createTokenResult is not public, so it is reached through reflection, with the request's
        // runtime class and AccessToken as parameter types. It is invoked with a null receiver
        // because it is static.
        val result = Class.forName("com.facebook.login.LoginClient\$Result")
            .getDeclaredMethod("createTokenResult", request.javaClass, AccessToken::class.java)
            .apply { isAccessible = true }.invoke(null, request, token) as Parcelable
        // The result goes back under the extra key that LoginFragment reads, and account creation
        // follows as with Google.
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", result))
        waitFor { startedWizard(a) }
        assertEquals("2", SharedPreferenceValues.getCPA())
        assertFalse(SharedPreferenceValues.taxPreparerCompleted)
    }

    @Test
    fun taxBanditsDialogValidates() {
        val controller = Robolectric.buildActivity(SignUpActivity::class.java).setup()
        controller.get().click(R.id.btnTaxBandits)
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog is opened first, then the activity is recreated and the same dialog is found
        // again by its tag.
        val a = controller.recreate().get()   // a rotation while the dialog shows
        val dialog = a.supportFragmentManager.findFragmentByTag("dialog") as TaxBanditsDialog
        val v = dialog.requireView()
        // With both fields empty, submitting shows both errors.
        v.findViewById<View>(R.id.signInBtn).performClick()
        assertEquals("Enter a valid email", v.findViewById<TextInputLayout>(R.id.emailInputLayout).error)
        assertEquals("Enter a valid password", v.findViewById<TextInputLayout>(R.id.passwordInputLayout).error)
        v.findViewById<EditText>(R.id.emailEt).setText("tb@example.com")
        // Typing a valid email clears only the email error; the password error stays until a
        // password is typed.
        assertNull(v.findViewById<TextInputLayout>(R.id.emailInputLayout).error)
        assertEquals("Enter a valid password", v.findViewById<TextInputLayout>(R.id.passwordInputLayout).error)
        v.findViewById<EditText>(R.id.passwordEt).setText("anything")
        v.findViewById<View>(R.id.signInBtn).performClick()
        // With both fields valid, submitting shows the progress overlay.
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.mainProgressLayout).visibility)
        tap(v.findViewById(R.id.cancelBtn))   // the overlay takes the tap
        assertTrue(dialog.isAdded)
        // performClick calls the button's listener directly without the overlay intercepting it,
        // so cancel works. After idling, the dialog fragment is gone.
        v.findViewById<View>(R.id.cancelBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(a.supportFragmentManager.findFragmentByTag("dialog"))
    }
}
