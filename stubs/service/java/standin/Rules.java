/*
 * Part of the stand-in for the app's web service, which can't be had here (see StandInService).
 * The rules it applies to a stored return: the audit (AuditForm4868, also checked before
 * transmitting), the card checks and the IRS acknowledgement of a transmitted return.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.YearMonth;

import static standin.Store.digits;
import static standin.Store.isTrue;
import static standin.Store.num;
import static standin.Store.str;
import static standin.Store.v;

final class Rules {

    /** Card type codes as the app sends them: "0" Visa, "1" Mastercard, "2" Discover, "3" Amex. */
    static final String[] CARD_NAMES = {"Visa", "Mastercard", "Discover", "American Express"};

    private Rules() {
    }

    /**
     * Errors (ISFATAL "true") block transmission; cautions (ISFATAL "false") only warn. A return
     * with every part complete and its balance paid gives no entry at all.
     */
    static JsonArray audit(Store store, Store.Ret r) {
        JsonArray out = new JsonArray();
        if (r.p("TPFirstName").trim().isEmpty() || r.p("TPLastName").trim().isEmpty()) {
            add(out, true, "F4868-001-01", "The taxpayer's first and last name are required.");
        }
        if (!ssnShape(r.p("TPSSN"))) add(out, true, "F4868-002-01", "The taxpayer's SSN must have 9 digits.");
        if (r.p("Address1").trim().isEmpty() || r.p("City").trim().isEmpty()) {
            add(out, true, "F4868-003-01", "The address and city are required.");
        }
        if (isTrue(r.p("IsForeignAddress"))) {
            if (Store.US.equals(r.p("CountryId")) || store.countryName(r.p("CountryId")) == null) {
                add(out, true, "F4868-004-02", "Select the country of the foreign address.");
            }
            if (r.p("State").trim().isEmpty() || r.p("Zip").trim().isEmpty()) {
                add(out, true, "F4868-004-03", "The province and postal code of the foreign address are required.");
            }
        } else {
            if (store.stateCode(r.p("StateId")) == null) add(out, true, "F4868-004-01", "Select the state.");
            int zip = digits(r.p("Zip")).length();
            if (zip != 5 && zip != 9) add(out, true, "F4868-004-04", "The ZIP code must have 5 or 9 digits.");
        }
        boolean joint = "2".equals(r.p("PersonalInfoType"));
        if (joint) {
            if (r.p("SPFirstName").trim().isEmpty() || r.p("SPLastName").trim().isEmpty()) {
                add(out, true, "F4868-005-01", "The spouse's first and last name are required.");
            }
            if (!ssnShape(r.p("SPSSN"))) {
                add(out, true, "F4868-005-02", "The spouse's SSN must have 9 digits.");
            } else if (digits(r.p("SPSSN")).equals(digits(r.p("TPSSN")))) {
                add(out, true, "F4868-005-03", "The spouse's SSN must differ from the taxpayer's SSN.");
            }
        }
        String option = v(r.payment, "PBALOPTION");
        if (!"0".equals(option) && !"1".equals(option)) {
            add(out, true, "F4868-006-01", "Complete the IRS payment step.");
        } else if ("1".equals(option)) {
            double balance = Store.zeroIfNaN(num(v(r.payment, "PBALDUE")));
            double toIrs = Store.zeroIfNaN(num(v(r.payment, "PPAYMENTTOIRS")));
            if (toIrs > 0 && "1".equals(v(r.payment, "IRSPaymentOptionId"))) {   // EFW needs an e-signature
                signature(out, r, "TP", "TaxPayerDOBStr", "taxpayer", "F4868-007-0");
                if (joint) signature(out, r, "SP", "SpouseDOBStr", "spouse", "F4868-008-0");
            }
            if (toIrs < balance) {
                add(out, false, "F4868-101-01", "You pay less than your balance due: the IRS charges interest, "
                        + "and may charge a late payment penalty, on tax not paid by the due date.");
            }
        }
        if (digits(r.p("TPDayTimePhone")).length() != 10) {
            add(out, false, "F4868-102-01", "Add a daytime phone number so that the IRS can reach you.");
        }
        return out;
    }

    private static void signature(JsonArray out, Store.Ret r, String who, String dob, String name, String code) {
        if (!pinValid(v(r.pin, who + "SignaturePIN")) || v(r.pin, dob).isEmpty()) {
            add(out, true, code + "1", "Electronic funds withdrawal needs the " + name
                    + "'s 5-digit signature PIN and date of birth.");
        }
        if (v(r.pin, who + "PYAGI").isEmpty() && !pinValid(v(r.pin, who + "PYElectronicFilingPIN"))) {
            add(out, true, code + "2", "Electronic funds withdrawal needs the " + name
                    + "'s prior-year AGI or prior-year PIN.");
        }
    }

    private static void add(JsonArray out, boolean fatal, String code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("EC", code);
        e.addProperty("EM", message);
        e.addProperty("ISFATAL", String.valueOf(fatal));
        out.add(e);
    }

    static boolean hasFatal(JsonArray maes) {
        for (JsonElement e : maes) if (isTrue(str(e.getAsJsonObject(), "ISFATAL"))) return true;
        return false;
    }

    /**
     * The IRS acknowledgement of a transmitted return (FSID "2"). It is rejected (FSID "4", with
     * its MRREs) when
     *  - R0000-500-01: the taxpayer's SSN is not one the SSA issues (area 000, 666 or 900-999,
     *    group 00 or serial 0000), so it can't match the IRS e-File database;
     *  - R0000-503-02: the same for the spouse's SSN on a joint return;
     *  - R0000-902-01: an accepted return of the same tax year already has the taxpayer's SSN
     *    (a duplicate, which no edit of this return fixes);
     * otherwise it is accepted (FSID "3").
     */
    static void acknowledge(Store store, Store.Ret r) {
        r.mrres.clear();
        if (!issuable(r.p("TPSSN"))) {
            r.mrres.add(new String[]{"R0000-500-01",
                    "'PrimarySSN' and 'PrimaryNameControl' in the Return Header must match the e-File database."});
        }
        if ("2".equals(r.p("PersonalInfoType")) && !issuable(r.p("SPSSN"))) {
            r.mrres.add(new String[]{"R0000-503-02",
                    "'SpouseSSN' and 'SpouseNameControl' in the Return Header must match the e-File database."});
        }
        for (Store.Ret other : store.returns.values()) {
            if (other != r && "3".equals(other.fsid) && other.ty.equals(r.ty)
                    && digits(other.p("TPSSN")).equals(digits(r.p("TPSSN")))) {
                r.mrres.add(new String[]{"R0000-902-01", "Taxpayer TIN in the Return Header must not be the same as "
                        + "a TIN in a previously accepted electronic return for the return type and tax period."});
                break;
            }
        }
        r.fsid = r.mrres.isEmpty() ? "3" : "4";
    }

    static boolean ssnShape(String ssn) {
        String d = digits(ssn);
        return d.length() == 9 && !d.equals("000000000");
    }

    static boolean issuable(String ssn) {
        String d = digits(ssn);
        if (d.length() != 9) return false;
        int area = Integer.parseInt(d.substring(0, 3));
        return area != 0 && area != 666 && area < 900 && !d.startsWith("00", 3) && !d.endsWith("0000");
    }

    static boolean pinValid(String pin) {
        return pin.matches("[0-9]{5}") && !pin.equals("00000");
    }

    /** Nine digits with the ABA check digit: 3, 7, 1 weights summing to a multiple of 10. */
    static boolean routingNumberValid(String rtn) {
        if (!rtn.matches("[0-9]{9}")) return false;
        int sum = 0;
        for (int i = 0; i < 9; i++) sum += (rtn.charAt(i) - '0') * new int[]{3, 7, 1}[i % 3];
        return sum % 10 == 0 && !rtn.equals("000000000");
    }

    /** What is wrong with the card of a ProcessCreditCardAndTransmitReturn request, or null. */
    static String cardProblem(Store store, JsonObject rec) {
        String number = digits(str(rec, "CardNumber")), type = str(rec, "CardType");
        if (str(rec, "CardHolderFirstName").trim().isEmpty()) return "Enter the name on the card";
        if (number.length() < 13 || number.length() > 19 || !luhn(number)) return "Enter a valid card number";
        if (!type.equals(cardType(number))) return "The card number doesn't match the card type";
        int month, year;
        try {
            month = Integer.parseInt(str(rec, "ExpiryMonth").trim());
            year = Integer.parseInt(str(rec, "ExpiryYear").trim());
        } catch (NumberFormatException e) {
            return "Select the expiry month and year";
        }
        if (month < 1 || month > 12) return "Select the expiry month and year";
        if (YearMonth.of(year < 100 ? 2000 + year : year, month).isBefore(YearMonth.now())) return "The card has expired";
        if (!str(rec, "SecurityCode").matches("3".equals(type) ? "[0-9]{4}" : "[0-9]{3}")) {
            return "Enter a valid security code";
        }
        if (str(rec, "Address1").trim().isEmpty() || str(rec, "City").trim().isEmpty()
                || str(rec, "Zip").trim().isEmpty()) {
            return "Enter the billing address, city and ZIP code";
        }
        if (isTrue(str(rec, "IsForeignAddress")) ? store.countryName(str(rec, "CountryId")) == null
                : store.stateCode(str(rec, "StateId")) == null) {
            return "Select the billing state or country";
        }
        return null;
    }

    /** The card type code ("0".."3") the number belongs to, or null. */
    static String cardType(String number) {
        if (number.startsWith("4")) return "0";
        int two = Integer.parseInt(number.substring(0, 2)), four = Integer.parseInt(number.substring(0, 4));
        int six = Integer.parseInt(number.substring(0, 6));
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) return "1";
        if (four == 6011 || two == 65 || (four >= 6440 && four <= 6499) || (six >= 622126 && six <= 622925)) return "2";
        if (two == 34 || two == 37) return "3";
        return null;
    }

    static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }
}
