package com.pelmerex.expressextension4868.Coreimport

import java.util.Vector

/**
 * Every property is a nullable String defaulting to null, including flags such as
 * IsForeignAddress, so callers compare text and must handle an unset value.
 */
class PersonalDetailsModel {
    var FNAME: String? = null
    var FID: String? = null
    var RID: String? = null
    var OS: String? = null
    var EM: String? = null
    var MOD: String? = null
    var DId: String? = null
    var DOS: String? = null
    var UId: String? = null
    var PDId: String? = null
    var UDTS: String? = null
    var UQId: String? = null
    var Zip: String? = null
    var City: String? = null
    var Address1: String? = null
    var Address2: String? = null
    var State: String? = null
    var CountryId: String? = null
    var TimeZone: String? = null
    var SPFirstName: String? = null
    var SPLastName: String? = null
    var SPMiddleInitial: String? = null
    var SPSSN: String? = null
    var TPFirstName: String? = null
    var TPLastName: String? = null
    var TPMiddleInitial: String? = null
    var TPSSN: String? = null
    var SPDayTimePhone: String? = null
    var SPSuffix: String? = null
    var TPDayTimePhone: String? = null
    var TPSuffix: String? = null
    var IsForeignAddress: String? = null
    var IsNoIncomeTaxWithHolding: String? = null
    var IsOutOfCountry: String? = null
    var PersonalInfoType: String? = null
    var ISBE: String? = null
    var ISPAID: String? = null
    var FSID: String? = null
    var AT: String? = null
    var StateId: String? = null
    var EC: String? = null
    var RN: String? = null
    var LGT: String? = null
    /**
     * Holds another instance of this same class, so one type describes both the wrapper and the
     * inner record.
     */
    var PersonalDetail: PersonalDetailsModel? = null
    /**
     * Stays null until assigned, so check for null before iterating.
     */
    var MRREs: Vector<PersonalDetailsModel>? = null
    var EODId: String? = null
    var BId: String? = null
}
