package com.pelmerex.expressextension4868.Coreimport

import java.util.Vector

class TimeZoneModel {
    /**
     * Timezonetext and Timezoneid are separate lists; nothing here keeps their lengths or order
     * matched.
     */
    var Timezonetext: Vector<String>? = null
    var Timezoneid: Vector<String>? = null
    var TZTxt: String? = null
    var TZVal: String? = null
    var TZValNull: String? = null
    var TZId: String? = null
    var SID: String? = null
    var CId: String? = null
    var Business: TimeZoneModel? = null
}
