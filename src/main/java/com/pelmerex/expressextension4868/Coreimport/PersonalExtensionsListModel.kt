package com.pelmerex.expressextension4868.Coreimport

import java.util.Vector

/**
 * Same nullable-String pattern; the self-typed fields below let one class stand for each nested
 * object.
 */
class PersonalExtensionsListModel {
    var AT: String? = null
    var EM: String? = null
    var OS: String? = null
    var UId: String? = null
    var RID: String? = null
    var DId: String? = null
    var EC: String? = null
    var PDId: String? = null
    var UserId: String? = null
    var DModel: String? = null
    var DOSVersion: String? = null
    var DSDK: String? = null
    var DMaunfacture: String? = null
    var DN: String? = null
    var EA: String? = null
    var TFunctionality: String? = null
    var Methodname: String? = null
    var Classname: String? = null
    var Errormsg: String? = null
    var Technicaldetails: String? = null
    var MES: String? = null
    /**
     * Both lists hold this same type and start null rather than empty.
     */
    var PersonalDetailList: Vector<PersonalExtensionsListModel>? = null
    var MAEs: Vector<PersonalExtensionsListModel>?=null
    var PersonalDetail: PersonalExtensionsListModel? = null
    var ISFATAL:String?=null
    var EmailAddress:String?=null
    var Name: String? = null
    var UN: String? = null
    var Path: String? = null
    var TPFullName: String? = null
    /**
     * SendForm, UserLogin, ErrorLog and Return each nest another instance of this class.
     */
    var SendForm: PersonalExtensionsListModel? = null
    var UserLogin: PersonalExtensionsListModel? = null
    var ErrorLog: PersonalExtensionsListModel? = null
    var Return: PersonalExtensionsListModel? = null
    var SUB: String? = null
    var SEA: String? = null

}
