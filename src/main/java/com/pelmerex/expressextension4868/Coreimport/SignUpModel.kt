package com.pelmerex.expressextension4868.Coreimport

/**
 * Flag fields such as IsFacebookUser are Strings, so checks compare text and treat null as unset.
 */
class SignUpModel {
    var UId: String? = null
    var FacebookId: String? = null
    var GoogleId: String? = null
    var IsFacebookUser: String? = null
    var IsGoogleUser: String? = null
    var HYFUsId: String? = null
    var UQId: String? = null
    var CN: String? = null
    var PWD: String? = null
    var EA: String? = null
    var PH: String? = null
    var MDN: String? = null
    var IsAlreadyExist: String? = null
    var UT: String? = null
    var AT: String? = null
    var OS: String? = null
    var MOD: String? = null
    var DId: String? = null
    var DN: String? = null
    var DOS: String? = null
    var Ver: String? = null
    var COM: String? = null
    var ISHPRO: String? = null
    var APPTYPE: String? = null
    /**
     * Nests another SignUpModel, so one type is both wrapper and payload.
     */
    var MobTaxUser: SignUpModel? = null
}
