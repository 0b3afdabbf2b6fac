package com.pelmerex.expressextension4868.Coreimport

class CheckLatestVersionModel {
    var AndriodE990AppVersion: String? = null

    /**
     * Dates are kept as strings; nothing here parses or validates them.
     */
    var Form4868DueDate: String? = null

    var Form4868ExtDueDate: String? = null

    var Form4868NUSDueDate: String? = null
}
