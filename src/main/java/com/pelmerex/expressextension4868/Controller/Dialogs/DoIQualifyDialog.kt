package com.pelmerex.expressextension4868.Controller.Dialogs

import android.content.Context

import com.pelmerex.expressextension4868.R

/**
 * Who qualifies for Out of Country status.
 */
class DoIQualifyDialog(context: Context? = null) : CommonDialog(
    context,
    context?.getString(R.string.do_i_qualify_title),
    context?.getString(R.string.do_i_qualify_text)
)
