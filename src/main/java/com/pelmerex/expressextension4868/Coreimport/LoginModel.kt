package com.pelmerex.expressextension4868.Coreimport

class LoginModel {
    var UId: String? = null

    var UQId: String? = null

    var DId: String? = null

    var DN: String? = null

    var OS: String? = null

    var DOS: String? = null

    var MOD: String? = null

    var COM: String? = null

    var Ver: String? = null

    var APPTYPE: String? = null

    var ISBE: String? = null

    var EM: String? = null

    var PH: String? = null

    var UN: String? = null

    var CN: String? = null

    var MDN: String? = null

    var AT: String? = null

    var PWD: String? = null

    var ISHPRO: String? = null

    var UT: String? = null

    var GoogleId: String? = null

    var FacebookId: String? = null

    /**
     * Flags are strings, not booleans, so any text value can be stored.
     */
    var IsFacebookUser: String? = null

    var IsGoogleUser: String? = null

    /**
     * Same type as the enclosing class; a nested LoginModel starts null.
     */
    var UserLogin: LoginModel? = null

}
