package com.pelmerex.expressextension4868.Coreimport

/**
 * All five fields are nullable Strings left null until assigned.
 */
class StateModel {

    var SID: String? = null
    var CID: String? = null
    var SC: String? = null
    var SN: String? = null
    var TZ: String? = null

}
