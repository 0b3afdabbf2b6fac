/*
 * Holds user ids, contact text, text flags and device strings, plus one nested instance of its own
 * type in MobTaxUser. Each field is public and has a get/set pair that assigns or returns it
 * unchanged, so nothing here trims, validates or defaults a value. With no equals or hashCode,
 * instances compare by identity, and a fresh one has every field null through Java's implicit
 * constructor.
 */
package com.pelmerex.expressextension4868.Coreimport;

/**
 * Flag fields such as IsFacebookUser are Strings, so checks compare text and treat null as unset.
 */
public class SignUpModel {
    public String UId;
    /**
     * Each id is set separately from its matching flag, and nothing ties the two together, so
     * IsGoogleUser can hold "true" while GoogleId is still null, or the reverse.
     */
    public String FacebookId;
    public String GoogleId;
    public String IsFacebookUser;
    public String IsGoogleUser;
    public String HYFUsId;
    public String UQId;
    public String CN;
    public String PWD;
    public String EA;
    public String PH;
    public String MDN;
    /**
     * IsAlreadyExist, ISHPRO and APPTYPE are text too; "true".equals(IsAlreadyExist) is false for
     * null, "" and "TRUE" alike.
     */
    public String IsAlreadyExist;
    public String UT;
    public String AT;
    public String OS;
    public String MOD;
    /**
     * MOD, DId, DN, DOS and Ver are separate strings filled one by one, and none has a default.
     */
    public String DId;
    public String DN;
    public String DOS;
    public String Ver;
    public String COM;
    public String ISHPRO;
    public String APPTYPE;
    /**
     * Nests another SignUpModel, so one type is both wrapper and payload.
     */
    public SignUpModel MobTaxUser;

    public String getUId() {
        return UId;
    }

    public void setUId(String UId) {
        this.UId = UId;
    }

    public String getFacebookId() {
        return FacebookId;
    }

    public void setFacebookId(String FacebookId) {
        this.FacebookId = FacebookId;
    }

    public String getGoogleId() {
        return GoogleId;
    }

    public void setGoogleId(String GoogleId) {
        this.GoogleId = GoogleId;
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

    public String getHYFUsId() {
        return HYFUsId;
    }

    public void setHYFUsId(String HYFUsId) {
        this.HYFUsId = HYFUsId;
    }

    public String getUQId() {
        return UQId;
    }

    public void setUQId(String UQId) {
        this.UQId = UQId;
    }

    public String getCN() {
        return CN;
    }

    public void setCN(String CN) {
        this.CN = CN;
    }

    public String getPWD() {
        return PWD;
    }

    public void setPWD(String PWD) {
        this.PWD = PWD;
    }

    public String getEA() {
        return EA;
    }

    public void setEA(String EA) {
        this.EA = EA;
    }

    public String getPH() {
        return PH;
    }

    public void setPH(String PH) {
        this.PH = PH;
    }

    public String getMDN() {
        return MDN;
    }

    public void setMDN(String MDN) {
        this.MDN = MDN;
    }

    public String getIsAlreadyExist() {
        return IsAlreadyExist;
    }

    public void setIsAlreadyExist(String IsAlreadyExist) {
        this.IsAlreadyExist = IsAlreadyExist;
    }

    public String getUT() {
        return UT;
    }

    public void setUT(String UT) {
        this.UT = UT;
    }

    public String getAT() {
        return AT;
    }

    public void setAT(String AT) {
        this.AT = AT;
    }

    public String getOS() {
        return OS;
    }

    public void setOS(String OS) {
        this.OS = OS;
    }

    public String getMOD() {
        return MOD;
    }

    public void setMOD(String MOD) {
        this.MOD = MOD;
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

    public String getDOS() {
        return DOS;
    }

    public void setDOS(String DOS) {
        this.DOS = DOS;
    }

    public String getVer() {
        return Ver;
    }

    public void setVer(String Ver) {
        this.Ver = Ver;
    }

    public String getCOM() {
        return COM;
    }

    public void setCOM(String COM) {
        this.COM = COM;
    }

    public String getISHPRO() {
        return ISHPRO;
    }

    public void setISHPRO(String ISHPRO) {
        this.ISHPRO = ISHPRO;
    }

    public String getAPPTYPE() {
        return APPTYPE;
    }

    public void setAPPTYPE(String APPTYPE) {
        this.APPTYPE = APPTYPE;
    }

    /**
     * Returns the nested instance or null; outer.getMobTaxUser().getUId() throws
     * NullPointerException until setMobTaxUser has stored one.
     */
    public SignUpModel getMobTaxUser() {
        return MobTaxUser;
    }

    /**
     * Stores the given reference without copying it, so later changes to that object show here,
     * and passing this makes the instance nest itself.
     */
    public void setMobTaxUser(SignUpModel MobTaxUser) {
        this.MobTaxUser = MobTaxUser;
    }
}
