/*
 * Runs the return-filing flow in one activity whose container holds one fragment at a time. Each
 * screen fragment gets this activity as its NavigationInterface and calls back into the load
 * methods here to move on. Each load method swaps the container through doFragmentTransaction. The
 * first screen comes from the launch extras when editing, or else from stored preferences in
 * loadNext. Settings opens for a result, and its result codes lead back into the flow or out to
 * the dashboard.
 */
package com.pelmerex.expressextension4868.Controllerimport

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.pelmerex.expressextension4868.Controller.Dialogs.CongratulationsDialog
import com.pelmerex.expressextension4868.Controller.Fragments.AuditFragment
import com.pelmerex.expressextension4868.Controller.Fragments.CreditCardFragment
import com.pelmerex.expressextension4868.Controller.Fragments.ESignatureFragment
import com.pelmerex.expressextension4868.Controller.Fragments.ErrorListFragment
import com.pelmerex.expressextension4868.Controller.Fragments.IRSPaymentFragment
import com.pelmerex.expressextension4868.Controller.Fragments.SkuFragment
import com.pelmerex.expressextension4868.Controller.Fragments.SummaryFragment
import com.pelmerex.expressextension4868.Controller.Fragmentsimport.AddPersonalInformationFragment
import com.pelmerex.expressextension4868.Controller.Fragmentsimport.FinalScreenFragment
import com.pelmerex.expressextension4868.Controller.Fragmentsimport.IRSTransmitFragment
import com.pelmerex.expressextension4868.Controller.Fragmentsimport.TaxProfessionalDetailsFragment
import com.pelmerex.expressextension4868.Controller.SettingsActivity
import com.pelmerex.expressextension4868.Coreimport.CreditCardModel
import com.pelmerex.expressextension4868.Interfaceimport.NavigationInterface
import com.pelmerex.expressextension4868.R
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues
import com.pelmerex.expressextension4868.Utils.Utils

class ReturnBaseActivity : AppCompatActivity(), NavigationInterface {

    /**
     * Holds the activity itself, so fragments and intents get an Activity context; the
     * AppCompatActivity cast in onCreate relies on that.
     */
    private val mContext: Context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_return_base)
        // The dialog opens on every creation while the popUp flag is set, before the first
        // fragment is chosen, so it sits over whichever screen getIntentData loads.
        if (SharedPreferenceValues.popUp) CongratulationsDialog(mContext).show(
            (mContext as AppCompatActivity).supportFragmentManager,
            "dialog"
        )
        getIntentData()
    }

    private fun getIntentData() {
        val intent = intent
        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                val isEdit = bundle.getBoolean("isEdit")
                // With isEdit true, the navigateTo extra names the screen to reopen, and a value
                // matching none of the four branches loads no fragment and leaves the container
                // empty. With isEdit false or no extras, loadNext picks the starting screen.
                if (isEdit) {
                    val navigateTo = Utils.validateString(bundle.getString("navigateTo"))
                    when (navigateTo) {
                        "AddPersonalInformationFragment" -> loadAddPersonalInformationFragment()

                        "IRSPaymentFragment" -> loadIRSPaymentFragment()

                        "ErrorListFragment" -> loadErrorListFragment()

                        "TaxProfessionalDetailsFragment" -> loadTaxProfessionalDetailsFragment()
                    }
                } else loadNext()
            } else loadNext()
        }
    }

    private fun loadNext() {
        // When getCPA() is "2" (case ignored), tax professional details come first until
        // taxPreparerCompleted is set; any other value goes straight to personal information.
        if (SharedPreferenceValues.getCPA().equals("2", ignoreCase = true)) {
            if (SharedPreferenceValues.taxPreparerCompleted) loadAddPersonalInformationFragment()
            else loadTaxProfessionalDetailsFragment()
        } else {
            loadAddPersonalInformationFragment()
        }
    }

    override fun loadDashboard() {
        // A new user gets no dashboard, so finish() only closes this flow and returns to whatever
        // is below it in the task.
        if (!SharedPreferenceValues.newUser) startActivity(
            Intent(
                mContext,
                DashboardActivity::class.java
            )
        )
        finish()
    }

    override fun loadTaxProfessionalDetailsFragment() {
        doFragmentTransaction(
            TaxProfessionalDetailsFragment(
                mContext, this
            )
        )
    }

    override fun loadAddPersonalInformationFragment() {
        doFragmentTransaction(
            AddPersonalInformationFragment(
                mContext, this
            )
        )
    }

    override fun loadIRSPaymentFragment() {
        doFragmentTransaction(
            IRSPaymentFragment(
                mContext, this
            )
        )
    }

    override fun loadESignatureFragment() {
        doFragmentTransaction(
            ESignatureFragment(
                mContext, this
            )
        )
    }

    override fun loadSummaryFragment() {
        doFragmentTransaction(
            SummaryFragment(
                mContext, this
            )
        )
    }

    override fun loadAuditFragment() {
        doFragmentTransaction(
            AuditFragment(
                mContext, this
            )
        )
    }

    override fun loadSkuFragment() {
        doFragmentTransaction(
            SkuFragment(
                mContext, this
            )
        )
    }

    override fun loadCreditCardFragment(creditCardModel: CreditCardModel?) {
        doFragmentTransaction(
            CreditCardFragment(
                mContext, creditCardModel, this
            )
        )
    }

    override fun loadIRSTransmitFragment(creditCardModel: CreditCardModel?) {
        doFragmentTransaction(
            IRSTransmitFragment(
                mContext,
                creditCardModel, this
            )
        )
    }

    override fun loadFinalScreenFragment() {
        doFragmentTransaction(
            FinalScreenFragment(
                mContext, this
            )
        )
    }

    override fun openSettingsActivity() {
        // Request code 108 is matched in onActivityResult below.
        startActivityForResult(Intent(mContext, SettingsActivity::class.java), 108)
    }

    override fun loadErrorListFragment() {
        doFragmentTransaction(
            ErrorListFragment(
                mContext, this
            )
        )
    }

    /**
     * replace removes any fragment already in baseContainer and adds nothing to the back stack, so
     * no fragment history builds up. commitAllowingStateLoss lets the swap run after state has
     * been saved, for example from onActivityResult or a late callback, where commit would throw,
     * at the cost of the change possibly being lost on restore.
     */
    private fun doFragmentTransaction(fragment: Fragment) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.baseContainer, fragment).commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            108 -> {
                when (resultCode) {
                    // 888 restarts at tax professional details and 999 leaves for the dashboard;
                    // any other result, including a plain cancel, keeps the current fragment.
                    888 ->
                        loadTaxProfessionalDetailsFragment()

                    999 -> loadDashboard()
                }
            }
        }
    }

    override fun onBackPressed() {
        // back navigation is disabled on this screen
    }

}
