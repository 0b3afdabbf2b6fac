package com.pelmerex.expressextension4868.Coreimport

class IRSPaymentDetailModel {
    /**
     * Amounts and dates are held as strings; nothing here converts or range-checks them.
     */
    var PBALDUE: String? = null

    var PBALOPTION: String? = null

    var PPAYMENTTOIRS: String? = null

    var PTAXLIABILITY: String? = null

    var PTOTPAYMENTS: String? = null

    var IsEROPin: String? = null

    var IsEFWConsent: String? = null

    var TPPYAGI: String? = null
    var TPSignaturePIN: String? = null
    var SPSignaturePIN: String? = null
    var EFWPin: String? = null
    var TY: String? = null
    var RID: String? = null

    var PayCheckMoneyOrderAddress: String? = null
    var AccountNumber: String? = null
    var SPElectronicFilingPIN: String? = null
    var TPElectronicFilingPIN: String? = null
    var Amount: String? = null
    var AccountTypeID: String? = null
    var SPPYAGI: String? = null
    var SPPYElectronicFilingPIN: String? = null
    var TPPYElectronicFilingPIN: String? = null
    var TaxPayerDOBStr: String? = null

    var PaymentDateStr: String? = null
    var IRSPaymentOptionId: String? = null
    var RTN: String? = null
    var TaxpayerDayTimePhone: String? = null
    var SpouseDOBStr: String? = null
    var TPSignatureDateStr: String? = null
    var SPSignatureDateStr: String? = null

    var AT: String? = null

    var UId: String? = null

    /**
     * DId and DID, like UId and UID, are separate properties because Kotlin names are
     * case-sensitive; setting one leaves the other null.
     */
    var DId: String? = null

    var DID: String? = null

    var UID: String? = null

    var EM: String? = null

    var OS: String? = null

    /**
     * Nested instance of the same type, null until assigned.
     */
    var IRSPayment: IRSPaymentDetailModel? = null

}
