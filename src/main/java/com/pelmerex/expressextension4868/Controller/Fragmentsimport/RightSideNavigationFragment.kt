/*
 * Shows a side panel that lists the models it was given, lets the user narrow them by name and
 * offers a button to create a new one. businessLists keeps the full list. setAdapter hands that
 * list to BusinessListAdapter, and each change in the search field calls filter, which gives the
 * adapter either a matching subset or the full list again. The create button and the adapter both
 * report back through onFinished, the button with "CREATE_NEW_EXTENSION". setSearchListEmpty swaps
 * the list for the "no extension" text whenever there is nothing to show.
 */
package com.pelmerex.expressextension4868.Controller.Fragmentsimport

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.pelmerex.expressextension4868.Adapter.BusinessListAdapter
import com.pelmerex.expressextension4868.Coreimport.PersonalExtensionsListModel
import com.pelmerex.expressextension4868.Interfaceimport.OnFinished
import com.pelmerex.expressextension4868.R
import com.pelmerex.expressextension4868.Utils.Utils

import java.util.Locale
import java.util.Vector

class RightSideNavigationFragment : Fragment {

    private var mContext: Context? = null
    private var businessListAdapter: BusinessListAdapter? = null
    /**
     * The unfiltered list. filter builds new Vectors and never changes this one, so clearing the
     * search can restore it.
     */
    private var businessLists: Vector<PersonalExtensionsListModel>? = null
    /**
     * Falls back to the host activity only when that activity implements OnFinished; otherwise
     * clicks are dropped.
     */
    private var onFinished: OnFinished? = null
        get() = field ?: activity as? OnFinished

    // Required empty public constructor. When the framework re-creates the panel through it, the
    // list stays null until the host builds a new panel, and onFinished is the hosting activity.
    constructor()

    constructor(
        mContext: Context?,
        businessLists: Vector<PersonalExtensionsListModel>?,
        onFinished: OnFinished?
    ) : this() {
        this.mContext = mContext
        this.businessLists = businessLists
        this.onFinished = onFinished
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_right_side_navigation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListener()
        setAdapter()
    }

    private fun setAdapter() {
        // The adapter is built once; later calls, when the view is rebuilt, hand it the list again.
        // Either way the list view gets it. A null or empty list shows the "no extension" text
        // instead of the RecyclerView.
        if (businessLists != null && businessLists!!.size > 0) {
            if (businessListAdapter == null) {
                businessListAdapter = BusinessListAdapter(mContext, businessLists!!, onFinished)
            } else {
                businessListAdapter!!.updateLists(businessLists!!)
            }
            // The layout manager is set afresh each time the view is rebuilt, because a rebuilt
            // view brings a new RecyclerView.
            view?.findViewById<RecyclerView>(R.id.businessListView)!!.layoutManager = LinearLayoutManager(mContext)
            view?.findViewById<RecyclerView>(R.id.businessListView)!!.adapter = businessListAdapter
            setSearchListEmpty(false)
        } else {
            setSearchListEmpty(true)
        }
    }

    /**
     * Listeners are attached to the new view each time onViewCreated runs. The search field calls
     * filter on every change, including each typed or deleted character.
     */
    fun setOnClickListener() {
        view?.findViewById<Button>(R.id.createNewBusinessBtn)!!.setOnClickListener {
            onFinished?.onFinished("CREATE_NEW_EXTENSION")
        }
        view?.findViewById<TextInputEditText>(R.id.searchEt)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                filter(view?.findViewById<TextInputEditText>(R.id.searchEt)!!.text.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * Matching is a case-insensitive substring test on tpFullName. Both sides are lowercased with
     * Locale.ENGLISH, so the result does not depend on the device language: "AB" becomes "ab",
     * which keeps "Jabber" but not "Jane". Every model needs a non-null tpFullName, or the !!
     * throws. With no stored list, nothing happens.
     */
    private fun filter(searchText: String) {
        if (businessLists != null && businessLists!!.size > 0) {
            if (Utils.isValidString(searchText)) {
                val like = searchText.toLowerCase(Locale.ENGLISH)
                val filteredLists = Vector<PersonalExtensionsListModel>()
                for (currentModel in businessLists!!) {
                    val fullName = currentModel.tpFullName!!.toLowerCase(Locale.ENGLISH)
                    if (fullName.contains(like)) {
                        filteredLists.add(currentModel)
                    }
                }
                // With no match, the adapter is left as it was and only the "no extension" text is
                // shown.
                if (filteredLists.size > 0) {
                    businessListAdapter!!.updateLists(filteredLists);
                    setSearchListEmpty(false)
                } else {
                    setSearchListEmpty(true)
                }
            } else {
                // A blank search restores the full list.
                businessListAdapter!!.updateLists(businessLists!!);
                setSearchListEmpty(false)
            }
        }
    }

    /**
     * After each call, exactly one of the two views is visible.
     */
    private fun setSearchListEmpty(isEmpty: Boolean) {
        view?.findViewById<TextView>(R.id.noExtensionFoundTv)!!.visibility =
            if (isEmpty) View.VISIBLE else View.GONE
        view?.findViewById<RecyclerView>(R.id.businessListView)!!.visibility =
            if (isEmpty) View.GONE else View.VISIBLE

    }
}
