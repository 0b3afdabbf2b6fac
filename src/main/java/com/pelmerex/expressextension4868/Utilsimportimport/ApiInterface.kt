/*
 * Declares the Retrofit endpoints for sign-in, sign-up, CPA profiles, Form 4868 extensions,
 * payments and time zones. Each method only builds a Call. The caller passes a header map and, for
 * POSTs, a request model, then runs the Call with execute() or enqueue() to get the parsed model.
 * Two endpoints are GETs with no body. Each POST except the time-zone lookup gets back the type it
 * sends, so one class carries both request and response fields.
 */
package com.pelmerex.expressextension4868.Utilsimportimport

import com.pelmerex.expressextension4868.Coreimport.AssignStaticDataModel
import com.pelmerex.expressextension4868.Coreimport.CPAProfileDetailsModel
import com.pelmerex.expressextension4868.Coreimport.CheckLatestVersionModel
import com.pelmerex.expressextension4868.Coreimport.CreditCardModel
import com.pelmerex.expressextension4868.Coreimport.IRSPaymentDetailModel
import com.pelmerex.expressextension4868.Coreimport.LoginModel
import com.pelmerex.expressextension4868.Coreimport.PaymentDetailsModel
import com.pelmerex.expressextension4868.Coreimport.PersonalDetailsModel
import com.pelmerex.expressextension4868.Coreimport.PersonalExtensionsListModel
import com.pelmerex.expressextension4868.Coreimport.SignUpModel
import com.pelmerex.expressextension4868.Coreimport.TimeZoneModel

import java.util.HashMap
import java.util.Vector

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST

/**
 * Retrofit.create builds the implementation at runtime. Every annotation holds a full URL, which
 * replaces the Retrofit instance's base URL on each request, so changing the host or version means
 * editing every annotation here.
 */
interface ApiInterface {

    /**
     * Each headers map is copied into the request as headers. A null map, or a null key or value
     * in it, makes Retrofit throw while building the request.
     */
    @GET("https://api.taxfiling.example/4868android/1.0.9/EECommonMobileService.svc/AssignStaticData")
    fun AssignStaticData(@HeaderMap headers: HashMap<String, String>): Call<AssignStaticDataModel>

    /**
     * A returned Call runs only once; calling execute() or enqueue() on it again throws, so a
     * retry needs clone().
     */
    @GET("https://api.taxfiling.example/4868android/1.0.9/EECommonMobileService.svc/CheckLatestVersion")
    fun CheckLatestVersion(@HeaderMap headers: HashMap<String, String>): Call<CheckLatestVersionModel>

    @POST("https://api.taxfiling.example/4868android/1.0.9/EECommonMobileService.svc/GetUserForSignIn")
    fun GetUserForSignIn(@HeaderMap headers: HashMap<String, String>, @Body loginModel: LoginModel): Call<LoginModel>

    @POST("https://api.taxfiling.example/4868android/1.0.9/EECommonMobileService.svc/RegisterMobUser")
    fun RegisterMobUser(@HeaderMap headers: HashMap<String, String>, @Body signUpModel: SignUpModel): Call<SignUpModel>

    /**
     * The endpoint comes from the path in the annotation, not from the method name, so the path's
     * spelling has to match the server route exactly.
     */
    @POST("https://api.taxfiling.example/4868android/1.0.9/EEForm4868Service.svc/GetPersoanlExtensionsListByUserId")
    fun GetPersonalExtensionsListByUserId(@HeaderMap headers: HashMap<String, String>, @Body personalExtensionsListModel: PersonalExtensionsListModel): Call<PersonalExtensionsListModel>

    @POST("https://api.taxfiling.example/4868android/1.0.9/EECommonMobileService.svc/GetCPAProfileByUserId")
    fun GetCPAProfileByUserId(@HeaderMap headers: HashMap<String, String>, @Body cpaProfileDetailsModel: CPAProfileDetailsModel): Call<CPAProfileDetailsModel>

    /**
     * ViewForm and ViewReceipt post and parse PersonalExtensionsListModel, as do the delete,
     * forgot-password, send, audit and error-mail calls below.
     */
    @POST("https://api.taxfiling.example/4868android/1.0.9/EEForm4868Service.svc/ViewForm")
    fun ViewForm(@HeaderMap headers: HashMap<String, String>, @Body personalExtensionsListModel: PersonalExtensionsListModel): Call<PersonalExtensionsListModel>

    @POST("https://api.taxfiling.example/4868android/1.0.9/EEForm4868Service.svc/ViewReceipt")
    fun ViewReceipt(@HeaderMap headers: HashMap<String, String>, @Body personalExtensionsListModel: PersonalExtensionsListModel): Call<PersonalExtensionsListModel>

    /**
     * Sends the same CPAProfileDetailsModel type that GetCPAProfileByUserId returns.
     */
    @POST("https://api.taxfiling.example/4868android/1.0.9/EECommonMobileService.svc/UpdateCPAProfile")
    fun UpdateCPAProfile(@HeaderMap headers: HashMap<String, String>, @Body cpaProfileDetailsModel: CPAProfileDetailsModel): Call<CPAProfileDetailsModel>

    @POST("https://api.taxfiling.example/4868android/1.0.9/EECommonMobileService.svc/DeleteReturnById")
    fun DeleteReturnById(@HeaderMap headers: HashMap<String, String>, @Body personalExtensionsListModel: PersonalExtensionsListModel): Call<PersonalExtensionsListModel>

    /**
     * Posts the extension-list model rather than LoginModel, so the caller fills the fields of
     * that class.
     */
    @POST("https://api.taxfiling.example/4868android/1.0.9/EECommonMobileService.svc/ForgotPassword")
    fun ForgotPassword(@HeaderMap headers: HashMap<String, String>, @Body personalExtensionsListModel: PersonalExtensionsListModel): Call<PersonalExtensionsListModel>

    @POST("https://api.taxfiling.example/4868android/1.0.9/EEForm4868Service.svc/SendForm")
    fun SendForm(@HeaderMap headers: HashMap<String, String>, @Body personalExtensionsListModel: PersonalExtensionsListModel): Call<PersonalExtensionsListModel>

    @POST("https://api.taxfiling.example/4868android/1.0.9/EEForm4868Service.svc/SendReceipt")
    fun SendReceipt(@HeaderMap headers: HashMap<String, String>, @Body personalExtensionsListModel: PersonalExtensionsListModel): Call<PersonalExtensionsListModel>

    @POST("https://api.taxfiling.example/4868android/1.0.9/EEForm4868Service.svc/AuditForm4868")
    fun AuditForm4868(@HeaderMap headers: HashMap<String, String>, @Body personalExtensionsListModel: PersonalExtensionsListModel): Call<PersonalExtensionsListModel>

    @POST("https://api.taxfiling.example/4868android/1.0.9/EECommonMobileService.svc/SendErrorMail")
    fun SendErrorMail(@HeaderMap headers: HashMap<String, String>, @Body personalExtensionsListModel: PersonalExtensionsListModel): Call<PersonalExtensionsListModel>

    @POST("https://api.taxfiling.example/4868android/1.0.9/EEForm4868Service.svc/GetPersonalDetailsById")
    fun GetPersonalDetailsById(@HeaderMap headers: HashMap<String, String>, @Body personalDetailsModel: PersonalDetailsModel): Call<PersonalDetailsModel>

    /**
     * The get and save payment calls share PaymentDetailsModel, so a fetched model has the same
     * type the save call takes.
     */
    @POST("https://api.taxfiling.example/4868android/1.0.9/EECommonMobileService.svc/GetPaymentDetailsByReturnId")
    fun GetPaymentDetailsByReturnId(@HeaderMap headers: HashMap<String, String>, @Body paymentDetailsModel: PaymentDetailsModel): Call<PaymentDetailsModel>

    @POST("https://api.taxfiling.example/4868android/1.0.9/EECommonMobileService.svc/SavePaymentDetails")
    fun SavePaymentDetails(@HeaderMap headers: HashMap<String, String>, @Body paymentDetailsModel: PaymentDetailsModel): Call<PaymentDetailsModel>

    /**
     * One endpoint covers both charging the card and transmitting the return; nothing in this
     * interface splits the two steps.
     */
    @POST("https://api.taxfiling.example/4868android/1.0.9/EECommonMobileService.svc/ProcessCreditCardAndTransmitReturn")
    fun ProcessCreditCardAndTransmitReturn(@HeaderMap headers: HashMap<String, String>, @Body creditCardModel: CreditCardModel): Call<CreditCardModel>

    @POST("https://api.taxfiling.example/4868android/1.0.9/EEForm4868Service.svc/UpdatePersonalInformation")
    fun UpdatePersonalInformation(@HeaderMap headers: HashMap<String, String>, @Body personalDetailsModel: PersonalDetailsModel): Call<PersonalDetailsModel>

    /**
     * The only endpoint that returns a collection. The request is a single TimeZoneModel, while
     * the response is read into a Vector holding one TimeZoneModel per element.
     */
    @POST("https://api.taxfiling.example/4868android/1.0.9/EECommonMobileService.svc/GetTimeZoneDetailsByStateId")
    fun GetTimeZoneDetailsByStateId(@HeaderMap headers: HashMap<String, String>, @Body timeZoneModel: TimeZoneModel): Call<Vector<TimeZoneModel>>

    /**
     * This call and the three below send and receive IRSPaymentDetailModel and post to the Form
     * 4868 service.
     */
    @POST("https://api.taxfiling.example/4868android/1.0.9/EEForm4868Service.svc/SaveIRSPaymentDetails")
    fun SaveIRSPaymentDetails(@HeaderMap headers: HashMap<String, String>, @Body irsPaymentDetailModel: IRSPaymentDetailModel): Call<IRSPaymentDetailModel>

    @POST("https://api.taxfiling.example/4868android/1.0.9/EEForm4868Service.svc/SavePINDetails")
    fun SavePINDetails(@HeaderMap headers: HashMap<String, String>, @Body irsPaymentDetailModel: IRSPaymentDetailModel): Call<IRSPaymentDetailModel>

    @POST("https://api.taxfiling.example/4868android/1.0.9/EEForm4868Service.svc/GetIRSPaymentDetailById")
    fun GetIRSPaymentDetailById(@HeaderMap headers: HashMap<String, String>, @Body irsPaymentDetailModel: IRSPaymentDetailModel): Call<IRSPaymentDetailModel>

    /**
     * Network failures reach onFailure or are thrown by execute(). HTTP error codes instead come
     * back as a Response whose isSuccessful() is false, and no method here hides either case.
     */
    @POST("https://api.taxfiling.example/4868android/1.0.9/EEForm4868Service.svc/GetPINDetails")
    fun GetPINDetails(@HeaderMap headers: HashMap<String, String>, @Body irsPaymentDetailModel: IRSPaymentDetailModel): Call<IRSPaymentDetailModel>
}
