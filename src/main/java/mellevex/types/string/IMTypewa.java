/*
 * Turns a stored warning/alert code into the label "yes" or "error", and, when the session's
 * "usetabs" variable is "true" and a result set or form properties are given, wraps that label in
 * a link to a scheduler validator page. displayField relies on displayText for the label, then
 * uses the part after the first "&" to choose the target page and key column, whose value it reads
 * from the result set row. createModFileTag builds one mod-file tag line.
 */
package mellevex.types.string;

import mellevex.imsession.IMSession;
import mellevex.tables.Result;
import mellevex.util.Helper;

import java.util.Properties;

/**
 * Physical type for a "warning/alert" field.
 */
public class IMTypewa extends IMTypeString {

    /**
     * Displays the value stored in the database in a proper way and
     * fills form field properties.  This includes formatting, creation of
     * hyperlinks etc.
     */
    @Override
    public String displayField(String txt, String fn,
            Result rs,
            Properties formFieldProperties,
            IMSession imses) {
        // Because && binds tighter than ||, plain text is returned when both rs and
        // formFieldProperties are null, or whenever "usetabs" is not exactly "true".
        if (rs == null && formFieldProperties == null || !"true".equals(imses.
                sessionVariables.getProperty("usetabs"))) {
            return displayText(txt);
        } else {
            String url = null;
            // The label is taken from the full code before the prefix is stripped below, so
            // "error&schDevice" yields "error".
            String txtt = Helper.htmlEncode(displayText(txt));
            String tableparam = null;
            String value = null;
            String backParam = null;
            String validatorurl = null;

            if ("no".equals(txt)) {
                return displayText(txt);
            } else {
                // Keeps only what follows the first "&": "error&schDevice" becomes "schDevice"; a
                // code with no "&" is compared as is.
                int idx = txt.indexOf("&");
                if (idx != -1) {
                    txt = txt.substring(++idx, txt.length());
                }
                // The four order layouts share one page; if the 0ZID column has no value, SONR is
                // used as the key instead.
                if ("schOrder".equals(txt) || "schOrder.CheckIn".equals(txt) || "schOrder.CheckOut".equals(txt) 
                        || "schOrder.Cancel".equals(txt) ) {
                    validatorurl = "/scheduler/orders.jsp";
                    tableparam = "0ZID";
                    value = rs.getValue(tableparam);
                    if (value == null)
                        value = rs.getValue("SONR");
                } else if ("schPatient".equals(txt) || "schPatient.CheckIn".equals(txt)) {
                    validatorurl = "/scheduler/patients.jsp";
                    tableparam = "0PAI";
                    value = rs.getValue(tableparam); // no URLEncode here!
                } else if ("schDevice".equals(txt)) {
                    validatorurl = "/scheduler/devices.jsp";
                    tableparam = "0DID";
                    value = rs.getValue(tableparam);
                } else if ("schFacility".equals(txt)) {
                    validatorurl = "/scheduler/facilities.jsp";
                    tableparam = "0FID";
                    value = rs.getValue(tableparam);
                } else if ("schICD9".equals(txt)) {
                    validatorurl = "/scheduler/ICD9.jsp";
                    tableparam = "09ID";
                    value = rs.getValue(tableparam);
                } else if ("schInsurer".equals(txt)) {
                    validatorurl = "/scheduler/insurers.jsp";
                    tableparam = "0IID";
                    value = rs.getValue(tableparam);
                } else if ("schProcedure".equals(txt)) {
                    validatorurl = "/scheduler/procedures.jsp";
                    tableparam = "0HID";
                    value = rs.getValue(tableparam);
                } else if ("schReferrer".equals(txt)) {
                    validatorurl = "/scheduler/referrers.jsp";
                    tableparam = "0XID";
                    value = rs.getValue(tableparam);
                } else {
                    // An unknown layout name gives the encoded label with no link.
                    return txtt;
                }

                url = imses.request.getParameter("cContext");
                // The back link is the host plus the current request URI, with cContext appended
                // unencoded when the request has it.
                backParam = imses.httpx_host + imses.request.getRequestURI();
                if (url != null)
                    backParam += "?cContext=" + url;

                // A link is made only when the key column produced a value.
                if (value != null) {
                    // For example, txt "schDevice" with 0DID "17" gives
                    // "/scheduler/devices.jsp?cOp=SeeValidator&cLayout=schDevice&c0DID=17&cBack="
                    // followed by the URL-encoded back link.
                    url = validatorurl + "?cOp=SeeValidator&cLayout=" + txt
                            + "&c" + tableparam + "=" + value
                            + "&cBack="
                            + Helper.URLEncode(backParam);
                    return "<A href=\"" + Helper.htmlEncode(url) + "\">" + txtt + "</A>";
                } else {
                    return txtt;
                }
            }
        }
    }

    /**
     * Converts the value (code) loaded from database to the displayed text.
     * Returns "yes" if the part before "&" is "warning" or if there is no "&",
     * otherwise "error". If text == "no" (used for queries)
     * then no change is applied.
     */
    @Override
    public String displayText(String txt) {
        // "no" is used for queries and passes through unchanged.
        if ("no".equals(txt)) {
            return txt;
        }

        String prefix;

        // With no "&", the prefix defaults to "warning", so "abc" yields "yes" while "error&x"
        // yields "error".
        int idx = txt.indexOf("&");
        if (idx == -1) {
            prefix = "warning";
        } else {
            prefix = txt.substring(0, idx);
        }

        if ("warning".equals(prefix)) {
            return "yes";
        } else {
            return "error";
        }
    }

    /**
     * Creates the tag string for the mod file.
     */
    @Override
    protected String createModFileTag(String sTag, String sPrefix,
            String sString) {
        // For sTag "W" and sString "x" this gives -t "(W)" -r LO -v "x" followed by a newline; if
        // either is null, the result is empty.
        if (sTag != null && sString != null) {
            return "-t \"(" + sTag + ")\"" + " -r LO -v \"" + sString + "\""
                    + "\n";
        } else {
            return "";
        }
    }
}
