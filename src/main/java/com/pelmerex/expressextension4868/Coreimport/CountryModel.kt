package com.pelmerex.expressextension4868.Coreimport

/**
 * All three fields are nullable strings and start null.
 */
class CountryModel {
    var CID: String? = null

    var CN: String? = null

    var CC: String? = null

}
