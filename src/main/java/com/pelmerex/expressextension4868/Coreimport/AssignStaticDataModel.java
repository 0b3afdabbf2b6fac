/*
 * Groups the StateModel, TimeZoneModel and CountryModel lists with one AddressModel, each
 * reachable as a public field or through an accessor pair. Getters return the stored Vector
 * itself, so adding to or clearing a returned list changes this model; setters swap the reference
 * without copying.
 */
package com.pelmerex.expressextension4868.Coreimport;

import java.util.Vector;

public class AssignStaticDataModel {
    /**
     * java.util.Vector synchronizes each call; lists stay null until assigned.
     */
    public Vector<StateModel> StateList;
    public Vector<TimeZoneModel> TimeZonesList;
    public Vector<CountryModel> CountryList;
    /**
     * Holds a reference, so an AddressModel shared with another holder shows edits made through
     * either one.
     */
    public AddressModel Address;

    public Vector<StateModel> getStateList() {
        return StateList;
    }

    public void setStateList(Vector<StateModel> StateList) {
        this.StateList = StateList;
    }

    public Vector<TimeZoneModel> getTimeZonesList() {
        return TimeZonesList;
    }

    public void setTimeZonesList(Vector<TimeZoneModel> TimeZonesList) {
        this.TimeZonesList = TimeZonesList;
    }

    public Vector<CountryModel> getCountryList() {
        return CountryList;
    }

    public void setCountryList(Vector<CountryModel> CountryList) {
        this.CountryList = CountryList;
    }

    public AddressModel getAddress() {
        return Address;
    }

    public void setAddress(AddressModel Address) {
        this.Address = Address;
    }
}
