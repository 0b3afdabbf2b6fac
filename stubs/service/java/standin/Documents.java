/*
 * Part of the stand-in for the app's web service, which can't be had here (see StandInService).
 * HTML renderings of a stored return's Form 4868 and payment receipt, served at the Path that
 * ViewForm and ViewReceipt answer.
 */
package standin;

import java.text.NumberFormat;
import java.util.Locale;

import static standin.Store.isTrue;
import static standin.Store.num;
import static standin.Store.v;

final class Documents {

    private static final String[] STATUS = {"In progress", "In progress", "Transmitted to the IRS",
            "Accepted by the IRS", "Rejected by the IRS"};

    private Documents() {
    }

    static String form(Store store, Store.Ret r) {
        StringBuilder b = page("Form 4868 " + r.rn);
        b.append("<h1>Form 4868 (").append(r.ty).append(")</h1>\n")
                .append("<p>Application for Automatic Extension of Time To File U.S. Individual Income Tax Return</p>\n")
                .append("<p>Return number ").append(esc(r.rn)).append(" &middot; Status: ")
                .append(STATUS[Integer.parseInt(r.fsid)]).append("</p>\n");
        if (!r.mrres.isEmpty()) {
            b.append("<ul>\n");
            for (String[] e : r.mrres) b.append("<li>").append(esc(e[0])).append(": ").append(esc(e[1])).append("</li>\n");
            b.append("</ul>\n");
        }
        boolean joint = "2".equals(r.p("PersonalInfoType"));
        String country = isTrue(r.p("IsForeignAddress")) ? ", " + store.countryName(r.p("CountryId")) : "";
        b.append("<h2>Part I &mdash; Identification</h2>\n<table>\n");
        row(b, "1 Name(s)", esc(r.fullName("TP")) + (joint ? " &amp; " + esc(r.fullName("SP")) : ""), false);
        row(b, "Address", r.p("Address1") + (r.p("Address2").isEmpty() ? "" : ", " + r.p("Address2")) + ", "
                + r.p("City") + ", " + r.p("State") + " " + r.p("Zip") + country, true);
        row(b, "2 Your SSN", r.p("TPSSN"), true);
        row(b, "3 Spouse's SSN", joint ? r.p("SPSSN") : "", true);
        b.append("</table>\n<h2>Part II &mdash; Individual Income Tax</h2>\n<table>\n");
        boolean owes = "1".equals(v(r.payment, "PBALOPTION"));
        row(b, "4 Estimate of total tax liability for " + r.ty, amount(owes ? v(r.payment, "PTAXLIABILITY") : "0"), true);
        row(b, "5 Total " + r.ty + " payments", amount(owes ? v(r.payment, "PTOTPAYMENTS") : "0"), true);
        row(b, "6 Balance due", amount(owes ? v(r.payment, "PBALDUE") : "0"), true);
        row(b, "7 Amount you're paying", amount(owes ? v(r.payment, "PPAYMENTTOIRS") : "0"), true);
        row(b, "8 Out of the country", isTrue(r.p("IsOutOfCountry")) ? "X" : "", true);
        row(b, "9 Form 1040-NR filer with no wages subject to withholding",
                isTrue(r.p("IsNoIncomeTaxWithHolding")) ? "X" : "", true);
        b.append("</table>\n");
        if (owes && num(v(r.payment, "PPAYMENTTOIRS")) > 0) {
            b.append("<p>Payment: ").append("1".equals(v(r.payment, "IRSPaymentOptionId"))
                    ? "electronic funds withdrawal" : "check or money order").append("</p>\n");
        }
        return b.append("</body></html>\n").toString();
    }

    static String receipt(Store.Ret r) {
        StringBuilder b = page("Receipt " + r.rn);
        b.append("<h1>Payment receipt</h1>\n<p>Form 4868 (").append(r.ty).append(") for ").append(esc(r.fullName("TP")))
                .append(", return number ").append(esc(r.rn)).append("</p>\n<table>\n");
        long total = 0;
        for (String[] c : r.charges) {
            total += Long.parseLong(c[2]);
            row(b, c[0] + " " + c[1], "$" + Store.money(Long.parseLong(c[2])), true);
        }
        row(b, "Total paid", "$" + Store.money(total), true);
        b.append("</table>\n<p>Paid with ").append(esc(r.card)).append("</p>\n");
        return b.append("</body></html>\n").toString();
    }

    private static StringBuilder page(String title) {
        return new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(esc(title))
                .append("</title></head><body>\n");
    }

    private static void row(StringBuilder b, String label, String value, boolean escapeValue) {
        b.append("<tr><th>").append(esc(label)).append("</th><td>").append(escapeValue ? esc(value) : value)
                .append("</td></tr>\n");
    }

    private static String amount(String value) {
        return NumberFormat.getCurrencyInstance(Locale.US).format(Store.zeroIfNaN(num(value)));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
