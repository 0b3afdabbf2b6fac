package com.pelmerex.expressextension4868.Controller.Dialogs

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.pelmerex.expressextension4868.R

/**
 * Information dialog with a "Learn more" button that opens url in a browser.
 */
class MoreDialog(
    context: Context?,
    title: String,
    text: String,
    private val url: String
) : CommonDialog(context, title, text) {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val learnMore = view?.findViewById<Button>(R.id.learnMoreBtn)
        learnMore?.visibility = View.VISIBLE
        learnMore?.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            dismiss()
        }
        return view
    }
}
