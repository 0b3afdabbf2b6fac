package com.pelmerex.expressextension4868.Coreimport

class CPAProfileDetailsModel {
    var TPREID: String? = null

    var SID: String? = null

    var CID: String? = null

    var FN: String? = null

    var LN: String? = null

    var SN: String? = null

    var PTIN: String? = null

    var FIRN: String? = null

    var EIN: String? = null

    var ADD1: String? = null

    var ADD2: String? = null

    var CTY: String? = null

    var ZIP: String? = null

    var EM: String? = null

    var EA: String? = null

    var DId: String? = null

    var OS: String? = null

    var AT: String? = null

    var UId: String? = null

    var ISFORADD: String? = null

    var ISSEM: String? = null

    /**
     * Same type as the enclosing class, so instances can nest; depth is bounded only by what gets
     * assigned.
     */
    var TaxPreparer: CPAProfileDetailsModel? = null

}
