/*
 * Holds eighteen text values and three nested instances of its own class, each field both public
 * and wrapped in a get/set pair that reads or assigns it with no conversion or checks. A caller
 * builds a tree by setting ReturnNotification, ProductSKU or PaymentDetail to other instances,
 * then reads it back one level at a time. For example, outer.getPaymentDetail().getBalanceAmount()
 * throws NullPointerException when PaymentDetail was never set. No equals or hashCode is declared,
 * so two instances with identical values compare unequal.
 */
package com.pelmerex.expressextension4868.Coreimport;

/**
 * All fields start null; amounts like Price are text, so callers parse and null-check them.
 */
public class PaymentDetailsModel {
    /**
     * Because the fields are public, model.EM = x and model.setEM(x) write the same slot; neither
     * path trims or rejects input, so "", " " and null are all kept exactly as given.
     */
    public String EM;
    public String Price;
    public String DId;
    public String UId;
    public String AT;
    public String OS;
    public String RID;
    /**
     * SelectedSKUId and SKUId are two separate fields with nothing keeping them equal, and this
     * class never copies either one into or out of ProductSKU.
     */
    public String SelectedSKUId;
    public String SKUId;
    public String SKU_Name;
    /**
     * DiscountAmount and BalanceAmount are not derived from Price: after setPrice("20") and
     * setDiscountAmount("5"), getBalanceAmount() still returns whatever was stored before, which
     * is null on a new instance.
     */
    public String DiscountAmount;
    public String BalanceAmount;
    public String EmailAddress1;
    public String EmailAddress2;
    /**
     * Each alert price stands apart from its number, so FaxAlertPrice can be set while FaxNumber
     * is null, or the reverse.
     */
    public String FaxNumber;
    public String FaxAlertPrice;
    public String TextPhoneNumber;
    public String TextAlertPrice;
    /**
     * Nested instances of this same class, so one type serves as both wrapper and inner record.
     */
    public PaymentDetailsModel ReturnNotification;
    /**
     * Nothing stops an instance from nesting itself: after m.setProductSKU(m),
     * m.getProductSKU().getProductSKU() is m again, so a walk over nested fields has to track what
     * it has visited.
     */
    public PaymentDetailsModel ProductSKU;
    public PaymentDetailsModel PaymentDetail;

    public String getEM() {
        return EM;
    }

    public void setEM(String EM) {
        this.EM = EM;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String Price) {
        this.Price = Price;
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

    public String getRID() {
        return RID;
    }

    public void setRID(String RID) {
        this.RID = RID;
    }

    public String getSelectedSKUId() {
        return SelectedSKUId;
    }

    public void setSelectedSKUId(String SelectedSKUId) {
        this.SelectedSKUId = SelectedSKUId;
    }

    public String getSKUId() {
        return SKUId;
    }

    public void setSKUId(String SKUId) {
        this.SKUId = SKUId;
    }

    public String getSKU_Name() {
        return SKU_Name;
    }

    public void setSKU_Name(String SKU_Name) {
        this.SKU_Name = SKU_Name;
    }

    public String getDiscountAmount() {
        return DiscountAmount;
    }

    public void setDiscountAmount(String DiscountAmount) {
        this.DiscountAmount = DiscountAmount;
    }

    public String getBalanceAmount() {
        return BalanceAmount;
    }

    public void setBalanceAmount(String BalanceAmount) {
        this.BalanceAmount = BalanceAmount;
    }

    public String getEmailAddress1() {
        return EmailAddress1;
    }

    public void setEmailAddress1(String EmailAddress1) {
        this.EmailAddress1 = EmailAddress1;
    }

    public String getEmailAddress2() {
        return EmailAddress2;
    }

    public void setEmailAddress2(String EmailAddress2) {
        this.EmailAddress2 = EmailAddress2;
    }

    public String getFaxNumber() {
        return FaxNumber;
    }

    public void setFaxNumber(String FaxNumber) {
        this.FaxNumber = FaxNumber;
    }

    public String getFaxAlertPrice() {
        return FaxAlertPrice;
    }

    public void setFaxAlertPrice(String FaxAlertPrice) {
        this.FaxAlertPrice = FaxAlertPrice;
    }

    public String getTextPhoneNumber() {
        return TextPhoneNumber;
    }

    public void setTextPhoneNumber(String TextPhoneNumber) {
        this.TextPhoneNumber = TextPhoneNumber;
    }

    public String getTextAlertPrice() {
        return TextAlertPrice;
    }

    public void setTextAlertPrice(String TextAlertPrice) {
        this.TextAlertPrice = TextAlertPrice;
    }

    public PaymentDetailsModel getReturnNotification() {
        return ReturnNotification;
    }

    public void setReturnNotification(PaymentDetailsModel ReturnNotification) {
        this.ReturnNotification = ReturnNotification;
    }

    public PaymentDetailsModel getProductSKU() {
        return ProductSKU;
    }

    public void setProductSKU(PaymentDetailsModel ProductSKU) {
        this.ProductSKU = ProductSKU;
    }

    /**
     * Returns the stored reference rather than a copy, so setting a field on the returned object
     * changes what this model holds.
     */
    public PaymentDetailsModel getPaymentDetail() {
        return PaymentDetail;
    }

    public void setPaymentDetail(PaymentDetailsModel PaymentDetail) {
        this.PaymentDetail = PaymentDetail;
    }
}
