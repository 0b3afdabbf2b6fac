package com.pelmerex.expressextension4868.Coreimport

class CreditCardModel {
    var PDId: String? = null

    var RID: String? = null

    var CardType: String? = null

    var CardHolderFirstName: String? = null

    var CardNumber: String? = null

    /**
     * Expiry month and year are strings, so no range check happens in this class.
     */
    var ExpiryMonth: String? = null

    var ExpiryYear: String? = null

    var CountryId: String? = null

    var StateId: String? = null

    var Address1: String? = null

    var Address2: String? = null

    var City: String? = null

    var State: String? = null

    var Zip: String? = null

    var SecurityCode: String? = null

    var IsForeignAddress: String? = null

    var EM: String? = null

    var AT: String? = null

    var OS: String? = null

    var DId: String? = null

    var UId: String? = null

    var IPADDRESS: String? = null

    /**
     * Holds another CreditCardModel; nesting depth follows only assignments.
     */
    var MobCreditCard: CreditCardModel? = null

}
