/*
 * Holds login data as twenty-four public string fields plus a nested LoginModel named UserLogin,
 * with a getter and setter per field that pass values through unchanged. GoogleId pairs with
 * IsGoogleUser and FacebookId with IsFacebookUser, and nothing ties the members of a pair
 * together, so a flag can be set while its id is null, or the other way round. The nested
 * UserLogin gives an outer object whose fields are stored apart from the inner one's.
 */
package com.pelmerex.expressextension4868.Coreimport;

public class LoginModel {
    /**
     * UId and UQId are distinct fields, and writing one never fills the other.
     */
    public String UId;

    public String UQId;

    public String DId;

    public String DN;

    public String OS;

    /**
     * DOS is stored apart from OS, so the two can disagree, and nothing here reconciles them.
     */
    public String DOS;

    public String MOD;

    public String COM;

    /**
     * Ver is text, so comparing two values as strings orders "10" before "9"; a numeric comparison
     * needs parsing first.
     */
    public String Ver;

    public String APPTYPE;

    /**
     * ISBE and ISHPRO take the same string form, so "true" and "TRUE" are stored as different
     * values.
     */
    public String ISBE;

    public String EM;

    public String PH;

    public String UN;

    /**
     * LoginModel holds no CountryModel, so this CN matches CountryModel.CN only by name.
     */
    public String CN;

    public String MDN;

    public String AT;

    public String PWD;

    public String ISHPRO;

    public String UT;

    public String GoogleId;

    public String FacebookId;

    /**
     * Flags are strings, not booleans, so any text value can be stored.
     */
    public String IsFacebookUser;

    public String IsGoogleUser;

    /**
     * Same type as the enclosing class; a nested LoginModel starts null.
     */
    public LoginModel UserLogin;

    public String getUId() {
        return UId;
    }

    /**
     * Assigning null clears the field; getUId then returns null and does not fall back to UQId.
     */
    public void setUId(String UId) {
        this.UId = UId;
    }

    public String getUQId() {
        return UQId;
    }

    public void setUQId(String UQId) {
        this.UQId = UQId;
    }

    public String getDId() {
        return DId;
    }

    public void setDId(String DId) {
        this.DId = DId;
    }

    public String getDN() {
        return DN;
    }

    public void setDN(String DN) {
        this.DN = DN;
    }

    public String getOS() {
        return OS;
    }

    public void setOS(String OS) {
        this.OS = OS;
    }

    public String getDOS() {
        return DOS;
    }

    public void setDOS(String DOS) {
        this.DOS = DOS;
    }

    public String getMOD() {
        return MOD;
    }

    public void setMOD(String MOD) {
        this.MOD = MOD;
    }

    public String getCOM() {
        return COM;
    }

    public void setCOM(String COM) {
        this.COM = COM;
    }

    public String getVer() {
        return Ver;
    }

    public void setVer(String Ver) {
        this.Ver = Ver;
    }

    public String getAPPTYPE() {
        return APPTYPE;
    }

    public void setAPPTYPE(String APPTYPE) {
        this.APPTYPE = APPTYPE;
    }

    public String getISBE() {
        return ISBE;
    }

    public void setISBE(String ISBE) {
        this.ISBE = ISBE;
    }

    public String getEM() {
        return EM;
    }

    public void setEM(String EM) {
        this.EM = EM;
    }

    public String getPH() {
        return PH;
    }

    public void setPH(String PH) {
        this.PH = PH;
    }

    public String getUN() {
        return UN;
    }

    public void setUN(String UN) {
        this.UN = UN;
    }

    public String getCN() {
        return CN;
    }

    public void setCN(String CN) {
        this.CN = CN;
    }

    public String getMDN() {
        return MDN;
    }

    public void setMDN(String MDN) {
        this.MDN = MDN;
    }

    public String getAT() {
        return AT;
    }

    public void setAT(String AT) {
        this.AT = AT;
    }

    public String getPWD() {
        return PWD;
    }

    public void setPWD(String PWD) {
        this.PWD = PWD;
    }

    public String getISHPRO() {
        return ISHPRO;
    }

    public void setISHPRO(String ISHPRO) {
        this.ISHPRO = ISHPRO;
    }

    public String getUT() {
        return UT;
    }

    public void setUT(String UT) {
        this.UT = UT;
    }

    public String getGoogleId() {
        return GoogleId;
    }

    public void setGoogleId(String GoogleId) {
        this.GoogleId = GoogleId;
    }

    public String getFacebookId() {
        return FacebookId;
    }

    public void setFacebookId(String FacebookId) {
        this.FacebookId = FacebookId;
    }

    public String getIsFacebookUser() {
        return IsFacebookUser;
    }

    public void setIsFacebookUser(String IsFacebookUser) {
        this.IsFacebookUser = IsFacebookUser;
    }

    public String getIsGoogleUser() {
        return IsGoogleUser;
    }

    public void setIsGoogleUser(String IsGoogleUser) {
        this.IsGoogleUser = IsGoogleUser;
    }

    public LoginModel getUserLogin() {
        return UserLogin;
    }

    /**
     * Stores the given reference and copies nothing, so later changes to the inner object show
     * through getUserLogin.
     */
    public void setUserLogin(LoginModel UserLogin) {
        this.UserLogin = UserLogin;
    }
}
