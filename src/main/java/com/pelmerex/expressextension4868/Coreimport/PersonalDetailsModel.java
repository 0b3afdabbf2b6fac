/*
 * Holds fields named for address parts, two parallel SP and TP groups of name, SSN, phone and
 * suffix values, text flags and ids, plus one nested instance of its own type and an optional list
 * of them. Every field is public and has a get/set pair that reads or assigns it directly, so the
 * two access paths are interchangeable and neither checks its input. There is no constructor
 * beyond Java's implicit one and no equals or hashCode. Two instances with the same values
 * therefore compare unequal, and MRREs.contains(x) matches only the very same object.
 */
package com.pelmerex.expressextension4868.Coreimport;

import java.util.Vector;

/**
 * Every property is a nullable String defaulting to null, including flags such as
 * IsForeignAddress, so callers compare text and must handle an unset value.
 */
public class PersonalDetailsModel {
    public String FNAME;
    public String FID;
    public String RID;
    public String OS;
    public String EM;
    public String MOD;
    public String DId;
    public String DOS;
    public String UId;
    public String PDId;
    public String UDTS;
    public String UQId;
    /**
     * Zip, City, Address1, Address2, CountryId, StateId and IsForeignAddress share their names
     * with columns of DatabaseHandler's UserValues table. That table also has a Province column,
     * which has no counterpart in this class, and nothing here reads or writes the table.
     */
    public String Zip;
    public String City;
    public String Address1;
    public String Address2;
    /**
     * State and StateId are independent: setting one leaves the other untouched, so code that
     * reads one cannot assume the other matches it.
     */
    public String State;
    public String CountryId;
    public String TimeZone;
    /**
     * The SP and TP groups are filled field by field, with no link between them. One group can
     * therefore be partly set, for example SPFirstName without SPLastName, while the other stays
     * entirely null.
     */
    public String SPFirstName;
    public String SPLastName;
    public String SPMiddleInitial;
    public String SPSSN;
    public String TPFirstName;
    public String TPLastName;
    public String TPMiddleInitial;
    public String TPSSN;
    public String SPDayTimePhone;
    public String SPSuffix;
    public String TPDayTimePhone;
    public String TPSuffix;
    /**
     * Because these flags are text, a check such as "true".equals(IsForeignAddress) treats null,
     * "" and "True" alike as not true, while equalsIgnoreCase would accept "True". The outcome
     * depends on the exact string a producer stored.
     */
    public String IsForeignAddress;
    public String IsNoIncomeTaxWithHolding;
    public String IsOutOfCountry;
    public String PersonalInfoType;
    public String ISBE;
    /**
     * ISBE and ISPAID are text like the other flags, and nothing in this class ties ISPAID to any
     * amount or id.
     */
    public String ISPAID;
    public String FSID;
    public String AT;
    public String StateId;
    public String EC;
    public String RN;
    public String LGT;
    /**
     * Holds another instance of this same class, so one type describes both the wrapper and the
     * inner record.
     */
    public PersonalDetailsModel PersonalDetail;
    /**
     * Stays null until assigned, so check for null before iterating.
     */
    public Vector<PersonalDetailsModel> MRREs;
    public String EODId;
    public String BId;

    public String getFNAME() {
        return FNAME;
    }

    public void setFNAME(String FNAME) {
        this.FNAME = FNAME;
    }

    public String getFID() {
        return FID;
    }

    public void setFID(String FID) {
        this.FID = FID;
    }

    public String getRID() {
        return RID;
    }

    public void setRID(String RID) {
        this.RID = RID;
    }

    public String getOS() {
        return OS;
    }

    public void setOS(String OS) {
        this.OS = OS;
    }

    public String getEM() {
        return EM;
    }

    public void setEM(String EM) {
        this.EM = EM;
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

    public String getDOS() {
        return DOS;
    }

    public void setDOS(String DOS) {
        this.DOS = DOS;
    }

    public String getUId() {
        return UId;
    }

    public void setUId(String UId) {
        this.UId = UId;
    }

    public String getPDId() {
        return PDId;
    }

    public void setPDId(String PDId) {
        this.PDId = PDId;
    }

    public String getUDTS() {
        return UDTS;
    }

    public void setUDTS(String UDTS) {
        this.UDTS = UDTS;
    }

    public String getUQId() {
        return UQId;
    }

    public void setUQId(String UQId) {
        this.UQId = UQId;
    }

    public String getZip() {
        return Zip;
    }

    public void setZip(String Zip) {
        this.Zip = Zip;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public String getAddress1() {
        return Address1;
    }

    public void setAddress1(String Address1) {
        this.Address1 = Address1;
    }

    public String getAddress2() {
        return Address2;
    }

    public void setAddress2(String Address2) {
        this.Address2 = Address2;
    }

    public String getState() {
        return State;
    }

    public void setState(String State) {
        this.State = State;
    }

    public String getCountryId() {
        return CountryId;
    }

    public void setCountryId(String CountryId) {
        this.CountryId = CountryId;
    }

    public String getTimeZone() {
        return TimeZone;
    }

    public void setTimeZone(String TimeZone) {
        this.TimeZone = TimeZone;
    }

    public String getSPFirstName() {
        return SPFirstName;
    }

    public void setSPFirstName(String SPFirstName) {
        this.SPFirstName = SPFirstName;
    }

    public String getSPLastName() {
        return SPLastName;
    }

    public void setSPLastName(String SPLastName) {
        this.SPLastName = SPLastName;
    }

    public String getSPMiddleInitial() {
        return SPMiddleInitial;
    }

    public void setSPMiddleInitial(String SPMiddleInitial) {
        this.SPMiddleInitial = SPMiddleInitial;
    }

    public String getSPSSN() {
        return SPSSN;
    }

    public void setSPSSN(String SPSSN) {
        this.SPSSN = SPSSN;
    }

    public String getTPFirstName() {
        return TPFirstName;
    }

    public void setTPFirstName(String TPFirstName) {
        this.TPFirstName = TPFirstName;
    }

    public String getTPLastName() {
        return TPLastName;
    }

    public void setTPLastName(String TPLastName) {
        this.TPLastName = TPLastName;
    }

    public String getTPMiddleInitial() {
        return TPMiddleInitial;
    }

    public void setTPMiddleInitial(String TPMiddleInitial) {
        this.TPMiddleInitial = TPMiddleInitial;
    }

    public String getTPSSN() {
        return TPSSN;
    }

    public void setTPSSN(String TPSSN) {
        this.TPSSN = TPSSN;
    }

    public String getSPDayTimePhone() {
        return SPDayTimePhone;
    }

    public void setSPDayTimePhone(String SPDayTimePhone) {
        this.SPDayTimePhone = SPDayTimePhone;
    }

    public String getSPSuffix() {
        return SPSuffix;
    }

    public void setSPSuffix(String SPSuffix) {
        this.SPSuffix = SPSuffix;
    }

    public String getTPDayTimePhone() {
        return TPDayTimePhone;
    }

    public void setTPDayTimePhone(String TPDayTimePhone) {
        this.TPDayTimePhone = TPDayTimePhone;
    }

    public String getTPSuffix() {
        return TPSuffix;
    }

    public void setTPSuffix(String TPSuffix) {
        this.TPSuffix = TPSuffix;
    }

    public String getIsForeignAddress() {
        return IsForeignAddress;
    }

    public void setIsForeignAddress(String IsForeignAddress) {
        this.IsForeignAddress = IsForeignAddress;
    }

    public String getIsNoIncomeTaxWithHolding() {
        return IsNoIncomeTaxWithHolding;
    }

    public void setIsNoIncomeTaxWithHolding(String IsNoIncomeTaxWithHolding) {
        this.IsNoIncomeTaxWithHolding = IsNoIncomeTaxWithHolding;
    }

    public String getIsOutOfCountry() {
        return IsOutOfCountry;
    }

    public void setIsOutOfCountry(String IsOutOfCountry) {
        this.IsOutOfCountry = IsOutOfCountry;
    }

    public String getPersonalInfoType() {
        return PersonalInfoType;
    }

    public void setPersonalInfoType(String PersonalInfoType) {
        this.PersonalInfoType = PersonalInfoType;
    }

    public String getISBE() {
        return ISBE;
    }

    public void setISBE(String ISBE) {
        this.ISBE = ISBE;
    }

    public String getISPAID() {
        return ISPAID;
    }

    public void setISPAID(String ISPAID) {
        this.ISPAID = ISPAID;
    }

    public String getFSID() {
        return FSID;
    }

    public void setFSID(String FSID) {
        this.FSID = FSID;
    }

    public String getAT() {
        return AT;
    }

    public void setAT(String AT) {
        this.AT = AT;
    }

    public String getStateId() {
        return StateId;
    }

    public void setStateId(String StateId) {
        this.StateId = StateId;
    }

    public String getEC() {
        return EC;
    }

    public void setEC(String EC) {
        this.EC = EC;
    }

    public String getRN() {
        return RN;
    }

    public void setRN(String RN) {
        this.RN = RN;
    }

    public String getLGT() {
        return LGT;
    }

    public void setLGT(String LGT) {
        this.LGT = LGT;
    }

    /**
     * Returns the nested instance itself, or null. A chain such as m.getPersonalDetail().getCity()
     * fails with NullPointerException until setPersonalDetail has stored one.
     */
    public PersonalDetailsModel getPersonalDetail() {
        return PersonalDetail;
    }

    /**
     * Any instance may be stored, including this one; after m.setPersonalDetail(m),
     * getPersonalDetail() returns m itself and a recursive walk never ends.
     */
    public void setPersonalDetail(PersonalDetailsModel PersonalDetail) {
        this.PersonalDetail = PersonalDetail;
    }

    /**
     * Returns the live Vector, not a copy, so add or remove calls on the result change this model.
     * Vector synchronizes each single call, but a loop over it is not atomic against another
     * thread's changes.
     */
    public Vector<PersonalDetailsModel> getMRREs() {
        return MRREs;
    }

    /**
     * Stores the caller's Vector itself, so the same list can end up shared by two models, and
     * passing null puts MRREs back to its unset state.
     */
    public void setMRREs(Vector<PersonalDetailsModel> MRREs) {
        this.MRREs = MRREs;
    }

    public String getEODId() {
        return EODId;
    }

    public void setEODId(String EODId) {
        this.EODId = EODId;
    }

    public String getBId() {
        return BId;
    }

    public void setBId(String BId) {
        this.BId = BId;
    }
}
