package com.pelmerex.expressextension4868.Coreimport

/**
 * Every field starts null; callers must handle any unset part.
 */
class AddressModel {
    var Address: String? = null

    var City: String? = null

    var State: String? = null

    var Zip: String? = null

    var Country: String? = null

}
