/*
 * Holds identifiers, device details, an error report, contact values and nested records, all as
 * text or as this same type. Every field is public with a plain get/set pair, so a caller fills
 * one instance with just the fields one request needs and leaves the rest null. The nested records
 * and the two lists form a tree of instances. Nothing bounds the tree's depth or stops cycles, and
 * with no equals override, lookups in the lists go by identity.
 */
package com.pelmerex.expressextension4868.Coreimport;

import java.util.Vector;

/**
 * Same nullable-String pattern; the self-typed fields below let one class stand for each nested
 * object.
 */
public class PersonalExtensionsListModel {
    public String AT;
    public String EM;
    public String OS;
    /**
     * UId, UserId, PDId and DId are independent fields; nothing copies one into another, so a
     * reader has to use the one the producer actually filled.
     */
    public String UId;
    public String RID;
    public String DId;
    public String EC;
    public String PDId;
    public String UserId;
    /**
     * DModel through DN are set one by one with no defaults, so a partly filled device block
     * leaves the rest null.
     */
    public String DModel;
    public String DOSVersion;
    public String DSDK;
    public String DMaunfacture;
    public String DN;
    public String EA;
    public String TFunctionality;
    /**
     * Methodname, Classname, Errormsg and Technicaldetails are free text with no length cap here.
     * ISFATAL is text as well, so whether an entry counts as fatal depends on the string it is
     * compared with.
     */
    public String Methodname;
    public String Classname;
    public String Errormsg;
    public String Technicaldetails;
    public String MES;
    /**
     * Both lists hold this same type and start null rather than empty.
     */
    public Vector<PersonalExtensionsListModel> PersonalDetailList;
    /**
     * MAEs and PersonalDetailList are separate Vectors. The same element, or this instance itself,
     * can sit in both, and removing it from one leaves it in the other.
     */
    public Vector<PersonalExtensionsListModel> MAEs;
    public PersonalExtensionsListModel PersonalDetail;
    public String ISFATAL;
    public String EmailAddress;
    public String Name;
    public String UN;
    public String Path;
    public String TPFullName;
    /**
     * SendForm, UserLogin, ErrorLog and Return each nest another instance of this class.
     */
    public PersonalExtensionsListModel SendForm;
    public PersonalExtensionsListModel UserLogin;
    public PersonalExtensionsListModel ErrorLog;
    /**
     * Return differs from the keyword return only by case, which Java treats as a distinct, legal
     * identifier.
     */
    public PersonalExtensionsListModel Return;
    public String SUB;
    public String SEA;

    public String getAT() {
        return AT;
    }

    public void setAT(String AT) {
        this.AT = AT;
    }

    public String getEM() {
        return EM;
    }

    public void setEM(String EM) {
        this.EM = EM;
    }

    public String getOS() {
        return OS;
    }

    public void setOS(String OS) {
        this.OS = OS;
    }

    public String getUId() {
        return UId;
    }

    public void setUId(String UId) {
        this.UId = UId;
    }

    public String getRID() {
        return RID;
    }

    public void setRID(String RID) {
        this.RID = RID;
    }

    public String getDId() {
        return DId;
    }

    public void setDId(String DId) {
        this.DId = DId;
    }

    public String getEC() {
        return EC;
    }

    public void setEC(String EC) {
        this.EC = EC;
    }

    public String getPDId() {
        return PDId;
    }

    public void setPDId(String PDId) {
        this.PDId = PDId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    public String getDModel() {
        return DModel;
    }

    public void setDModel(String DModel) {
        this.DModel = DModel;
    }

    public String getDOSVersion() {
        return DOSVersion;
    }

    public void setDOSVersion(String DOSVersion) {
        this.DOSVersion = DOSVersion;
    }

    public String getDSDK() {
        return DSDK;
    }

    public void setDSDK(String DSDK) {
        this.DSDK = DSDK;
    }

    public String getDMaunfacture() {
        return DMaunfacture;
    }

    public void setDMaunfacture(String DMaunfacture) {
        this.DMaunfacture = DMaunfacture;
    }

    public String getDN() {
        return DN;
    }

    public void setDN(String DN) {
        this.DN = DN;
    }

    public String getEA() {
        return EA;
    }

    public void setEA(String EA) {
        this.EA = EA;
    }

    public String getTFunctionality() {
        return TFunctionality;
    }

    public void setTFunctionality(String TFunctionality) {
        this.TFunctionality = TFunctionality;
    }

    public String getMethodname() {
        return Methodname;
    }

    public void setMethodname(String Methodname) {
        this.Methodname = Methodname;
    }

    public String getClassname() {
        return Classname;
    }

    public void setClassname(String Classname) {
        this.Classname = Classname;
    }

    public String getErrormsg() {
        return Errormsg;
    }

    public void setErrormsg(String Errormsg) {
        this.Errormsg = Errormsg;
    }

    public String getTechnicaldetails() {
        return Technicaldetails;
    }

    public void setTechnicaldetails(String Technicaldetails) {
        this.Technicaldetails = Technicaldetails;
    }

    public String getMES() {
        return MES;
    }

    public void setMES(String MES) {
        this.MES = MES;
    }

    /**
     * Returns the live Vector or null. Iterating getPersonalDetailList() before any setter call
     * throws NullPointerException, while an empty Vector simply yields no elements.
     */
    public Vector<PersonalExtensionsListModel> getPersonalDetailList() {
        return PersonalDetailList;
    }

    /**
     * Stores the caller's Vector itself, so later add or remove calls on that Vector show through
     * the getter, and one Vector can be shared by several models.
     */
    public void setPersonalDetailList(Vector<PersonalExtensionsListModel> PersonalDetailList) {
        this.PersonalDetailList = PersonalDetailList;
    }

    public Vector<PersonalExtensionsListModel> getMAEs() {
        return MAEs;
    }

    public void setMAEs(Vector<PersonalExtensionsListModel> MAEs) {
        this.MAEs = MAEs;
    }

    public PersonalExtensionsListModel getPersonalDetail() {
        return PersonalDetail;
    }

    public void setPersonalDetail(PersonalExtensionsListModel PersonalDetail) {
        this.PersonalDetail = PersonalDetail;
    }

    public String getISFATAL() {
        return ISFATAL;
    }

    public void setISFATAL(String ISFATAL) {
        this.ISFATAL = ISFATAL;
    }

    public String getEmailAddress() {
        return EmailAddress;
    }

    public void setEmailAddress(String EmailAddress) {
        this.EmailAddress = EmailAddress;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getUN() {
        return UN;
    }

    public void setUN(String UN) {
        this.UN = UN;
    }

    public String getPath() {
        return Path;
    }

    public void setPath(String Path) {
        this.Path = Path;
    }

    public String getTPFullName() {
        return TPFullName;
    }

    public void setTPFullName(String TPFullName) {
        this.TPFullName = TPFullName;
    }

    /**
     * Returns the nested record as stored; a chain such as m.getSendForm().getPath() throws
     * NullPointerException unless SendForm was set first.
     */
    public PersonalExtensionsListModel getSendForm() {
        return SendForm;
    }

    public void setSendForm(PersonalExtensionsListModel SendForm) {
        this.SendForm = SendForm;
    }

    public PersonalExtensionsListModel getUserLogin() {
        return UserLogin;
    }

    public void setUserLogin(PersonalExtensionsListModel UserLogin) {
        this.UserLogin = UserLogin;
    }

    public PersonalExtensionsListModel getErrorLog() {
        return ErrorLog;
    }

    public void setErrorLog(PersonalExtensionsListModel ErrorLog) {
        this.ErrorLog = ErrorLog;
    }

    public PersonalExtensionsListModel getReturn() {
        return Return;
    }

    public void setReturn(PersonalExtensionsListModel Return) {
        this.Return = Return;
    }

    public String getSUB() {
        return SUB;
    }

    public void setSUB(String SUB) {
        this.SUB = SUB;
    }

    public String getSEA() {
        return SEA;
    }

    public void setSEA(String SEA) {
        this.SEA = SEA;
    }
}
