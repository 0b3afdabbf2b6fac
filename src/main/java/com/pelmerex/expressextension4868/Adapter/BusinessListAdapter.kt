/*
 * Shows a list of PersonalExtensionsListModel rows by name and highlights the row whose pdId and
 * rid both match the pair saved in SharedPreferenceValues. Tapping a row saves that row's pair,
 * tells the OnFinished listener with "LIST_ITEM_ON_CLICK" and rebinds every row, so the highlight
 * moves to the tapped row. updateLists swaps in a new vector and redraws the list.
 */
package com.pelmerex.expressextension4868.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelmerex.expressextension4868.Coreimport.PersonalExtensionsListModel
import com.pelmerex.expressextension4868.Interfaceimport.OnFinished
import com.pelmerex.expressextension4868.R
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues
import com.pelmerex.expressextension4868.Utils.Utils

import java.util.Vector

class BusinessListAdapter(
    private val mContext: Context?,
    private var personalExtensionsListModels: Vector<PersonalExtensionsListModel>,
    private val onFinished: OnFinished?
) : RecyclerView.Adapter<BusinessListAdapter.ListHolder>() {

    /**
     * Holds the view most recently inflated by onCreateViewHolder, and ListHolder reads its child
     * views from here, so a holder must be built straight after that inflation, as
     * onCreateViewHolder does.
     */
    private var mView: View? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListHolder {
        mView = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_business_list_adapter, parent, false)
        return ListHolder(mView!!)
    }

    override fun onBindViewHolder(holder: ListHolder, position: Int) {
        val personalExtensionsListModel = personalExtensionsListModels[position]

        if (personalExtensionsListModel != null) {

            holder.nameTv.text =
                Utils.validateString(personalExtensionsListModel.tpFullName)

            holder.mainLayout.setOnClickListener {

                SharedPreferenceValues.savePD(personalExtensionsListModel.pdId)
                SharedPreferenceValues.saveReturnRid(
                    personalExtensionsListModel.rid
                )
                onFinished!!.onFinished("LIST_ITEM_ON_CLICK")
                // Only onBindViewHolder sets the colors, so rebinding every row is what clears the
                // highlight from the row that was selected before.
                this.notifyDataSetChanged()
            }

            // Both ids must match, ignoring case. With saved pd "A1" and rid "r2", a row with pdId
            // "a1" and rid "R2" is selected, but a row with pdId "a1" and rid "r3" is not.
            val isSelected =
                (Utils.validateString(personalExtensionsListModel.pdId)
                    .equals(SharedPreferenceValues.pd, ignoreCase = true)
                        && (Utils.validateString(
                    personalExtensionsListModel.rid
                )
                    .equals(
                        SharedPreferenceValues.returnRID,
                        ignoreCase = true
                    )))

            // Selected rows get white text on the select color, and other rows get select-colored
            // text on a transparent background. Both colors are set on every bind because holders
            // are reused for different rows.
            holder.nameTv.setTextColor(
                if (isSelected) ContextCompat.getColor(
                    mContext!!,
                    R.color.White
                ) else ContextCompat.getColor(mContext!!, R.color.select)
            )

            holder.mainLayout.setBackgroundColor(
                if (isSelected) ContextCompat.getColor(
                    mContext,
                    R.color.select
                ) else ContextCompat.getColor(mContext, R.color.transparent)
            )
        }
    }

    fun updateLists(personalExtensionsListModels: Vector<PersonalExtensionsListModel>) {
        // The vector is held by reference, not copied, so later changes the caller makes to it
        // show up on the next redraw.
        this.personalExtensionsListModels = personalExtensionsListModels
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return personalExtensionsListModels.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class ListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mainLayout: LinearLayout
        val nameTv: TextView
        private val ssnTv: TextView

        init {
            mainLayout = mView!!.findViewById(R.id.mainLayout)
            nameTv = mView!!.findViewById(R.id.nameTv)
            ssnTv = mView!!.findViewById(R.id.ssnTv)
        }
    }
}
