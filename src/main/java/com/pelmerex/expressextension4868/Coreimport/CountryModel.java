/*
 * Holds a country record as the three strings CID, CN and CC, reachable as public fields or
 * through matching getters and setters that store values unchecked.
 */
package com.pelmerex.expressextension4868.Coreimport;

/**
 * All three fields are nullable strings and start null.
 */
public class CountryModel {
    public String CID;

    public String CN;

    public String CC;

    public String getCID() {
        return CID;
    }

    public void setCID(String CID) {
        this.CID = CID;
    }

    public String getCN() {
        return CN;
    }

    public void setCN(String CN) {
        this.CN = CN;
    }

    public String getCC() {
        return CC;
    }

    public void setCC(String CC) {
        this.CC = CC;
    }
}
