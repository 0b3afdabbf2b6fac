/*
 * Carries a profile as twenty-one public string fields plus one nested instance of the same class,
 * each with a getter and setter that only read or write the field. Nothing converts or checks
 * values: every value stays as the text it was given, and it is null until set. The nested
 * TaxPreparer lets one object wrap another, so code reading values must know which level it
 * filled; a setter on the outer object leaves the inner one untouched. No equals or hashCode is
 * overridden, so two instances compare equal only when they are the same object.
 */
package com.pelmerex.expressextension4868.Coreimport;

public class CPAProfileDetailsModel {
    public String TPREID;

    public String SID;

    public String CID;

    public String FN;

    public String LN;

    public String SN;

    public String PTIN;

    public String FIRN;

    public String EIN;

    public String ADD1;

    public String ADD2;

    public String CTY;

    public String ZIP;

    /**
     * EM, DId, OS, AT and UId recur under the same names in CreditCardModel, IRSPaymentDetailModel
     * and LoginModel; the classes share no base type, so each copy is set separately.
     */
    public String EM;

    public String EA;

    public String DId;

    public String OS;

    public String AT;

    public String UId;

    /**
     * ISFORADD and ISSEM hold strings rather than booleans, so no fixed set of values is enforced
     * and "true" and "True" are stored as different values.
     */
    public String ISFORADD;

    public String ISSEM;

    /**
     * Same type as the enclosing class, so instances can nest; depth is bounded only by what gets
     * assigned.
     */
    public CPAProfileDetailsModel TaxPreparer;

    public String getTPREID() {
        return TPREID;
    }

    public void setTPREID(String TPREID) {
        this.TPREID = TPREID;
    }

    public String getSID() {
        return SID;
    }

    public void setSID(String SID) {
        this.SID = SID;
    }

    public String getCID() {
        return CID;
    }

    public void setCID(String CID) {
        this.CID = CID;
    }

    public String getFN() {
        return FN;
    }

    public void setFN(String FN) {
        this.FN = FN;
    }

    public String getLN() {
        return LN;
    }

    public void setLN(String LN) {
        this.LN = LN;
    }

    public String getSN() {
        return SN;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    public String getPTIN() {
        return PTIN;
    }

    public void setPTIN(String PTIN) {
        this.PTIN = PTIN;
    }

    public String getFIRN() {
        return FIRN;
    }

    public void setFIRN(String FIRN) {
        this.FIRN = FIRN;
    }

    public String getEIN() {
        return EIN;
    }

    public void setEIN(String EIN) {
        this.EIN = EIN;
    }

    public String getADD1() {
        return ADD1;
    }

    public void setADD1(String ADD1) {
        this.ADD1 = ADD1;
    }

    public String getADD2() {
        return ADD2;
    }

    public void setADD2(String ADD2) {
        this.ADD2 = ADD2;
    }

    public String getCTY() {
        return CTY;
    }

    public void setCTY(String CTY) {
        this.CTY = CTY;
    }

    public String getZIP() {
        return ZIP;
    }

    public void setZIP(String ZIP) {
        this.ZIP = ZIP;
    }

    public String getEM() {
        return EM;
    }

    public void setEM(String EM) {
        this.EM = EM;
    }

    public String getEA() {
        return EA;
    }

    public void setEA(String EA) {
        this.EA = EA;
    }

    public String getDId() {
        return DId;
    }

    public void setDId(String DId) {
        this.DId = DId;
    }

    public String getOS() {
        return OS;
    }

    public void setOS(String OS) {
        this.OS = OS;
    }

    public String getAT() {
        return AT;
    }

    public void setAT(String AT) {
        this.AT = AT;
    }

    public String getUId() {
        return UId;
    }

    public void setUId(String UId) {
        this.UId = UId;
    }

    public String getISFORADD() {
        return ISFORADD;
    }

    public void setISFORADD(String ISFORADD) {
        this.ISFORADD = ISFORADD;
    }

    public String getISSEM() {
        return ISSEM;
    }

    public void setISSEM(String ISSEM) {
        this.ISSEM = ISSEM;
    }

    public CPAProfileDetailsModel getTaxPreparer() {
        return TaxPreparer;
    }

    /**
     * Stores the given reference as is; nothing stops passing this object itself, in which case
     * code following TaxPreparer links never reaches null.
     */
    public void setTaxPreparer(CPAProfileDetailsModel TaxPreparer) {
        this.TaxPreparer = TaxPreparer;
    }
}
