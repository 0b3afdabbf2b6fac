package com.pelmerex.expressextension4868.Interfaceimport

/**
 * Hands back what the loaded IRS payment details imply for the next steps.
 */
interface IRSPaymentInterface {
    fun getPaymentStatus(noBalanceDue: Boolean, needPINDetails: Boolean)
}
