/*
 * Holds time zone choices as two text lists, single text values and ids, and one nested instance
 * of the same class in Business. Every field is public and has a get/set pair that assigns or
 * returns it directly.
 */
package com.pelmerex.expressextension4868.Coreimport;

import java.util.Vector;

public class TimeZoneModel {
    /**
     * Timezonetext and Timezoneid are separate lists; nothing here keeps their lengths or order
     * matched.
     */
    public Vector<String> Timezonetext;
    public Vector<String> Timezoneid;
    public String TZTxt;
    /**
     * TZVal and TZValNull are separate fields, so setting one leaves the other as it was, and a
     * null TZValNull says nothing about TZVal.
     */
    public String TZVal;
    public String TZValNull;
    public String TZId;
    public String SID;
    public String CId;
    public TimeZoneModel Business;

    /**
     * Returns the live Vector or null. Reading Timezonetext.get(3) together with Timezoneid.get(3)
     * throws ArrayIndexOutOfBoundsException when either list has fewer than four entries.
     */
    public Vector<String> getTimezonetext() {
        return Timezonetext;
    }

    public void setTimezonetext(Vector<String> Timezonetext) {
        this.Timezonetext = Timezonetext;
    }

    public Vector<String> getTimezoneid() {
        return Timezoneid;
    }

    public void setTimezoneid(Vector<String> Timezoneid) {
        this.Timezoneid = Timezoneid;
    }

    public String getTZTxt() {
        return TZTxt;
    }

    public void setTZTxt(String TZTxt) {
        this.TZTxt = TZTxt;
    }

    public String getTZVal() {
        return TZVal;
    }

    public void setTZVal(String TZVal) {
        this.TZVal = TZVal;
    }

    public String getTZValNull() {
        return TZValNull;
    }

    public void setTZValNull(String TZValNull) {
        this.TZValNull = TZValNull;
    }

    public String getTZId() {
        return TZId;
    }

    public void setTZId(String TZId) {
        this.TZId = TZId;
    }

    public String getSID() {
        return SID;
    }

    public void setSID(String SID) {
        this.SID = SID;
    }

    public String getCId() {
        return CId;
    }

    public void setCId(String CId) {
        this.CId = CId;
    }

    public TimeZoneModel getBusiness() {
        return Business;
    }

    public void setBusiness(TimeZoneModel Business) {
        this.Business = Business;
    }
}
