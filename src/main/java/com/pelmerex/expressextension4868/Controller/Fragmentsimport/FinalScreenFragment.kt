/*
 * Shows the closing screen of a filing flow, with buttons to view or email a form and its receipt,
 * and to return to the dashboard or open settings. onViewCreated relabels the next button and
 * wires every listener. A view button shows the progress overlay and asks ViewForm or ViewReceipt
 * for a result, sending a request built from values in SharedPreferenceValues. The result comes
 * back through onViewForm or onViewReceipt into proceedNext, which hides the overlay and then
 * opens the returned path or reports the failure. Send buttons open SendEmailDialog instead and
 * build no request here.
 */
package com.pelmerex.expressextension4868.Controller.Fragmentsimport

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.pelmerex.expressextension4868.Controller.Dialogs.SendEmailDialog
import com.pelmerex.expressextension4868.Coreimport.PersonalExtensionsListModel
import com.pelmerex.expressextension4868.Interfaceimport.NavigationInterface
import com.pelmerex.expressextension4868.R
import com.pelmerex.expressextension4868.ServiceClassimport.ViewForm
import com.pelmerex.expressextension4868.ServiceClassimport.ViewReceipt
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues
import com.pelmerex.expressextension4868.Utils.Utils

class FinalScreenFragment : Fragment {
    /**
     * Falls back to the attached context when none was passed in, as happens when the framework
     * recreates this fragment through the empty constructor; before attach and after detach it can
     * still be null.
     */
    private var mContext: Context? = null
        get() = field ?: context
    /**
     * Falls back to the host activity only when that activity implements NavigationInterface;
     * otherwise it stays null and the back and settings icons do nothing.
     */
    private var navigationInterface: NavigationInterface? = null
        get() = field ?: activity as? NavigationInterface

    /**
     * Used by the framework on recreation; both fields then resolve through their getters.
     */
    constructor()

    constructor(mContext: Context?, navigationInterface: NavigationInterface?) : this() {
        this.mContext = mContext
        this.navigationInterface = navigationInterface
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_final_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialization()
        setOnClickListener()
    }

    private fun setOnClickListener() {
        view?.findViewById<TextView>(R.id.viewFormBtn)!!.setOnClickListener {
            view(false)
        }
        view?.findViewById<TextView>(R.id.viewReceiptBtn)!!.setOnClickListener {
            view(true)
        }
        view?.findViewById<TextView>(R.id.sendFormBtn)!!.setOnClickListener {
            send(false)
        }
        view?.findViewById<TextView>(R.id.sendReceiptBtn)!!.setOnClickListener {
            send(true)
        }
        view?.findViewById<ImageView>(R.id.backIcon)!!.setOnClickListener {
            navigationInterface?.loadDashboard()
        }
        view?.findViewById<ImageView>(R.id.settingsIcon)!!.setOnClickListener {
            navigationInterface?.openSettingsActivity()
        }
        // The next button replays the back icon's click, so both lead to loadDashboard.
        view?.findViewById<Button>(R.id.nextBtn)!!.setOnClickListener {
            view?.findViewById<ImageView>(R.id.backIcon)!!.performClick()
        }
    }

    /**
     * The dialog gets only the context and the isReceipt flag. mContext must be an
     * AppCompatActivity, because it is cast to one to reach its fragment manager; any other
     * context throws ClassCastException.
     */
    private fun send(isReceipt: Boolean) {
        val sendEmailDialog = SendEmailDialog(mContext, isReceipt)
        sendEmailDialog.show((mContext as AppCompatActivity).supportFragmentManager, "dialog")
    }

    /**
     * The overlay shown here is hidden only by a callback, either proceedNext or onResultFail.
     * isReceipt picks the service and its listener, and both services get the same request from
     * getViewRequest.
     */
    private fun view(isReceipt: Boolean) {
        showProgress()
        if (isReceipt) {
            val viewReceipt = ViewReceipt()
            viewReceipt.viewReceipt(
                mContext!!, getViewRequest()
            )
            viewReceipt.setOnResultListener(onViewReceipt)
        } else {
            val viewForm = ViewForm()
            viewForm.viewForm(
                mContext!!, getViewRequest()
            )
            viewForm.setOnResultListener(onViewForm)
        }
    }

    private val onViewReceipt = object : ViewReceipt.OnViewReceipt {
        override fun onResultSuccess(extensionDetails: PersonalExtensionsListModel?) {
            proceedNext(extensionDetails)
        }

        override fun onResultFail(resultCode: Int, msg: String?) {
            // Checking view first keeps hideProgress, which dereferences the view with !!, from
            // throwing when the failure arrives after the view is destroyed.
            if (view == null) return
            hideProgress()
            Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT)
                .show()
        }
    }

    private val onViewForm = object : ViewForm.OnViewForm {
        override fun onResultSuccess(extensionDetails: PersonalExtensionsListModel?) {
            proceedNext(extensionDetails)
        }

        override fun onResultFail(resultCode: Int, msg: String?) {
            if (view == null) return
            hideProgress()
            Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT)
                .show()
            // Unlike a receipt failure, a form failure is also passed to SendException along with
            // the message the service returned.
            SendException(mContext, msg, javaClass.name + "-149")
        }
    }

    /**
     * Outcomes: os "Success" with a valid path opens it in a browser. os "Failure" with em "Access
     * Token is invalid" logs out. Any other failure shows the generic error. Any other os value
     * does nothing beyond hiding progress, and a null result shows the generic error. A result
     * that arrives after the user has left this screen is dropped, as are failures then.
     */
    private fun proceedNext(extensionDetails: PersonalExtensionsListModel?) {
        if (view == null) return
        hideProgress()
        if (extensionDetails != null) {
            if (Utils.validateString(extensionDetails?.os).equals(
                    "Success",
                    ignoreCase = true
                )
            ) {
                if (Utils.isValidString(extensionDetails?.path)) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("http://" + extensionDetails?.path)
                    startActivity(intent)
                }
            } else {
                if (Utils.validateString(extensionDetails?.os).equals(
                        "Failure",
                        ignoreCase = true
                    )
                ) {
                    if (Utils.validateString(extensionDetails?.em)
                            .equals("Access Token is invalid", ignoreCase = true)
                    ) {
                        Utils.logOut(mContext)
                        Toast.makeText(
                            mContext, "Your session is expired", Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            mContext, getString(R.string.error_message), Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }
            }
        } else {
            Toast.makeText(mContext, getString(R.string.error_message), Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * The request is an otherwise empty model whose nested return model carries rid, uId, at and
     * dId copied from SharedPreferenceValues. Whatever those hold at the moment of the tap is
     * sent.
     */
    private fun getViewRequest(): PersonalExtensionsListModel {
        val extensionDetail = PersonalExtensionsListModel()
        val returnModel = PersonalExtensionsListModel()


        returnModel.rid = SharedPreferenceValues.returnRID
        returnModel.uId = SharedPreferenceValues.loggedUid
        returnModel.at = SharedPreferenceValues.accessToken
        returnModel.dId = SharedPreferenceValues.did


        extensionDetail.setReturn(returnModel)

        return extensionDetail
    }

    private fun initialization() {
        // Replaces the layout's label on the nextBtn id with the dashboard text.
        view?.findViewById<Button>(R.id.nextBtn)!!.text = getString(R.string.go_tp_dashboard)
    }

    /**
     * showProgress and hideProgress toggle the same overlay. Both throw if the view is gone, which
     * is why the callbacks check view before hiding it.
     */
    private fun showProgress() {
        view?.findViewById<RelativeLayout>(R.id.mainProgressLayout)!!.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        view?.findViewById<RelativeLayout>(R.id.mainProgressLayout)!!.visibility = View.GONE
    }
}
