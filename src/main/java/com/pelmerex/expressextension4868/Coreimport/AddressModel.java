/*
 * Holds one address as five public strings, and each can also be reached through a getter and
 * setter that read or write the same field without checks. Callers may use either route, and a
 * setter stores whatever it receives, null or empty included.
 */
package com.pelmerex.expressextension4868.Coreimport;

/**
 * Every field starts null; callers must handle any unset part.
 */
public class AddressModel {
    public String Address;

    public String City;

    public String State;

    public String Zip;

    public String Country;

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public String getState() {
        return State;
    }

    public void setState(String State) {
        this.State = State;
    }

    public String getZip() {
        return Zip;
    }

    public void setZip(String Zip) {
        this.Zip = Zip;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String Country) {
        this.Country = Country;
    }
}
