package com.pelmerex.expressextension4868.Interfaceimport

/**
 * Reports that a step has finished. The status is a plain string such as "true", "false",
 * "CREATE_NEW_EXTENSION" or "LIST_ITEM_ON_CLICK"; each receiver decides what it means.
 */
interface OnFinished {
    fun onFinished(status: String)
}
