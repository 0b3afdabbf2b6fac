/*
 * Loads the personal details record for the stored PD value and lists its MRREs messages as error
 * rows, each with a link to edit personal information. onViewCreated wires the back and settings
 * icons first, then sends the request. The listener adds rows only when OS is "Success" in any
 * case and the list is non-empty; otherwise it shows a toast or nothing. A failed call is passed
 * to SendException with the message and a tag built from the listener's class name.
 */
package com.pelmerex.expressextension4868.Controller.Fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.pelmerex.expressextension4868.Coreimport.PersonalDetailsModel
import com.pelmerex.expressextension4868.Interfaceimport.NavigationInterface
import com.pelmerex.expressextension4868.R
import com.pelmerex.expressextension4868.ServiceClassimport.GetPersonalDetailsById
import com.pelmerex.expressextension4868.Utils.SendException
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues
import com.pelmerex.expressextension4868.Utils.Utils
import java.util.Vector

class ErrorListFragment():Fragment() {
    private var mContext: Context?=null
        get() = field ?: context
    private var navigationInterface: NavigationInterface?=null
        get() = field ?: activity as? NavigationInterface

    /**
     * mContext and navigationInterface are set here. After the no-argument constructor, as when the
     * system recreates the fragment, they are the fragment's context and host activity.
     */
    constructor(mContext: Context, navigationInterface: NavigationInterface) : this() {
        this.mContext = mContext
        this.navigationInterface=navigationInterface
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_error_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are set before the request so the icons work while it runs. Both steps need
        // the view returned by onCreateView.
        setOnClickListener()
        getErrorList()

    }

    /**
     * Wraps the access token, DID, logged UID and stored PD value in a nested
     * PersonalDetailsModel, which is set as the outer model's personal detail.
     */
    private fun getRequestModel():PersonalDetailsModel{
        val requestModel = PersonalDetailsModel()
        val personalDetail = PersonalDetailsModel()
        personalDetail.setAT(SharedPreferenceValues.getAccessToken())
        personalDetail.setDId(SharedPreferenceValues.getDID())
        personalDetail.setUId(SharedPreferenceValues.getLoggedUid())
        personalDetail.setPDId(SharedPreferenceValues.getPD())
        requestModel.setPersonalDetail(personalDetail)
        return requestModel
    }

    private fun getErrorList(){
        val getPersonalDetailsById = GetPersonalDetailsById()
        // mContext!! throws if there is neither a constructor-supplied context nor an attached
        // one.
        getPersonalDetailsById.getPersonalDetailsById(mContext!!,getRequestModel())
        getPersonalDetailsById.setOnResultListener(object :GetPersonalDetailsById.OnGetPersonalDetailsById{
            override fun onResultSuccess(personalDetailsModel: PersonalDetailsModel?) {
                    // Returns when the view is gone, since inflateErrors needs getView() to find
                    // the container.
                    if(view==null) return
                    if (personalDetailsModel!=null){
                        // Any OS other than "Success" ignoring case, null included through
                        // validateString, shows the generic error. A null model shows nothing.
                        if(Utils.validateString(personalDetailsModel.getOS()).equals("Success",true)){
                            // A null or empty MRREs list adds no rows. The list is copied into a
                            // Vector because inflateErrors takes one.
                            if(personalDetailsModel.getMRREs()!=null){
                                if(personalDetailsModel.getMRREs()!!.size>0){
                                    val errorMessageList=Vector<PersonalDetailsModel>()
                                    errorMessageList.addAll(personalDetailsModel.getMRREs()!!)
                                    if (errorMessageList.size>0){
                                        inflateErrors(errorMessageList)
                                    }
                                }
                            }
                        }else{
                            Toast.makeText(mContext, getString(R.string.error_message),Toast.LENGTH_SHORT).show()
                        }
                    }
            }

            override fun onResultFail(resultCode: Int, errorMessage: String?) {
                // The tag uses this.javaClass.name, and inside the anonymous listener that names
                // the listener's class; a fixed suffix follows it.
                SendException(mContext,errorMessage,this.javaClass.name+"-388")
            }
        })
    }

    private fun inflateErrors(list: Vector<PersonalDetailsModel>) {
        for (obj in list){
            // The cast requires mContext to be an Activity; a plain Context throws
            // ClassCastException.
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
            // Code R0000-902-01, matched ignoring case, hides the fix link and every other code
            // shows it. For example, rows with that code and with any other code give one row
            // without the link and one with it.
            if(Utils.validateString(obj.getEC()).equals("R0000-902-01",true)){
                fixMeTv.visibility=View.GONE
            }else{
                fixMeTv.visibility=View.VISIBLE
            }
            // Rows are appended; nothing here clears rows already in errorInflateLayout.
            getView()?.findViewById<LinearLayout>(R.id.errorInflateLayout)!!.addView(inflatedView)
        }
    }


    private fun setOnClickListener(){
        getView()?.findViewById<ImageView>(R.id.backIcon)!!.setOnClickListener{
            // Back goes to the dashboard.
            navigationInterface?.loadDashboard()
        }
        getView()?.findViewById<ImageView>(R.id.settingsIcon)!!.setOnClickListener{
            navigationInterface?.openSettingsActivity()
        }
    }

    /**
     * Both progress helpers throw through !! if called while the fragment has no view.
     */
    private fun showProgress(){
        getView()?.findViewById<RelativeLayout>(R.id.mainProgressLayout)!!.visibility=View.VISIBLE
    }

    private fun hideProgress(){
        getView()?.findViewById<RelativeLayout>(R.id.mainProgressLayout)!!.visibility=View.GONE
    }
}
