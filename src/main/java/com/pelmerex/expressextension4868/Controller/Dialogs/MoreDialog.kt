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
 * Information dialog with a "Learn more" button that opens url in a browser. url is kept in the
 * arguments with the title and text.
 */
class MoreDialog(
    context: Context? = null,
    title: String? = null,
    text: String? = null,
    url: String? = null
) : CommonDialog(context, title, text) {

    init { if (context != null) requireArguments().putString("url", url) }
    private val url get() = requireArguments().getString("url")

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
