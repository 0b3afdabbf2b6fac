/*
 * Requests an audit of the current return and shows the result either as a success card or as
 * separate cards of fatal errors and cautions, where each row links back to personal information.
 * onViewCreated sets the Next label and wires the buttons. It then shows the progress overlay and
 * sends a request built from stored values. The listener hides the overlay and sorts every
 * returned message by its ISFATAL flag into the error or caution card. The Next button later reads
 * the error card's visibility, which the listener sets. While that card is visible, an editable
 * return cannot move on to the SKU step.
 */
package com.pelmerex.expressextension4868.Controller.Fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.pelmerex.expressextension4868.Coreimport.PersonalExtensionsListModel
import com.pelmerex.expressextension4868.Interfaceimport.NavigationInterface
import com.pelmerex.expressextension4868.R
import com.pelmerex.expressextension4868.ServiceClassimport.AuditForm4868
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues
import com.pelmerex.expressextension4868.Utils.Utils
import java.util.Vector

/**
 * Shows the audit result for the current return, split into fatal errors and cautions. mContext
 * and navigationInterface are set by the two-argument constructor; after the no-argument one, as
 * when the system recreates the fragment, they are the fragment's context and host activity.
 */
class AuditFragment():Fragment() {
    private var isRetransmitFlow:Boolean?=null
    private var mContext: Context?=null
        get() = field ?: context
    private var navigationInterface: NavigationInterface?=null
        get() = field ?: activity as? NavigationInterface

    constructor(mContext: Context, navigationInterface: NavigationInterface) : this() {
        this.mContext = mContext
        this.navigationInterface=navigationInterface
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_audit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners and the Next label are set before the request goes out, so the buttons already
        // work while the overlay shows. All three calls rely on getView(), which is non-null from
        // onViewCreated onward.
        initialization()
        setOnClickListener()
        getAuditResponse()
    }

    private fun getAuditResponse(){
        showProgress()
        val auditForm4868 = AuditForm4868()
        // mContext!! throws if there is neither a constructor-supplied context nor an attached
        // one.
        auditForm4868.auditForm4868(mContext!!,getRequestModel())
        auditForm4868.setOnResultListener(onAuditForm4868)
    }
    /**
     * Both callbacks return early when the view is gone, because the user may have left the screen
     * before the response arrives and every findViewById below needs the view.
     */
    private val onAuditForm4868 = object :AuditForm4868.OnAuditForm4868{
        override fun onResultSuccess(personalExtensionsListModel: PersonalExtensionsListModel?) {
            if(view==null) return
            hideProgress()
            if(personalExtensionsListModel!=null){
                // OS is compared ignoring case. "success" leads to the audit display and "failure"
                // leads to a toast. Any other value, including null through validateString, only
                // hides the overlay.
                if(Utils.validateString(personalExtensionsListModel.getOS()).equals("success",true)){
                    // A null or empty message list means the audit found nothing, so only the
                    // success card is shown.
                    if(personalExtensionsListModel.getMAEs()==null || personalExtensionsListModel.getMAEs()!!.size <= 0){
                        getView()?.findViewById<CardView>(R.id.successLayout)!!.visibility=View.VISIBLE
                        getView()?.findViewById<CardView>(R.id.errorLayout)!!.visibility=View.GONE
                    }else{
                        val errorMessageList=Vector<PersonalExtensionsListModel>()
                        val cautionMessageList=Vector<PersonalExtensionsListModel>()
                        for (item in personalExtensionsListModel.getMAEs()!!){
                            // ISFATAL equal to "true" in any case makes a fatal error, and
                            // anything else, null included, becomes a caution. For example,
                            // messages flagged true, false and null give one error row and two
                            // caution rows.
                            if(Utils.validateString(item.getISFATAL()).equals("true",true)){
                                errorMessageList.add(item)
                            }else{
                                cautionMessageList.add(item)
                            }
                        }
                        // Each card is shown only when its list is non-empty. The error card's
                        // visibility set here is what the Next button checks.
                        if (errorMessageList.size>0){
                            inflateErrors(errorMessageList)
                            getView()?.findViewById<CardView>(R.id.errorLayout)!!.visibility=View.VISIBLE
                        }else{
                            getView()?.findViewById<CardView>(R.id.errorLayout)!!.visibility=View.GONE
                        }
                        if(cautionMessageList.size>0){
                            inflateCautions(cautionMessageList)
                            getView()?.findViewById<CardView>(R.id.cautionLayout)!!.visibility=View.VISIBLE
                        }else{
                            getView()?.findViewById<CardView>(R.id.cautionLayout)!!.visibility=View.GONE
                        }
                        // The success card is hidden whenever at least one message came back, even
                        // if every message is a caution.
                        getView()?.findViewById<CardView>(R.id.successLayout)!!.visibility=View.GONE
                    }
                }else if (Utils.validateString(personalExtensionsListModel.getOS()).equals("failure",true)){
                    // This exact EM text, matched ignoring case, logs the user out through
                    // Utils.logOut and reports an expired session. Every other failure shows the
                    // generic error string.
                    if (Utils.validateString(personalExtensionsListModel.getEM()).equals("Access Token is invalid",true)){
                        Utils.logOut(mContext)
                        Toast.makeText(mContext,"Your session is expired",Toast.LENGTH_SHORT).show()
                    }else{
                        Toast.makeText(mContext, getString(R.string.error_message),Toast.LENGTH_SHORT).show()
                    }
                }
            }else{
               Toast.makeText(mContext, getString(R.string.error_message),Toast.LENGTH_SHORT).show()
            }
        }

        // A failed call clears the progress overlay and shows the generic error.
        override fun onResultFail(resultCode: Int, errorMessage: String?) {
            if(view==null) return
            hideProgress()
            Toast.makeText(mContext, getString(R.string.error_message),Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The outer model holds only a nested return model, which carries the stored return RID, DID,
     * logged UID and access token read from SharedPreferenceValues.
     */
    private fun getRequestModel():PersonalExtensionsListModel{
        val requestModel = PersonalExtensionsListModel()
        val returnDetails = PersonalExtensionsListModel()
        returnDetails.setRID(SharedPreferenceValues.getReturnRID())
        returnDetails.setDId(SharedPreferenceValues.getDID())
        returnDetails.setUId(SharedPreferenceValues.getLoggedUid())
        returnDetails.setAT(SharedPreferenceValues.getAccessToken())
        requestModel.setReturn(returnDetails)
        return requestModel
    }
    /**
     * Appends one caution_inflater row per message to cautionInflateLayout, showing EC and EM
     * through validateString. Nothing here removes rows already in the container.
     */
    private fun inflateCautions(list: Vector<PersonalExtensionsListModel>) {
        for (obj in list){
            // The cast requires mContext to be an Activity; a plain Context throws
            // ClassCastException.
            val inflater = (mContext as Activity).getLayoutInflater()
            // Inflating with a null parent drops the root's XML layout params; addView then gives
            // the row default ones.
            val inflatedView = inflater.inflate(R.layout.caution_inflater,null)
            val errorCodeTv = inflatedView.findViewById<TextView>(R.id.errorCodeTv)
            val fixMeTv = inflatedView.findViewById<TextView>(R.id.fixMeTv)
            val errorMessageTv = inflatedView.findViewById<TextView>(R.id.errorMessageTv)
            errorCodeTv.text= Utils.validateString(obj.getEC())
            errorMessageTv.text= Utils.validateString(obj.getEM())
            // Every fix link opens the personal information screen, whatever the message code.
            fixMeTv.setOnClickListener{
                navigationInterface?.loadAddPersonalInformationFragment()
            }
            getView()?.findViewById<LinearLayout>(R.id.cautionInflateLayout)!!.addView(inflatedView)
        }
    }

    /**
     * Works like inflateCautions, but uses error_inflater rows and adds them to
     * errorInflateLayout.
     */
    private fun inflateErrors(list: Vector<PersonalExtensionsListModel>) {
        for (obj in list){
            val inflater = (mContext as Activity).getLayoutInflater()
            val inflatedView = inflater.inflate(R.layout.error_inflater,null)
            val errorCodeTv = inflatedView.findViewById<TextView>(R.id.errorCodeTv)
            val fixMeTv = inflatedView.findViewById<TextView>(R.id.fixMeTv)
            val errorMessageTv = inflatedView.findViewById<TextView>(R.id.errorMessageTv)
            errorCodeTv.text=Utils.validateString(obj.getEC())
            errorMessageTv.text=Utils.validateString(obj.getEM())
            fixMeTv.setOnClickListener{
                navigationInterface?.loadAddPersonalInformationFragment()
            }
            getView()?.findViewById<LinearLayout>(R.id.errorInflateLayout)!!.addView(inflatedView)
        }
    }

    private fun setOnClickListener(){
        // Back returns to the summary screen.
        getView()?.findViewById<ImageView>(R.id.backIcon)!!.setOnClickListener{
            navigationInterface?.loadSummaryFragment()
        }
        getView()?.findViewById<ImageView>(R.id.settingsIcon)!!.setOnClickListener{
            navigationInterface?.openSettingsActivity()
        }


        getView()?.findViewById<Button>(R.id.nextBtn)!!.setOnClickListener{
            // Comparing with == true treats a null result as not editable. For example, an
            // editable return with the error card visible gets the toast, while a non-editable one
            // goes straight to the SKU fragment.
            if(SharedPreferenceValues.isEditable() == true){
                // This checks the card's visibility, not the audit data. Before the response
                // arrives, the card keeps whatever visibility the layout gives it.
                if(getView()?.findViewById<CardView>(R.id.errorLayout)!!.visibility==View.GONE){
                    navigationInterface?.loadSkuFragment()
                }else{
                    Toast.makeText(mContext,"Please fix errors to proceed",Toast.LENGTH_SHORT).show()
                }
            }else{
                navigationInterface?.loadSkuFragment()
            }
        }
    }

    private fun initialization(){
        getView()?.findViewById<Button>(R.id.nextBtn)!!.setText(getString(R.string.next))
    }

    /**
     * Shown before the request and hidden at the start of whichever callback runs while the view
     * still exists.
     */
    private fun showProgress(){
        getView()?.findViewById<RelativeLayout>(R.id.mainProgressLayout)!!.visibility=View.VISIBLE
    }

    private fun hideProgress(){
        getView()?.findViewById<RelativeLayout>(R.id.mainProgressLayout)!!.visibility=View.GONE
    }
}
