/*
 * Part of the stand-in for the app's web service, which can't be had here (see StandInService).
 * The in-memory state (accounts, tokens, tax professional profiles, returns) and one method per
 * operation of ApiInterface. Requests and answers use the JSON names of the app's Coreimport
 * models; fields the app reads with !! are always present in the answers.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

final class Store {

    static final String INVALID_TOKEN = "Access Token is invalid";
    static final String WRONG_PASSWORD = "Invalid email address and password";
    static final String CARD_DECLINED = "Your card was declined. Please check the card details or use another card.";
    static final String NOT_FOUND = "Return not found";
    static final String TRANSMITTED = "This return has been transmitted and can't be changed";
    /** Wrong passwords in a row that lock an account, and for how long. */
    static final int MAX_FAILED_SIGN_INS = 3;
    static final long LOCK_MILLIS = 30 * 60 * 1000L;
    /** The one product and the alerts, in US cents. A user's returns after a paid one get the discount. */
    static final String SKU_ID = "1";
    static final String SKU_NAME = "Form 4868 Extension E-file";
    static final long PRICE = 1495, RETURNING_DISCOUNT = 500, TEXT_ALERT = 199, FAX_ALERT = 299;
    static final String US = "1";
    static final String NOREPLY = "noreply@standin.invalid";
    static final String ERRORS_MAILBOX = "app-errors@standin.invalid";
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");

    static final String[] PERSONAL_FIELDS = {"PersonalInfoType", "TPFirstName", "TPMiddleInitial", "TPLastName",
            "TPSuffix", "TPSSN", "TPDayTimePhone", "SPFirstName", "SPMiddleInitial", "SPLastName", "SPSuffix", "SPSSN",
            "SPDayTimePhone", "IsForeignAddress", "Address1", "Address2", "City", "State", "StateId", "CountryId",
            "TimeZone", "Zip", "IsOutOfCountry", "IsNoIncomeTaxWithHolding"};
    static final String[] PAYMENT_FIELDS = {"PBALOPTION", "PTAXLIABILITY", "PTOTPAYMENTS", "PBALDUE", "PPAYMENTTOIRS",
            "IRSPaymentOptionId", "AccountTypeID", "AccountNumber", "RTN", "TaxpayerDayTimePhone", "PaymentDateStr",
            "IsEFWConsent"};
    static final String[] EFW_FIELDS = {"AccountTypeID", "AccountNumber", "RTN", "TaxpayerDayTimePhone",
            "PaymentDateStr", "IsEFWConsent"};
    static final String[] PIN_FIELDS = {"TPSignaturePIN", "TaxPayerDOBStr", "TPSignatureDateStr", "TPPYAGI",
            "TPPYElectronicFilingPIN", "TPElectronicFilingPIN", "SPSignaturePIN", "SpouseDOBStr", "SPSignatureDateStr",
            "SPPYAGI", "SPPYElectronicFilingPIN", "SPElectronicFilingPIN"};
    static final String[] NOTIFY_FIELDS = {"EmailAddress1", "EmailAddress2", "TextPhoneNumber", "FaxNumber"};
    static final String[] CPA_FIELDS = {"TPREID", "ISSEM", "FIRN", "EIN", "FN", "LN", "PTIN", "ADD1", "ADD2", "CTY",
            "ISFORADD", "SN", "CID", "SID", "ZIP", "EA"};

    static final class User {
        String uid, did, email, salt, pwdHash, contactName, phone, ut, googleId, facebookId, token;
        int failedSignIns;
        long lockedUntil;
        Map<String, String> cpa;
    }

    static final class Ret {
        String rid, pdId, rn, uid, ty, fsid = "0", udts, card = "";
        Map<String, String> personal = new LinkedHashMap<>(), payment = new LinkedHashMap<>(),
                pin = new LinkedHashMap<>(), notify = new LinkedHashMap<>();
        /** Acknowledgement errors {EC, EM} of a rejected return. */
        final List<String[]> mrres = new ArrayList<>();
        /** Paid items {date, description, cents}. */
        final List<String[]> charges = new ArrayList<>();
        long filingPaid, transmittedAt;
        boolean textAlertPaid, faxAlertPaid;

        boolean transmitted() {
            return "2".equals(fsid) || "3".equals(fsid);
        }

        String p(String key) {
            return v(personal, key);
        }

        String fullName(String prefix) {
            StringBuilder b = new StringBuilder();
            for (String k : new String[]{"FirstName", "MiddleInitial", "LastName", "Suffix"}) {
                String part = p(prefix + k).trim();
                if (!part.isEmpty()) b.append(b.length() > 0 ? " " : "").append(part);
            }
            return b.toString();
        }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final List<StandInService.Mail> outbox;
    private final JsonObject data;
    private volatile Billing billing = Billing.DECLINE_ALL;
    private long ackDelayMillis = Long.getLong("standin.ackDelayMs", 5000L);
    private final Map<String, User> users = new LinkedHashMap<>();
    /** Current token -> user. Rule: only the token of a user's latest sign-in (or registration) is valid. */
    private final Map<String, User> tokens = new HashMap<>();
    final Map<String, Ret> returns = new LinkedHashMap<>();
    private int nextUid = 1001, nextDid = 1, nextRid = 50001, nextPdId = 70001, nextRn = 1, nextCpa = 301;

    Store(List<StandInService.Mail> outbox) {
        this.outbox = outbox;
        try (Reader in = new InputStreamReader(
                Store.class.getResourceAsStream("/standin/static-data.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(in, JsonObject.class);
        } catch (Exception e) {
            throw new IllegalStateException("standin/static-data.json is not on the class path", e);
        }
    }

    void setBilling(Billing billing) {
        this.billing = billing;
    }

    synchronized void setAckDelayMillis(long millis) {
        ackDelayMillis = millis;
    }

    /** Answers one operation (the last path segment); null when there is no such operation. */
    synchronized JsonElement call(String op, JsonObject req, String host) {
        acknowledge(false);
        switch (op) {
            case "CheckLatestVersion": return checkLatestVersion();
            case "AssignStaticData": return assignStaticData();
            case "GetTimeZoneDetailsByStateId": return timeZones(body(req, "Business"));
            case "RegisterMobUser": return register(body(req, "MobTaxUser"));
            case "GetUserForSignIn": return signIn(body(req, "UserLogin"));
            case "ForgotPassword": return forgotPassword(body(req, "UserLogin"));
            case "SendErrorMail": return sendErrorMail(req);
            case "GetPersoanlExtensionsListByUserId": return returnList(body(req, "PersonalDetail"));
            case "GetCPAProfileByUserId": return getCpa(body(req, "TaxPreparer"));
            case "UpdateCPAProfile": return updateCpa(body(req, "TaxPreparer"));
            case "UpdatePersonalInformation": return updatePersonal(body(req, "PersonalDetail"));
            case "GetPersonalDetailsById": return getPersonal(body(req, "PersonalDetail"));
            case "SaveIRSPaymentDetails": return saveIrsPayment(body(req, "IRSPayment"));
            case "GetIRSPaymentDetailById": return getIrsPayment(body(req, "IRSPayment"));
            case "SavePINDetails": return savePin(body(req, "IRSPayment"));
            case "GetPINDetails": return getPin(body(req, "IRSPayment"));
            case "AuditForm4868": return audit(body(req, "Return"));
            case "GetPaymentDetailsByReturnId": return getPaymentDetails(body(req, "PaymentDetail"));
            case "SavePaymentDetails": return savePaymentDetails(body(req, "PaymentDetail"));
            case "ProcessCreditCardAndTransmitReturn": return transmit(body(req, "MobCreditCard"));
            case "ViewForm": return view(body(req, "Return"), "form", host);
            case "ViewReceipt": return view(body(req, "Return"), "receipt", host);
            case "SendForm": return send(body(req, "SendForm"), "form", host);
            case "SendReceipt": return send(body(req, "SendForm"), "receipt", host);
            case "DeleteReturnById": return delete(body(req, "Return", "PersonalDetail"));
            default: return null;
        }
    }

    // ---- launch data ----

    private JsonObject checkLatestVersion() {
        int dueYear = LocalDate.now().getYear();   // the current tax year is the one before
        JsonObject o = new JsonObject();
        o.addProperty("AndriodE990AppVersion", System.getProperty("standin.version", "1.1.4"));
        o.addProperty("Form4868DueDate", dueDate(dueYear, 4));
        o.addProperty("Form4868NUSDueDate", dueDate(dueYear, 6));
        o.addProperty("Form4868ExtDueDate", dueDate(dueYear, 10));
        return o;
    }

    /** The 15th of the month, moved past a weekend, as MM/dd/yyyy. */
    private static String dueDate(int year, int month) {
        LocalDate d = LocalDate.of(year, month, 15);
        while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) d = d.plusDays(1);
        return d.format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
    }

    private JsonObject assignStaticData() {
        JsonArray states = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("states")) {
            JsonObject s = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("SID", str(s, "SID"));
            o.addProperty("CID", US);
            o.addProperty("SC", str(s, "SC"));
            o.addProperty("SN", str(s, "SN"));
            o.addProperty("TZ", s.getAsJsonArray("TimeZoneIds").get(0).getAsString());
            states.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("StateList", states);
        o.add("TimeZonesList", data.getAsJsonArray("timeZones"));
        o.add("CountryList", data.getAsJsonArray("countries"));
        return o;
    }

    private JsonArray timeZones(JsonObject rec) {
        JsonArray out = new JsonArray();
        JsonObject state = find("states", "SID", str(rec, "SID"));
        if (state == null) return out;
        for (JsonElement id : state.getAsJsonArray("TimeZoneIds")) {
            JsonObject tz = find("timeZones", "TZId", id.getAsString()).deepCopy();
            tz.addProperty("SID", str(state, "SID"));
            out.add(tz);
        }
        return out;
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The state's code (e.g. "NY"), or null for an unknown state id. */
    String stateCode(String sid) {
        JsonObject s = find("states", "SID", sid);
        return s == null ? null : str(s, "SC");
    }

    String countryName(String cid) {
        JsonObject c = find("countries", "CID", cid);
        return c == null ? null : str(c, "CN");
    }

    // ---- accounts ----

    private JsonObject register(JsonObject rec) {
        boolean google = isTrue(str(rec, "IsGoogleUser")), facebook = isTrue(str(rec, "IsFacebookUser"));
        String socialId = google ? str(rec, "GoogleId") : facebook ? str(rec, "FacebookId") : "";
        String email = str(rec, "EA").trim();
        if (google || facebook) {
            if (socialId.isEmpty()) return registerFailure("false", "The sign-in provider gave no user id");
            for (User u : users.values()) {   // signing up again with the same account signs in
                if (socialId.equals(google ? u.googleId : u.facebookId)) return userAnswer(u);
            }
        } else {
            if (!EMAIL.matcher(email).matches()) return registerFailure("false", "Enter a valid email address");
            if (!passwordAllowed(str(rec, "PWD"))) {
                return registerFailure("false", "The password needs 8 or more characters with an upper and a lower "
                        + "case letter, a number and a special character");
            }
        }
        if (!email.isEmpty() && byEmail(email) != null) return registerFailure("true", "Email address already exists");
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.email = email;
        u.salt = UUID.randomUUID().toString();
        u.pwdHash = google || facebook ? "" : hash(u.salt, str(rec, "PWD"));
        u.contactName = str(rec, "CN");
        u.phone = str(rec, "PH");
        u.ut = "2".equals(str(rec, "UT")) ? "2" : "1";
        u.googleId = google ? socialId : "";
        u.facebookId = facebook ? socialId : "";
        users.put(u.uid, u);
        return userAnswer(u);
    }

    private static JsonObject registerFailure(String alreadyExists, String em) {
        JsonObject o = fail(em);
        o.addProperty("IsAlreadyExist", alreadyExists);
        return o;
    }

    static boolean passwordAllowed(String pwd) {
        return pwd.length() >= 8 && pwd.matches(".*[a-z].*") && pwd.matches(".*[A-Z].*")
                && pwd.matches(".*[0-9].*") && pwd.matches(".*[^A-Za-z0-9].*");
    }

    private JsonObject signIn(JsonObject rec) {
        User u = byEmail(str(rec, "UN").trim());
        long now = System.currentTimeMillis();
        if (u == null || u.pwdHash.isEmpty()) return fail(WRONG_PASSWORD);
        if (u.lockedUntil > now) return fail("Locked");
        if (!u.pwdHash.equals(hash(u.salt, str(rec, "PWD")))) {
            if (++u.failedSignIns < MAX_FAILED_SIGN_INS) return fail(WRONG_PASSWORD);
            u.failedSignIns = 0;
            u.lockedUntil = now + LOCK_MILLIS;
            return fail("Locked");
        }
        u.failedSignIns = 0;
        return userAnswer(u);
    }

    /** Issues the user a new token (the older one stops working) and answers with the account. */
    private JsonObject userAnswer(User u) {
        if (u.token != null) tokens.remove(u.token);
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.did = String.valueOf(nextDid++);
        tokens.put(u.token, u);
        JsonObject o = ok();
        o.addProperty("UId", u.uid);
        o.addProperty("AT", u.token);
        o.addProperty("DId", u.did);
        o.addProperty("CN", u.contactName);
        o.addProperty("PH", u.phone);
        o.addProperty("UN", u.email);
        o.addProperty("EA", u.email);
        o.addProperty("UT", u.ut);
        o.addProperty("ISBE", String.valueOf(!returnsOf(u).isEmpty()));
        o.addProperty("ISHPRO", String.valueOf(u.cpa != null));
        o.addProperty("IsAlreadyExist", "false");
        return o;
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (!email.isEmpty() && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    /** The user whose current token the record carries (AT), if its UId (when sent) is that user's. */
    private User auth(JsonObject rec) {
        User u = tokens.get(str(rec, "AT"));
        String uid = str(rec, "UId").isEmpty() ? str(rec, "UID") : str(rec, "UId");
        return u == null || (!uid.isEmpty() && !uid.equals(u.uid)) ? null : u;
    }

    private static String hash(String salt, String pwd) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            return String.format("%064x", new BigInteger(1, sha.digest((salt + pwd).getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject forgotPassword(JsonObject rec) {
        User u = byEmail(str(rec, "UN").trim());
        if (u == null || u.pwdHash.isEmpty()) return fail("Email address is not registered");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        outbox.add(new StandInService.Mail("ForgotPassword", NOREPLY, u.email, "Reset your password",
                "We received a request to reset your password. Your reset code is " + code
                        + ". If you did not ask for it, ignore this email.", null));
        return ok();
    }

    private JsonObject sendErrorMail(JsonObject req) {
        JsonObject rec = body(req, "ErrorLog");
        String subject = ("App error " + str(rec, "Classname") + " " + str(rec, "Methodname")).trim();
        outbox.add(new StandInService.Mail("SendErrorMail", str(rec, "EA"), ERRORS_MAILBOX, subject,
                GSON.toJson(req), null));
        return ok();
    }

    // ---- tax professional profile ----

    private JsonObject getCpa(JsonObject rec) {
        User u = auth(rec);
        if (u == null) return fail(INVALID_TOKEN);
        if (u.cpa == null) return fail("No tax professional profile has been saved");
        JsonObject o = ok();
        put(o, u.cpa, CPA_FIELDS);
        o.addProperty("UId", u.uid);
        return o;
    }

    private JsonObject updateCpa(JsonObject rec) {
        User u = auth(rec);
        if (u == null) return fail(INVALID_TOKEN);
        Map<String, String> m = copy(rec, CPA_FIELDS);
        boolean foreign = isTrue(v(m, "ISFORADD"));
        String problem = null;
        if (v(m, "FN").trim().isEmpty() || v(m, "LN").trim().isEmpty()) problem = "Enter the first and last name";
        else if (v(m, "PTIN").trim().isEmpty()) problem = "Enter the PTIN";
        else if (!isTrue(v(m, "ISSEM")) && (v(m, "FIRN").trim().isEmpty() || digits(v(m, "EIN")).length() != 9)) {
            problem = "Enter the firm name and its EIN";
        } else if (v(m, "ADD1").trim().isEmpty() || v(m, "CTY").trim().isEmpty() || v(m, "ZIP").trim().isEmpty()) {
            problem = "Enter the address, city and ZIP code";
        } else if (foreign ? countryName(v(m, "CID")) == null || v(m, "SN").trim().isEmpty()
                : stateCode(v(m, "SID")) == null) {
            problem = foreign ? "Enter the province and country" : "Select the state";
        }
        if (problem != null) return fail(problem);
        for (String k : foreign ? new String[]{"SID"} : new String[]{"SN", "CID"}) m.remove(k);
        m.put("ISFORADD", String.valueOf(foreign));
        m.put("TPREID", u.cpa != null ? u.cpa.get("TPREID") : String.valueOf(nextCpa++));
        if (v(m, "EA").isEmpty()) m.put("EA", u.email);
        u.cpa = m;
        JsonObject o = ok();
        o.addProperty("TPREID", m.get("TPREID"));
        o.addProperty("UId", u.uid);
        return o;
    }

    // ---- returns ----

    private List<Ret> returnsOf(User u) {
        List<Ret> list = new ArrayList<>();
        for (Ret r : returns.values()) if (r.uid.equals(u.uid)) list.add(r);
        return list;
    }

    /** The user's return named by RID, else by PDId; null if there is none. */
    private Ret ret(User u, JsonObject rec) {
        String rid = str(rec, "RID"), pdId = str(rec, "PDId");
        for (Ret r : returnsOf(u)) {
            if (!rid.isEmpty() ? r.rid.equals(rid) : !pdId.isEmpty() && r.pdId.equals(pdId)) return r;
        }
        return null;
    }

    private static void changed(Ret r) {
        r.udts = new SimpleDateFormat("MM/dd/yyyy hh:mm a").format(new Date());
        if ("1".equals(r.fsid)) r.fsid = "0";   // audited content changed: audit again
    }

    private JsonObject returnList(JsonObject rec) {
        User u = auth(rec);
        JsonArray list = new JsonArray();
        JsonObject o = u == null ? fail(INVALID_TOKEN) : ok();
        if (u != null) {
            for (Ret r : returnsOf(u)) {   // oldest first
                JsonObject item = new JsonObject();
                item.addProperty("PDId", r.pdId);
                item.addProperty("RID", r.rid);
                item.addProperty("TPFullName", r.fullName("TP"));
                item.addProperty("RN", r.rn);
                item.addProperty("FSID", r.fsid);
                list.add(item);
            }
        }
        o.add("PersonalDetailList", list);
        return o;
    }

    private JsonObject updatePersonal(JsonObject rec) {
        User u = auth(rec);
        if (u == null) return fail(INVALID_TOKEN);
        String lgt = str(rec, "LGT");
        Ret r;
        if ("ADD".equalsIgnoreCase(lgt)) {
            r = new Ret();
            r.rid = String.valueOf(nextRid++);
            r.pdId = String.valueOf(nextPdId++);
            r.uid = u.uid;
            r.ty = String.valueOf(LocalDate.now().getYear() - 1);
            r.rn = "EE" + r.ty + String.format("%06d", nextRn++);
            returns.put(r.rid, r);
        } else if ("UPDATE".equalsIgnoreCase(lgt)) {
            r = ret(u, rec);
            if (r == null) return fail(NOT_FOUND);
            if (r.transmitted()) return fail(TRANSMITTED);
        } else {
            return fail("LGT must be ADD or UPDATE");
        }
        Map<String, String> m = copy(rec, PERSONAL_FIELDS);
        if (isTrue(v(m, "IsForeignAddress"))) {
            m.remove("StateId");
            m.remove("TimeZone");
        } else {   // a US address: the state's code and the US as country
            m.put("IsForeignAddress", "false");
            String code = stateCode(v(m, "StateId"));
            if (code == null) m.remove("State");
            else m.put("State", code);
            m.put("CountryId", US);
        }
        if (!"2".equals(v(m, "PersonalInfoType"))) {
            m.put("PersonalInfoType", "1");
            m.keySet().removeIf(k -> k.startsWith("SP"));
        }
        r.personal = m;
        changed(r);
        JsonObject o = ok();
        o.addProperty("RID", r.rid);
        o.addProperty("PDId", r.pdId);
        o.addProperty("RN", r.rn);
        o.addProperty("FSID", r.fsid);
        o.addProperty("UDTS", r.udts);
        o.addProperty("LGT", lgt.toUpperCase());
        return o;
    }

    private JsonObject getPersonal(JsonObject rec) {
        User u = auth(rec);
        if (u == null) return fail(INVALID_TOKEN);
        Ret r = ret(u, rec);
        if (r == null) return fail(NOT_FOUND);
        JsonObject o = ok();
        put(o, r.personal, PERSONAL_FIELDS);
        o.addProperty("RID", r.rid);
        o.addProperty("PDId", r.pdId);
        o.addProperty("RN", r.rn);
        o.addProperty("FSID", r.fsid);
        o.addProperty("UDTS", r.udts);
        o.addProperty("ISPAID", String.valueOf(r.filingPaid > 0));
        JsonArray mrres = new JsonArray();
        for (String[] e : r.mrres) {
            JsonObject item = new JsonObject();
            item.addProperty("EC", e[0]);
            item.addProperty("EM", e[1]);
            mrres.add(item);
        }
        o.add("MRREs", mrres);
        return o;
    }

    private JsonObject saveIrsPayment(JsonObject rec) {
        User u = auth(rec);
        if (u == null) return fail(INVALID_TOKEN);
        Ret r = ret(u, rec);
        if (r == null) return fail(NOT_FOUND);
        if (r.transmitted()) return fail(TRANSMITTED);
        Map<String, String> m = copy(rec, PAYMENT_FIELDS);
        String option = v(m, "PBALOPTION");
        if ("0".equals(option)) {   // no tax owed: nothing else is kept
            m.clear();
            m.put("PBALOPTION", "0");
        } else if ("1".equals(option)) {
            double liability = num(v(m, "PTAXLIABILITY")), payments = num(v(m, "PTOTPAYMENTS")),
                    toIrs = num(v(m, "PPAYMENTTOIRS"));
            if (Double.isNaN(liability)) return fail("Enter your estimated total tax liability");
            if (Double.isNaN(payments)) payments = 0;
            if (Double.isNaN(toIrs)) toIrs = 0;
            double balance = Math.max(0, liability - payments);
            if (toIrs > balance) return fail("The amount you pay can't be more than your balance due");
            m.put("PTAXLIABILITY", numText(liability));
            m.put("PTOTPAYMENTS", numText(payments));
            m.put("PBALDUE", numText(balance));
            m.put("PPAYMENTTOIRS", numText(toIrs));
            String how = v(m, "IRSPaymentOptionId");
            if ("1".equals(how)) {   // electronic funds withdrawal
                if (digits(v(m, "AccountNumber")).length() < 4) return fail("Enter the bank account number");
                if (!Rules.routingNumberValid(v(m, "RTN"))) return fail("Enter a valid bank routing number");
                if (v(m, "PaymentDateStr").isEmpty()) return fail("Select the payment date");
                if (v(m, "AccountTypeID").isEmpty() || "0".equals(v(m, "AccountTypeID"))) {
                    return fail("Select the account type");
                }
                if (!isTrue(v(m, "IsEFWConsent"))) return fail("Accept the terms of Electronic Funds Withdrawal");
            } else {
                for (String k : EFW_FIELDS) m.remove(k);
                if (!"0".equals(how) && toIrs > 0) return fail("Select how you will pay the IRS");
            }
        } else {
            return fail("Tell us whether you owe tax");
        }
        r.payment = m;
        changed(r);
        return irsPaymentAnswer(r);
    }

    private JsonObject getIrsPayment(JsonObject rec) {
        User u = auth(rec);
        if (u == null) return fail(INVALID_TOKEN);
        Ret r = ret(u, rec);
        return r == null ? fail(NOT_FOUND) : irsPaymentAnswer(r);
    }

    private JsonObject irsPaymentAnswer(Ret r) {
        JsonObject o = ok();
        put(o, r.payment, PAYMENT_FIELDS);
        if (r.payment.isEmpty()) o.addProperty("PBALOPTION", "2");   // not answered yet
        o.addProperty("RID", r.rid);
        o.addProperty("TY", r.ty);
        o.addProperty("PayCheckMoneyOrderAddress", isTrue(r.p("IsForeignAddress")) || isTrue(r.p("IsOutOfCountry"))
                ? "Internal Revenue Service, P.O. Box 1302, Charlotte, NC 28201-1302 USA"
                : "Internal Revenue Service, P.O. Box 931300, Louisville, KY 40293-1300");
        return o;
    }

    private JsonObject savePin(JsonObject rec) {
        User u = auth(rec);
        if (u == null) return fail(INVALID_TOKEN);
        Ret r = ret(u, rec);
        if (r == null) return fail(NOT_FOUND);
        if (r.transmitted()) return fail(TRANSMITTED);
        Map<String, String> m = copy(rec, PIN_FIELDS);
        if (!Rules.pinValid(v(m, "TPSignaturePIN"))) return fail("Enter a valid 5-digit signature PIN");
        for (String k : new String[]{"SPSignaturePIN", "TPPYElectronicFilingPIN", "SPPYElectronicFilingPIN"}) {
            if (m.containsKey(k) && !Rules.pinValid(m.get(k))) return fail("Enter a valid 5-digit PIN");
        }
        for (String k : new String[]{"TPPYAGI", "SPPYAGI"}) {
            if (m.containsKey(k)) m.put(k, numText(Math.max(0, zeroIfNaN(num(m.get(k))))));
        }
        r.pin = m;
        changed(r);
        JsonObject o = ok();
        o.addProperty("RID", r.rid);
        return o;
    }

    private JsonObject getPin(JsonObject rec) {
        User u = auth(rec);
        if (u == null) return fail(INVALID_TOKEN);
        Ret r = ret(u, rec);
        if (r == null) return fail(NOT_FOUND);
        JsonObject o = ok();
        put(o, r.pin, PIN_FIELDS);
        String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        for (String k : new String[]{"TPPYAGI", "SPPYAGI", "TPSignatureDateStr", "SPSignatureDateStr"}) {
            if (str(o, k).isEmpty()) o.addProperty(k, k.endsWith("AGI") ? "0" : today);
        }
        o.addProperty("RID", r.rid);
        return o;
    }

    private JsonObject audit(JsonObject rec) {
        User u = auth(rec);
        if (u == null) return fail(INVALID_TOKEN);
        Ret r = ret(u, rec);
        if (r == null) return fail(NOT_FOUND);
        JsonArray maes = Rules.audit(this, r);
        if ("0".equals(r.fsid) || "1".equals(r.fsid)) r.fsid = Rules.hasFatal(maes) ? "0" : "1";
        JsonObject o = ok();
        o.add("MAEs", maes);
        o.addProperty("RID", r.rid);
        return o;
    }

    // ---- fees, payment and transmission ----

    /** What the filing still costs: nothing once paid, else the price less the returning-customer discount. */
    private long discount(Ret r) {
        for (Ret other : returns.values()) {
            if (other != r && other.uid.equals(r.uid) && other.filingPaid > 0) return RETURNING_DISCOUNT;
        }
        return 0;
    }

    private long filingBalance(Ret r) {
        return r.filingPaid > 0 ? 0 : PRICE - discount(r);
    }

    private JsonObject getPaymentDetails(JsonObject rec) {
        User u = auth(rec);
        if (u == null) return fail(INVALID_TOKEN);
        Ret r = ret(u, rec);
        return r == null ? fail(NOT_FOUND) : paymentAnswer(r);
    }

    private JsonObject paymentAnswer(Ret r) {
        JsonObject o = ok();
        o.addProperty("RID", r.rid);
        o.addProperty("TextAlertPrice", money(TEXT_ALERT));
        o.addProperty("FaxAlertPrice", money(FAX_ALERT));
        JsonObject notification = new JsonObject();
        put(notification, r.notify, NOTIFY_FIELDS);
        o.add("ReturnNotification", notification);
        JsonObject sku = new JsonObject();
        sku.addProperty("SKUId", SKU_ID);
        sku.addProperty("SKU_Name", SKU_NAME);
        sku.addProperty("Price", money(PRICE));
        sku.addProperty("DiscountAmount", money(r.filingPaid > 0 ? 0 : discount(r)));
        sku.addProperty("BalanceAmount", money(filingBalance(r)));
        o.add("ProductSKU", sku);
        return o;
    }

    private JsonObject savePaymentDetails(JsonObject rec) {
        User u = auth(rec);
        if (u == null) return fail(INVALID_TOKEN);
        Ret r = ret(u, rec);
        if (r == null) return fail(NOT_FOUND);
        if (r.transmitted()) return fail(TRANSMITTED);
        String sku = str(rec, "SelectedSKUId");
        if (!sku.isEmpty() && !SKU_ID.equals(sku)) return fail("Unknown product");
        Map<String, String> m = copy(body(rec, "ReturnNotification"), NOTIFY_FIELDS);
        for (String k : new String[]{"EmailAddress1", "EmailAddress2"}) {
            if (m.containsKey(k) && !EMAIL.matcher(m.get(k).trim()).matches()) return fail("Enter a valid email address");
        }
        for (String k : new String[]{"TextPhoneNumber", "FaxNumber"}) {
            if (m.containsKey(k) && digits(m.get(k)).length() != 10) return fail("Enter a valid 10-digit number");
        }
        r.notify = m;
        return paymentAnswer(r);
    }

    private JsonObject transmit(JsonObject rec) {
        User u = auth(rec);
        if (u == null) return fail(INVALID_TOKEN);
        Ret r = ret(u, rec);
        if (r == null) return fail(NOT_FOUND);
        if (r.transmitted()) return fail("This return has already been transmitted");
        if (Rules.hasFatal(Rules.audit(this, r))) return fail("Please fix the errors found in the audit first");
        long filing = filingBalance(r);
        boolean text = !v(r.notify, "TextPhoneNumber").isEmpty() && !r.textAlertPaid;
        boolean fax = !v(r.notify, "FaxNumber").isEmpty() && !r.faxAlertPaid;
        long amount = filing + (text ? TEXT_ALERT : 0) + (fax ? FAX_ALERT : 0);
        String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        if (amount > 0) {   // nothing to pay (e.g. a paid return sent again) transmits without a charge
            String problem = Rules.cardProblem(this, rec);
            if (problem != null) return fail(problem);
            String number = digits(str(rec, "CardNumber"));
            if (!billing.charge(r.rid, number, amount)) return fail(CARD_DECLINED);
            if (filing > 0) {
                r.charges.add(new String[]{today, SKU_NAME, String.valueOf(filing)});
                r.filingPaid = filing;
            }
            if (text) r.charges.add(new String[]{today, "Text alert " + r.notify.get("TextPhoneNumber"), String.valueOf(TEXT_ALERT)});
            if (fax) r.charges.add(new String[]{today, "Fax alert " + r.notify.get("FaxNumber"), String.valueOf(FAX_ALERT)});
            r.textAlertPaid |= text;
            r.faxAlertPaid |= fax;
            r.card = Rules.CARD_NAMES[Integer.parseInt(str(rec, "CardType"))] + " ending in "
                    + number.substring(number.length() - 4);
        }
        changed(r);
        r.fsid = "2";
        r.transmittedAt = System.currentTimeMillis();
        r.mrres.clear();
        JsonObject o = ok();
        o.addProperty("RID", r.rid);
        o.addProperty("PDId", r.pdId);
        return o;
    }

    /** Acknowledges transmitted returns whose delay has passed (all of them when now is true). */
    synchronized void acknowledge(boolean now) {
        long time = System.currentTimeMillis();
        for (Ret r : returns.values()) {
            if ("2".equals(r.fsid) && (now || time - r.transmittedAt >= ackDelayMillis)) Rules.acknowledge(this, r);
        }
    }

    // ---- documents and mail ----

    private JsonObject view(JsonObject rec, String kind, String host) {
        User u = auth(rec);
        if (u == null) return fail(INVALID_TOKEN);
        Ret r = ret(u, rec);
        if (r == null) return fail(NOT_FOUND);
        if ("receipt".equals(kind) && r.charges.isEmpty()) return fail("There is no receipt for this return yet");
        JsonObject o = ok();
        o.addProperty("Path", host + "/documents/" + kind + "/" + r.rid);
        o.addProperty("RID", r.rid);
        return o;
    }

    /** The HTML of /documents/{form|receipt}/{rid}, or null when there is no such document. */
    synchronized String document(String kind, String rid) {
        Ret r = returns.get(rid);
        if (r == null) return null;
        if ("form".equals(kind)) return Documents.form(this, r);
        return "receipt".equals(kind) && !r.charges.isEmpty() ? Documents.receipt(r) : null;
    }

    private JsonObject send(JsonObject rec, String kind, String host) {
        User u = auth(rec);
        if (u == null) return fail(INVALID_TOKEN);
        Ret r = ret(u, rec);
        if (r == null) return fail(NOT_FOUND);
        String to = str(rec, "SEA").trim();
        if (!EMAIL.matcher(to).matches()) return fail("Enter a valid email address");
        if ("receipt".equals(kind) && r.charges.isEmpty()) return fail("There is no receipt for this return yet");
        String path = host + "/documents/" + kind + "/" + r.rid;
        String from = str(rec, "EA").isEmpty() ? u.email : str(rec, "EA");
        outbox.add(new StandInService.Mail("form".equals(kind) ? "SendForm" : "SendReceipt", from, to,
                str(rec, "SUB"), str(rec, "MES") + "\n\n" + ("form".equals(kind) ? "Form 4868" : "Receipt")
                + " of return " + r.rn + ": http://" + path, path));
        return ok();
    }

    private JsonObject delete(JsonObject rec) {
        User u = auth(rec);
        if (u == null) return fail(INVALID_TOKEN);
        Ret r = ret(u, rec);
        if (r == null) return fail(NOT_FOUND);
        if (r.transmitted()) return fail("A transmitted return can't be deleted");
        returns.remove(r.rid);
        JsonObject o = ok();
        o.addProperty("RID", r.rid);
        return o;
    }

    // ---- JSON and text helpers ----

    /** The first of the named nested objects, else the request itself. */
    static JsonObject body(JsonObject req, String... names) {
        for (String n : names) if (req.has(n) && req.get(n).isJsonObject()) return req.getAsJsonObject(n);
        return req;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static String v(Map<String, String> m, String key) {
        String s = m.get(key);
        return s == null ? "" : s;
    }

    /** The non-blank fields of rec among the given ones. */
    static Map<String, String> copy(JsonObject rec, String[] fields) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String f : fields) if (!str(rec, f).trim().isEmpty()) m.put(f, str(rec, f).trim());
        return m;
    }

    /** Every given field, "" when not kept. */
    static void put(JsonObject o, Map<String, String> m, String[] fields) {
        for (String f : fields) o.addProperty(f, v(m, f));
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("OS", "Success");
        return o;
    }

    static JsonObject fail(String em) {
        JsonObject o = new JsonObject();
        o.addProperty("OS", "Failure");
        o.addProperty("EM", em);
        return o;
    }

    static boolean isTrue(String s) {
        return "true".equalsIgnoreCase(s.trim());
    }

    static String digits(String s) {
        return s.replaceAll("\\D", "");
    }

    /** An amount such as "1250", "$1,250.50"; NaN when there is none. */
    static double num(String s) {
        String n = s.replaceAll("[^0-9.]", "");
        try {
            return n.isEmpty() ? Double.NaN : Double.parseDouble(n);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static double zeroIfNaN(double d) {
        return Double.isNaN(d) ? 0 : d;
    }

    static String numText(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.US, "%.2f", d);
    }

    static String money(long cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }
}
