package com.pelmerex.expressextension4868.Interfaceimport

import com.pelmerex.expressextension4868.Coreimport.CreditCardModel

/**
 * Moves the return wizard between its steps. ReturnBaseActivity implements it and hands itself to
 * each step's fragment.
 */
interface NavigationInterface {
    fun loadDashboard()
    fun loadTaxProfessionalDetailsFragment()
    fun loadAddPersonalInformationFragment()
    fun loadIRSPaymentFragment()
    fun loadESignatureFragment()
    fun loadSummaryFragment()
    fun loadAuditFragment()
    fun loadSkuFragment()

    /**
     * Null starts card entry empty; a model refills it.
     */
    fun loadCreditCardFragment(creditCardModel: CreditCardModel?)
    fun loadIRSTransmitFragment(creditCardModel: CreditCardModel?)
    fun loadFinalScreenFragment()
    fun openSettingsActivity()
    fun loadErrorListFragment()
}
