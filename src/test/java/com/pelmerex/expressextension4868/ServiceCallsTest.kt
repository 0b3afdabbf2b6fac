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

    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun versionAndStaticData() {
        var version: CheckLatestVersionModel? = null
        val check = CheckLatestVersion()
        check.setOnResultListener(object : CheckLatestVersion.OnCheckLatestVersion {
            override fun onResultSuccess(checkLatestVersionModel: CheckLatestVersionModel?) { version = checkLatestVersionModel }
            override fun onResultFail(resultCode: Int, errorMessage: String?) {}
        })
        check.checkLatestVersion(context)
        waitFor { version != null }
        assertEquals("1.1.4", version!!.andriodE990AppVersion)
        assertTrue(version!!.form4868DueDate!!.matches(Regex("\\d\\d/\\d\\d/\\d{4}")))

        var data: AssignStaticDataModel? = null
        val assign = AssignStaticData()
        assign.setOnResultListener(object : AssignStaticData.OnAssignStaticData {
            override fun onResultSuccess(assignStaticDataModel: AssignStaticDataModel?) { data = assignStaticDataModel }
            override fun onResultFail(resultCode: Int, errorMessage: String?) {}
        })
        assign.assignStaticData(context)
        waitFor { data != null }
        val newYork = data!!.stateList!!.first { it.sn == "New York" }
        assertTrue(data!!.countryList!!.any { it.cn == "United States" })

        var zones: Vector<TimeZoneModel>? = null
        val byState = GetTimeZoneDetailsByStateId()
        byState.setOnResultListener(object : GetTimeZoneDetailsByStateId.OnGetTimeZoneDetailsByStateId {
            override fun onResultSuccess(timeZoneModel: Vector<TimeZoneModel>?) { zones = timeZoneModel }
            override fun onResultFail(resultCode: Int, errorMessage: String?) {}
        })
        byState.getTimeZoneDetailsByStateId(context, TimeZoneModel().apply { SID = newYork.sid })
        waitFor { zones != null }
        assertEquals(listOf(newYork.sid), zones!!.map { it.sid }.distinct())
        assertTrue(zones!!.any { it.tzTxt!!.contains("Eastern") })
    }

    @Test
    fun registerSignInAndLock() {
        val email = "service.${System.nanoTime()}@example.com"
        assertEquals("Success", register(email).OS)
        val again = register(email)
        assertEquals("Failure", again.OS)
        assertEquals("true", again.isAlreadyExist)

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
        assertTrue(service.outbox.any { it.kind == "ForgotPassword" && it.to == email })
        assertEquals("Failure", forgot("nobody.${System.nanoTime()}@example.com").OS)

        val before = service.outbox.size
        SendException(context, IllegalStateException("broken spinner"), "com.example.Screen-42")
        waitFor("the error mail") { service.outbox.size > before }
        val mail = service.outbox.last()
        assertEquals("SendErrorMail", mail.kind)
        assertTrue(mail.body.contains("broken spinner"))
    }

    private fun register(email: String): SignUpModel {
        var answer: SignUpModel? = null
        val call = RegisterMobUser()
        call.setOnResultListener(object : RegisterMobUser.OnRegisterMobUser {
            override fun onResultSuccess(signUpModel: SignUpModel?) { answer = signUpModel }
            override fun onResultFail(resultCode: Int, errorMessage: String?) {}
        })
        val user = SignUpModel().apply { EA = email; PWD = "Secret#123"; CN = "Pat Doe"; PH = "(555) 123-4567"; UT = "1" }
        call.registerMobUser(context, SignUpModel().apply { MobTaxUser = user })
        waitFor { answer != null }
        return answer!!
    }

    private fun signIn(email: String, password: String): LoginModel {
        var answer: LoginModel? = null
        val call = GetUserForSignIn()
        call.setOnResultListener(object : GetUserForSignIn.OnGetUserForSignIn {
            override fun onResultSuccess(loginModel: LoginModel?) { answer = loginModel }
            override fun onResultFail(resultCode: Int, errorMessage: String?) {}
        })
        call.getUserForSignIn(context, LoginModel().apply { UserLogin = LoginModel().apply { UN = email; PWD = password } })
        waitFor { answer != null }
        return answer!!
    }

    private fun forgot(email: String): PersonalExtensionsListModel {
        var answer: PersonalExtensionsListModel? = null
        val call = ForgotPassword()
        call.setOnResultListener(object : ForgotPassword.OnForgotPassword {
            override fun onResultSuccess(personalExtensionsListModel: PersonalExtensionsListModel?) { answer = personalExtensionsListModel }
            override fun onResultFail(resultCode: Int, errorMessage: String?) {}
        })
        call.forgotPassword(context, PersonalExtensionsListModel().apply { UserLogin = PersonalExtensionsListModel().apply { UN = email } })
        waitFor { answer != null }
        return answer!!
    }
}
