package mellevex.jsputil;

import mellevex.imsession.IMSession;
import mellevex.util.Helper;

/**
 * DICOM helpers of the pages.
 */
public class DicomToolbox {
    /**
     * The form rows that edit the tag mappings of the coercion file, posted back as "content": one
     * text field for each line "gggg,eeee=value" of the file, read-only with disabled, and with
     * newRow one empty field more for a new mapping.
     */
    public static String getMappingForm(IMSession session, String actionName, String formName, boolean disabled, boolean newRow, String coercionFile) {
        StringBuffer work = new StringBuffer();
        String text = Helper.readTextFile(coercionFile);
        String[] lines = (text == null) ? new String[0] : text.split("\n");
        work.append("<TR bgcolor=\"#E0E0E0\"><TD align=right valign=top>" + Helper.htmlEncode(actionName)
            + " mappings (gggg,eeee=value):</TD><TD>");
        for (int i = 0; i <= lines.length; i++) {
            String line = (i < lines.length) ? lines[i].trim() : "";
            if (i < lines.length ? !"".equals(line) : newRow) {
                work.append("<INPUT type=\"text\" size=40 name=\"content\" value=\"" + Helper.htmlEncode(line) + "\"");
                work.append(disabled ? " disabled><BR>\n" : "><BR>\n");
            }
        }
        work.append("</TD></TR>");
        return work.toString();
    }
}
