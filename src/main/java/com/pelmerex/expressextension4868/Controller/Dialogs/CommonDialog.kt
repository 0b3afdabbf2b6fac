package com.pelmerex.expressextension4868.Controller.Dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.pelmerex.expressextension4868.R
import com.pelmerex.expressextension4868.Utils.SendException

/**
 * Information dialog: a title, a text and an OK button that dismisses it. Its window setup
 * matches SendEmailDialog. The dialogs with a fixed text are built on it. Title and text are kept
 * in the arguments, so that the dialog the system recreates through the no-argument constructor,
 * e.g. after a rotation, shows the same; mContext is then the activity the dialog is attached to.
 */
open class CommonDialog(context: Context? = null, title: String? = null, text: String? = null) : DialogFragment() {

    init { if (context != null) arguments = Bundle().apply { putString("title", title); putString("text", text) } }
    private val title get() = requireArguments().getString("title")
    private val text get() = requireArguments().getString("text")
    private val mContext: Context by lazy { context ?: requireContext() }
    private var mView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Detach a previously inflated view before inflating a new one
        if (mView != null) {
            val parent: ViewGroup = mView!!.parent as ViewGroup
            parent.removeView(mView)
        }
        try {
            mView = inflater.inflate(R.layout.dialog_common, container, false)
            mView!!.findViewById<TextView>(R.id.titleTv).text = title
            mView!!.findViewById<TextView>(R.id.textTv).text = text
            mView!!.findViewById<Button>(R.id.okBtn).setOnClickListener { dismiss() }
        } catch (e: InflateException) {
            SendException(mContext, e, "${javaClass.name}-50")
        }
        return mView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = LinearLayout(mContext)
        layout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        val dialog = Dialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return dialog
    }
}
