package com.pelmerex.expressextension4868.Coreimport

/**
 * All fields start null; amounts like Price are text, so callers parse and null-check them.
 */
class PaymentDetailsModel {
    var EM: String? = null
    var Price: String? = null
    var DId: String? = null
    var UId: String? = null
    var AT: String? = null
    var OS: String? = null
    var RID: String? = null
    var SelectedSKUId: String? = null
    var SKUId: String? = null
    var SKU_Name: String? = null
    var DiscountAmount: String? = null
    var BalanceAmount: String? = null
    var EmailAddress1: String? = null
    var EmailAddress2: String? = null
    var FaxNumber: String? = null
    var FaxAlertPrice: String? = null
    var TextPhoneNumber: String? = null
    var TextAlertPrice: String? = null
    /**
     * Nested instances of this same class, so one type serves as both wrapper and inner record.
     */
    var ReturnNotification: PaymentDetailsModel? = null
    var ProductSKU: PaymentDetailsModel? = null
    var PaymentDetail: PaymentDetailsModel? = null

}
