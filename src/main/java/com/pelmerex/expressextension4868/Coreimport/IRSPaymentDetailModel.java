/*
 * Holds thirty-seven public string fields plus a nested IRSPaymentDetailModel, each with a getter
 * and setter that only read or write its field. Because every field is public, a value written
 * directly and one written through its setter land in the same place, and the getter returns it
 * untouched. Paired fields whose names start with TP and SP, such as TPSignaturePIN and
 * SPSignaturePIN, are wholly independent, so filling one leaves its partner null. The nested
 * IRSPayment lets an outer object wrap an inner one whose fields are stored apart from the
 * outer's.
 */
package com.pelmerex.expressextension4868.Coreimport;

public class IRSPaymentDetailModel {
    /**
     * Amounts and dates are held as strings; nothing here converts or range-checks them.
     */
    public String PBALDUE;

    public String PBALOPTION;

    public String PPAYMENTTOIRS;

    public String PTAXLIABILITY;

    public String PTOTPAYMENTS;

    /**
     * IsEROPin and IsEFWConsent are strings too, so any text is kept and no value set is enforced;
     * "true", "True" and "1" all stay distinct.
     */
    public String IsEROPin;

    public String IsEFWConsent;

    /**
     * Fields with a PY segment, here and in SPPYAGI, SPPYElectronicFilingPIN and
     * TPPYElectronicFilingPIN, sit beside same-named fields without it; the two are separate
     * storage, so setting TPElectronicFilingPIN does not fill TPPYElectronicFilingPIN.
     */
    public String TPPYAGI;
    /**
     * PIN fields are text, so "0042" keeps four characters and its leading zeros; parsing it as a
     * number would give 42 and lose the length.
     */
    public String TPSignaturePIN;
    public String SPSignaturePIN;
    public String EFWPin;
    /**
     * TY is text, and nothing here ties it to the date fields below.
     */
    public String TY;
    public String RID;

    /**
     * A single string, unlike the split AddressModel, so no part of the address is kept
     * separately.
     */
    public String PayCheckMoneyOrderAddress;
    public String AccountNumber;
    public String SPElectronicFilingPIN;
    public String TPElectronicFilingPIN;
    /**
     * Text comparison applies here: "100.50".equals("100.5") is false even though both give the
     * same sum, so checking Amount for equality needs parsing first.
     */
    public String Amount;
    /**
     * Stored as text, and nothing restricts it to a fixed set of values.
     */
    public String AccountTypeID;
    public String SPPYAGI;
    public String SPPYElectronicFilingPIN;
    public String TPPYElectronicFilingPIN;
    public String TaxPayerDOBStr;

    public String PaymentDateStr;
    public String IRSPaymentOptionId;
    /**
     * RTN, like AccountNumber, is text, so a value such as "012345678" keeps its leading zero and
     * all nine characters; converting it to a number would leave eight digits.
     */
    public String RTN;
    /**
     * Kept exactly as given, so dashes, spaces or brackets stay in the value and two spellings of
     * one number compare unequal.
     */
    public String TaxpayerDayTimePhone;
    /**
     * TaxPayerDOBStr and SpouseDOBStr share no setter, so a spouse value can be set while the
     * taxpayer value is null.
     */
    public String SpouseDOBStr;
    /**
     * The signature date strings follow the same TP/SP split as the signature PINs, and each one
     * is set and read on its own.
     */
    public String TPSignatureDateStr;
    public String SPSignatureDateStr;

    public String AT;

    public String UId;

    /**
     * DId and DID, like UId and UID, are separate properties because Kotlin names are
     * case-sensitive; setting one leaves the other null.
     */
    public String DId;

    public String DID;

    public String UID;

    public String EM;

    public String OS;

    /**
     * Nested instance of the same type, null until assigned.
     */
    public IRSPaymentDetailModel IRSPayment;

    public String getPBALDUE() {
        return PBALDUE;
    }

    public void setPBALDUE(String PBALDUE) {
        this.PBALDUE = PBALDUE;
    }

    public String getPBALOPTION() {
        return PBALOPTION;
    }

    public void setPBALOPTION(String PBALOPTION) {
        this.PBALOPTION = PBALOPTION;
    }

    public String getPPAYMENTTOIRS() {
        return PPAYMENTTOIRS;
    }

    public void setPPAYMENTTOIRS(String PPAYMENTTOIRS) {
        this.PPAYMENTTOIRS = PPAYMENTTOIRS;
    }

    public String getPTAXLIABILITY() {
        return PTAXLIABILITY;
    }

    public void setPTAXLIABILITY(String PTAXLIABILITY) {
        this.PTAXLIABILITY = PTAXLIABILITY;
    }

    public String getPTOTPAYMENTS() {
        return PTOTPAYMENTS;
    }

    public void setPTOTPAYMENTS(String PTOTPAYMENTS) {
        this.PTOTPAYMENTS = PTOTPAYMENTS;
    }

    public String getIsEROPin() {
        return IsEROPin;
    }

    public void setIsEROPin(String IsEROPin) {
        this.IsEROPin = IsEROPin;
    }

    public String getIsEFWConsent() {
        return IsEFWConsent;
    }

    public void setIsEFWConsent(String IsEFWConsent) {
        this.IsEFWConsent = IsEFWConsent;
    }

    public String getTPPYAGI() {
        return TPPYAGI;
    }

    public void setTPPYAGI(String TPPYAGI) {
        this.TPPYAGI = TPPYAGI;
    }

    public String getTPSignaturePIN() {
        return TPSignaturePIN;
    }

    public void setTPSignaturePIN(String TPSignaturePIN) {
        this.TPSignaturePIN = TPSignaturePIN;
    }

    public String getSPSignaturePIN() {
        return SPSignaturePIN;
    }

    public void setSPSignaturePIN(String SPSignaturePIN) {
        this.SPSignaturePIN = SPSignaturePIN;
    }

    public String getEFWPin() {
        return EFWPin;
    }

    public void setEFWPin(String EFWPin) {
        this.EFWPin = EFWPin;
    }

    public String getTY() {
        return TY;
    }

    public void setTY(String TY) {
        this.TY = TY;
    }

    public String getRID() {
        return RID;
    }

    public void setRID(String RID) {
        this.RID = RID;
    }

    public String getPayCheckMoneyOrderAddress() {
        return PayCheckMoneyOrderAddress;
    }

    public void setPayCheckMoneyOrderAddress(String PayCheckMoneyOrderAddress) {
        this.PayCheckMoneyOrderAddress = PayCheckMoneyOrderAddress;
    }

    public String getAccountNumber() {
        return AccountNumber;
    }

    public void setAccountNumber(String AccountNumber) {
        this.AccountNumber = AccountNumber;
    }

    public String getSPElectronicFilingPIN() {
        return SPElectronicFilingPIN;
    }

    public void setSPElectronicFilingPIN(String SPElectronicFilingPIN) {
        this.SPElectronicFilingPIN = SPElectronicFilingPIN;
    }

    public String getTPElectronicFilingPIN() {
        return TPElectronicFilingPIN;
    }

    public void setTPElectronicFilingPIN(String TPElectronicFilingPIN) {
        this.TPElectronicFilingPIN = TPElectronicFilingPIN;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String Amount) {
        this.Amount = Amount;
    }

    public String getAccountTypeID() {
        return AccountTypeID;
    }

    public void setAccountTypeID(String AccountTypeID) {
        this.AccountTypeID = AccountTypeID;
    }

    public String getSPPYAGI() {
        return SPPYAGI;
    }

    public void setSPPYAGI(String SPPYAGI) {
        this.SPPYAGI = SPPYAGI;
    }

    public String getSPPYElectronicFilingPIN() {
        return SPPYElectronicFilingPIN;
    }

    public void setSPPYElectronicFilingPIN(String SPPYElectronicFilingPIN) {
        this.SPPYElectronicFilingPIN = SPPYElectronicFilingPIN;
    }

    public String getTPPYElectronicFilingPIN() {
        return TPPYElectronicFilingPIN;
    }

    public void setTPPYElectronicFilingPIN(String TPPYElectronicFilingPIN) {
        this.TPPYElectronicFilingPIN = TPPYElectronicFilingPIN;
    }

    public String getTaxPayerDOBStr() {
        return TaxPayerDOBStr;
    }

    public void setTaxPayerDOBStr(String TaxPayerDOBStr) {
        this.TaxPayerDOBStr = TaxPayerDOBStr;
    }

    public String getPaymentDateStr() {
        return PaymentDateStr;
    }

    public void setPaymentDateStr(String PaymentDateStr) {
        this.PaymentDateStr = PaymentDateStr;
    }

    public String getIRSPaymentOptionId() {
        return IRSPaymentOptionId;
    }

    public void setIRSPaymentOptionId(String IRSPaymentOptionId) {
        this.IRSPaymentOptionId = IRSPaymentOptionId;
    }

    public String getRTN() {
        return RTN;
    }

    public void setRTN(String RTN) {
        this.RTN = RTN;
    }

    public String getTaxpayerDayTimePhone() {
        return TaxpayerDayTimePhone;
    }

    public void setTaxpayerDayTimePhone(String TaxpayerDayTimePhone) {
        this.TaxpayerDayTimePhone = TaxpayerDayTimePhone;
    }

    public String getSpouseDOBStr() {
        return SpouseDOBStr;
    }

    public void setSpouseDOBStr(String SpouseDOBStr) {
        this.SpouseDOBStr = SpouseDOBStr;
    }

    public String getTPSignatureDateStr() {
        return TPSignatureDateStr;
    }

    public void setTPSignatureDateStr(String TPSignatureDateStr) {
        this.TPSignatureDateStr = TPSignatureDateStr;
    }

    public String getSPSignatureDateStr() {
        return SPSignatureDateStr;
    }

    public void setSPSignatureDateStr(String SPSignatureDateStr) {
        this.SPSignatureDateStr = SPSignatureDateStr;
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

    public String getDId() {
        return DId;
    }

    public void setDId(String DId) {
        this.DId = DId;
    }

    /**
     * Reads DID only, so a value stored through setDId is not visible here.
     */
    public String getDID() {
        return DID;
    }

    public void setDID(String DID) {
        this.DID = DID;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getEM() {
        return EM;
    }

    public void setEM(String EM) {
        this.EM = EM;
    }

    public String getOS() {
        return OS;
    }

    public void setOS(String OS) {
        this.OS = OS;
    }

    public IRSPaymentDetailModel getIRSPayment() {
        return IRSPayment;
    }

    /**
     * Keeps the given reference, so later edits to that object show through getIRSPayment; passing
     * this object itself is not prevented.
     */
    public void setIRSPayment(IRSPaymentDetailModel IRSPayment) {
        this.IRSPayment = IRSPayment;
    }
}
