package com.pelmerex.expressextension4868.Controller.Dialogs

import android.content.Context

import com.pelmerex.expressextension4868.R

/**
 * The password rules that Utils.passwordLength, passwordLowercase, passwordUpperCase,
 * passwordNumber and passwordSpecialCharacters enforce.
 */
class PasswordCheckListDialog(mContext: Context? = null) : CommonDialog(
    mContext,
    mContext?.getString(R.string.password_checklist_title),
    mContext?.getString(R.string.password_rules)
)
