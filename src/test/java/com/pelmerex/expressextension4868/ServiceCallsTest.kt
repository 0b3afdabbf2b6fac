/*
 * Drives each service call class directly, without any screen, against the service that
 * StandInTest sets up, and checks the models the calls report. Every call follows one pattern. The
 * service object gets `it` from answer's block as its result listener, the request method runs
 * with the application context and a request model, and the reported model is unwrapped with !!.
 * In versionAndStaticData one result feeds the next, because the New York entry from the state
 * list supplies the sid for the time-zone request. The account tests build a new address from
 * nanoTime on each run, so registration does not meet an address made earlier.
 */
package com.pelmerex.expressextension4868

import com.pelmerex.expressextension4868.Coreimport.AssignStaticDataModel
import com.pelmerex.expressextension4868.Coreimport.CheckLatestVersionModel
import com.pelmerex.expressextension4868.Coreimport.LoginModel
import com.pelmerex.expressextension4868.Coreimport.PersonalExtensionsListModel
import com.pelmerex.expressextension4868.Coreimport.SignUpModel
import com.pelmerex.expressextension4868.Coreimport.TimeZoneModel
import com.pelmerex.expressextension4868.ServiceClassimport.AssignStaticData
import com.pelmerex.expressextension4868.ServiceClassimport.CheckLatestVersion
import com.pelmerex.expressextension4868.ServiceClassimport.ForgotPassword
import com.pelmerex.expressextension4868.ServiceClassimport.GetTimeZoneDetailsByStateId
import com.pelmerex.expressextension4868.ServiceClassimport.GetUserForSignIn
import com.pelmerex.expressextension4868.ServiceClassimport.RegisterMobUser
import com.pelmerex.expressextension4868.Utils.SendException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.util.Vector

/** Each service call of the shared layer, through its service class and Singleton to the stand-in. */
class ServiceCallsTest : StandInTest() {

    /**
     * This is a getter, so each use asks Robolectric for the current application instead of
     * keeping one captured when the test object was built.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun versionAndStaticData() {
        val version = answer<CheckLatestVersion.OnCheckLatestVersion, CheckLatestVersionModel> {
            CheckLatestVersion().apply { setOnResultListener(it) }.checkLatestVersion(context) }!!
        assertEquals("1.1.4", version.andriodE990AppVersion)
        // Only the shape of the due date is checked (two digits, two digits and four digits,
        // separated by slashes), so the test holds whatever date the service reports.
        assertTrue(version.form4868DueDate!!.matches(Regex("\\d\\d/\\d\\d/\\d{4}")))

        val data = answer<AssignStaticData.OnAssignStaticData, AssignStaticDataModel> {
            AssignStaticData().apply { setOnResultListener(it) }.assignStaticData(context) }!!
        // first throws when no state has that name, so a missing entry fails here instead of later
        // with a null sid in the time-zone request.
        val newYork = data.stateList!!.first { it.sn == "New York" }
        assertTrue(data.countryList!!.any { it.cn == "United States" })

        val zones = answer<GetTimeZoneDetailsByStateId.OnGetTimeZoneDetailsByStateId, Vector<TimeZoneModel>> {
            GetTimeZoneDetailsByStateId().apply { setOnResultListener(it) }
                .getTimeZoneDetailsByStateId(context, TimeZoneModel().apply { SID = newYork.sid }) }!!
        // After distinct, the list equals [newYork.sid] only if at least one zone came back and
        // every zone carries the requested state's sid.
        assertEquals(listOf(newYork.sid), zones.map { it.sid }.distinct())
        assertTrue(zones.any { it.tzTxt!!.contains("Eastern") })
    }

    @Test
    fun registerSignInAndLock() {
        // The nanoTime suffix makes the address new, so the first register must succeed and only
        // the second sees it as existing.
        val email = "service.${System.nanoTime()}@example.com"
        assertEquals("Success", register(email).OS)
        val again = register(email)
        assertEquals("Failure", again.OS)
        assertEquals("true", again.isAlreadyExist)

        // A correct sign-in comes first. Then the third wrong password in a row reports Locked
        // instead of the invalid-credentials text, and after that the right password is refused
        // with Locked too.
        assertEquals("Success", signIn(email, "Secret#123").OS)
        assertEquals("Invalid email address and password", signIn(email, "wrong").EM)
        assertEquals("Invalid email address and password", signIn(email, "wrong").EM)
        assertEquals("Locked", signIn(email, "wrong").EM)
        assertEquals("Locked", signIn(email, "Secret#123").EM)
    }

    @Test
    fun forgotPasswordAndErrorMail() {
        val email = "forgot.${System.nanoTime()}@example.com"
        register(email)
        assertEquals("Success", forgot(email).OS)
        // The forgot call must also have queued a mail of kind ForgotPassword addressed to exactly
        // this email.
        assertTrue(service.outbox.any { it.kind == "ForgotPassword" && it.to == email })
        assertEquals("Failure", forgot("nobody.${System.nanoTime()}@example.com").OS)

        // The size is taken before the report, so the wait below notices the new mail even though
        // the outbox already holds the ForgotPassword mail from above.
        val before = service.outbox.size
        SendException(context, IllegalStateException("broken spinner"), "com.example.Screen-42")
        // The outbox is polled until it grows instead of being read at once, so a mail sent after
        // SendException returns is still caught. The last entry is then the error mail.
        waitFor("the error mail") { service.outbox.size > before }
        val mail = service.outbox.last()
        assertEquals("SendErrorMail", mail.kind)
        assertTrue(mail.body.contains("broken spinner"))
    }

    /**
     * The user fields sit in a SignUpModel nested as MobTaxUser inside the outer request model. UT
     * "1" and the password Secret#123 are used for every account registered here.
     */
    private fun register(email: String) = answer<RegisterMobUser.OnRegisterMobUser, SignUpModel> {
        val user = SignUpModel().apply { EA = email; PWD = "Secret#123"; CN = "Pat Doe"; PH = "(555) 123-4567"; UT = "1" }
        RegisterMobUser().apply { setOnResultListener(it) }.registerMobUser(context, SignUpModel().apply { MobTaxUser = user })
    }!!

    /**
     * The credentials go in a LoginModel nested as UserLogin of the request model.
     */
    private fun signIn(email: String, password: String) = answer<GetUserForSignIn.OnGetUserForSignIn, LoginModel> {
        GetUserForSignIn().apply { setOnResultListener(it) }
            .getUserForSignIn(context, LoginModel().apply { UserLogin = LoginModel().apply { UN = email; PWD = password } })
    }!!

    /**
     * Only the user name is set, nested as UserLogin of the request model.
     */
    private fun forgot(email: String) = answer<ForgotPassword.OnForgotPassword, PersonalExtensionsListModel> {
        ForgotPassword().apply { setOnResultListener(it) }
            .forgotPassword(context, PersonalExtensionsListModel().apply { UserLogin = PersonalExtensionsListModel().apply { UN = email } })
    }!!
}
