/*
 * Holds card and billing details as twenty-two public strings plus one nested CreditCardModel,
 * each with a getter and setter that only read or write the field. No value is checked or trimmed
 * here: because they are strings, CardNumber, SecurityCode and the expiry fields keep exactly the
 * text they were given, so an ExpiryMonth of "03" stays "03" where an int would give 3. The nested
 * MobCreditCard lets one object wrap a second one, and the two levels hold separate copies of
 * every field. The fields are public, so any code can change them without going through a setter.
 */
package com.pelmerex.expressextension4868.Coreimport;

public class CreditCardModel {
    public String PDId;

    public String RID;

    public String CardType;

    public String CardHolderFirstName;

    public String CardNumber;

    /**
     * Expiry month and year are strings, so no range check happens in this class.
     */
    public String ExpiryMonth;

    /**
     * ExpiryYear is independent of ExpiryMonth; a four-digit year and a two-digit year are both
     * stored as given, and nothing normalises one to the other.
     */
    public String ExpiryYear;

    /**
     * CountryId and StateId sit beside the text fields State and IsForeignAddress, and nothing
     * here keeps an id consistent with the text next to it.
     */
    public String CountryId;

    public String StateId;

    public String Address1;

    public String Address2;

    public String City;

    public String State;

    public String Zip;

    public String SecurityCode;

    public String IsForeignAddress;

    /**
     * EM through UId mirror fields of the same names in LoginModel, but no shared type links the
     * two classes, so values must be copied across field by field.
     */
    public String EM;

    public String AT;

    public String OS;

    public String DId;

    public String UId;

    /**
     * A plain string with no format check, so any text is kept exactly as given.
     */
    public String IPADDRESS;

    /**
     * Holds another CreditCardModel; nesting depth follows only assignments.
     */
    public CreditCardModel MobCreditCard;

    public String getPDId() {
        return PDId;
    }

    public void setPDId(String PDId) {
        this.PDId = PDId;
    }

    public String getRID() {
        return RID;
    }

    public void setRID(String RID) {
        this.RID = RID;
    }

    public String getCardType() {
        return CardType;
    }

    public void setCardType(String CardType) {
        this.CardType = CardType;
    }

    public String getCardHolderFirstName() {
        return CardHolderFirstName;
    }

    public void setCardHolderFirstName(String CardHolderFirstName) {
        this.CardHolderFirstName = CardHolderFirstName;
    }

    public String getCardNumber() {
        return CardNumber;
    }

    public void setCardNumber(String CardNumber) {
        this.CardNumber = CardNumber;
    }

    public String getExpiryMonth() {
        return ExpiryMonth;
    }

    public void setExpiryMonth(String ExpiryMonth) {
        this.ExpiryMonth = ExpiryMonth;
    }

    public String getExpiryYear() {
        return ExpiryYear;
    }

    public void setExpiryYear(String ExpiryYear) {
        this.ExpiryYear = ExpiryYear;
    }

    public String getCountryId() {
        return CountryId;
    }

    public void setCountryId(String CountryId) {
        this.CountryId = CountryId;
    }

    public String getStateId() {
        return StateId;
    }

    public void setStateId(String StateId) {
        this.StateId = StateId;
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

    public String getSecurityCode() {
        return SecurityCode;
    }

    public void setSecurityCode(String SecurityCode) {
        this.SecurityCode = SecurityCode;
    }

    public String getIsForeignAddress() {
        return IsForeignAddress;
    }

    public void setIsForeignAddress(String IsForeignAddress) {
        this.IsForeignAddress = IsForeignAddress;
    }

    public String getEM() {
        return EM;
    }

    public void setEM(String EM) {
        this.EM = EM;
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

    public String getDId() {
        return DId;
    }

    public void setDId(String DId) {
        this.DId = DId;
    }

    public String getUId() {
        return UId;
    }

    public void setUId(String UId) {
        this.UId = UId;
    }

    public String getIPADDRESS() {
        return IPADDRESS;
    }

    public void setIPADDRESS(String IPADDRESS) {
        this.IPADDRESS = IPADDRESS;
    }

    public CreditCardModel getMobCreditCard() {
        return MobCreditCard;
    }

    /**
     * Stores the reference, not a copy, so later changes to the passed object show through
     * getMobCreditCard.
     */
    public void setMobCreditCard(CreditCardModel MobCreditCard) {
        this.MobCreditCard = MobCreditCard;
    }
}
