package mellevex.util;

import mellevex.imsession.IMSession;

/**
 * JavaScript snippets for pages.
 */
public class JSHelper {
    /** The script that shows an icon image with its alternative text; nothing for a text browser. */
    public static String getJsImage(IMSession session, String icon, String alt) {
        if (session != null && session.isLynx())
            return "";
        return "<script language=\"JavaScript\">getImage(\"" + icon + "\", \"" + alt + "\");</script>";
    }
}
