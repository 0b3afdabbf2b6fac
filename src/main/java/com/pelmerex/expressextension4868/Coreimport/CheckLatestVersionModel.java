/*
 * Holds four public string fields, AndriodE990AppVersion and three Form4868 date fields, each with
 * a getter and setter that pass values through unchanged, so any comparison or parsing falls to
 * the caller.
 */
package com.pelmerex.expressextension4868.Coreimport;

public class CheckLatestVersionModel {
    public String AndriodE990AppVersion;

    /**
     * Dates are kept as strings; nothing here parses or validates them.
     */
    public String Form4868DueDate;

    /**
     * Form4868DueDate, Form4868ExtDueDate and Form4868NUSDueDate are independent, and setting one
     * never fills or adjusts another.
     */
    public String Form4868ExtDueDate;

    public String Form4868NUSDueDate;

    public String getAndriodE990AppVersion() {
        return AndriodE990AppVersion;
    }

    public void setAndriodE990AppVersion(String AndriodE990AppVersion) {
        this.AndriodE990AppVersion = AndriodE990AppVersion;
    }

    public String getForm4868DueDate() {
        return Form4868DueDate;
    }

    public void setForm4868DueDate(String Form4868DueDate) {
        this.Form4868DueDate = Form4868DueDate;
    }

    public String getForm4868ExtDueDate() {
        return Form4868ExtDueDate;
    }

    public void setForm4868ExtDueDate(String Form4868ExtDueDate) {
        this.Form4868ExtDueDate = Form4868ExtDueDate;
    }

    public String getForm4868NUSDueDate() {
        return Form4868NUSDueDate;
    }

    public void setForm4868NUSDueDate(String Form4868NUSDueDate) {
        this.Form4868NUSDueDate = Form4868NUSDueDate;
    }
}
