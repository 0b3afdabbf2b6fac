/*
 * Holds one state entry as five independent text fields, each with a plain get/set pair that
 * stores or returns it unchanged. SID and CID share their names with the id columns of
 * DatabaseHandler's State and Country tables.
 */
package com.pelmerex.expressextension4868.Coreimport;

/**
 * All five fields are nullable Strings left null until assigned.
 */
public class StateModel {
    public String SID;
    public String CID;
    public String SC;
    public String SN;
    /**
     * TZ is a plain string; nothing here links it to a TimeZoneModel.
     */
    public String TZ;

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

    public String getSC() {
        return SC;
    }

    public void setSC(String SC) {
        this.SC = SC;
    }

    public String getSN() {
        return SN;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    public String getTZ() {
        return TZ;
    }

    public void setTZ(String TZ) {
        this.TZ = TZ;
    }
}
