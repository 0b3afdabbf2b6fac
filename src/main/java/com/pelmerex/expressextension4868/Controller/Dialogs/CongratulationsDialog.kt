package com.pelmerex.expressextension4868.Controller.Dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelmerex.expressextension4868.R
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues

/**
 * Shown once on entering the wizard after sign-up (ReturnBaseActivity shows it while popUp is
 * set, and it clears popUp as the other dialogs do).
 */
class CongratulationsDialog(mContext: Context? = null) : CommonDialog(
    mContext,
    mContext?.getString(R.string.congratulations_title),
    mContext?.getString(R.string.congratulations_text)
) {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        SharedPreferenceValues.savePopUp(false)
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
