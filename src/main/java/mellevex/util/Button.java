/*
 * Builds HTML for buttons and images, either as script calls to page functions getImage, getButton
 * and getInputButton or, for Lynx sessions, as plain submit inputs. Instances describe a single
 * link button that is rendered in one of three ways by getPrintable.
 */
package mellevex.util;

import mellevex.imsession.IMSession;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * Produces HTML/JavaScript code for buttons and images.
 */
public class Button {

    /**
     * When m_printable is non-null, it replaces all of these fields at render time.
     */
    private String m_url;
    private String m_img;
    private String m_alt;
    /**
     * Defaults to true, so the three-argument constructor renders through the page's getButton
     * script.
     */
    private boolean m_handlesResolution = true;
    private String m_printable = null;

    public static void printJsButton(IMSession session, String image,
            String alt) throws IOException {
        session.out.print(getJsButton(session, image, alt));
    }

    /**
     * Prefixes the button art directory, so "ok.gif" becomes "/art/b/ok.gif".
     */
    public static String getJsImage(IMSession session, String image, int width,
            int height, String alt) {
        return getJsImage2(session, "/art/b/" + image, width, height, alt);
    }
    
    public static String getJsImage2(IMSession session, String image, int width,
            int height, String alt) {
        // A null session is accepted here and treated as non-Lynx; a Lynx session gets no image at
        // all.
        if (session != null && session.isLynx()) {
            return "";
        }
        return "<script language=\"JavaScript\">" + "getImage(\"" + image
                + "\", " + width + ", " + height + ", \"" + alt + "\");"
                + "</script>";
    }

    public static String getJsButton(IMSession session, String image, String alt) {
        // The session must be non-null here; for Lynx, the image name becomes the input's name and
        // alt its visible label.
        if (!session.isLynx()) {
            return "<script language=\"JavaScript\">" + "getButton(\"" + image
                    + "\", \"" + alt + "\");" + "</script>";
        } else {
            return "<input type=\"submit\" name=\"" + image + "\" value=\"" 
                    + alt + "\">";
        }
    }

    public static void printJsInputButton(IMSession session, String title,
            String image, String alt) throws IOException {
        // Writes the same markup that getJsInputButton returns.
        if (!session.isLynx()) {
            session.out.print("<script language=\"JavaScript\">"
                    + "getInputButton(\"" + title + "\", \"" + image + "\", " + "\""
                    + alt + "\");" + "</script>");
        } else {
            session.out.print("<input type=\"submit\" name=\"" + image
                    + "\" value=\"" + alt + "\">");
        }
    }
    
    public static String getJsInputButton(IMSession session, String title,
            String image, String alt) {
        if (!session.isLynx()) {
            return "<script language=\"JavaScript\">"
                    + "getInputButton(\"" + title + "\", \"" + image + "\", " + "\""
                    + alt + "\");" + "</script>";
        } else {
            return "<input type=\"submit\" name=\"" + image
                + "\" value=\"" + alt + "\">";
        }
    }

    /**
     * Constructor.
     * 
     * @param url
     *            The url or an expression (e.g. JavaScript) which evaluates to
     *            an URL.
     * @param img
     *            The image's url.
     * @param alt
     *            A string which is shown as hint in the status line of the
     *            browser.
     */
    public Button(String url, String img, String alt) {
        m_url = url;
        m_img = img;
        m_alt = alt;
    }

    /**
     * Passing false renders a plain IMG tag instead of the script call.
     */
    public Button(String url, String img, String alt, boolean handlesResolution) {
        m_url = url;
        m_img = img;
        m_alt = alt;
        m_handlesResolution = handlesResolution;
    }

    /**
     * The given markup is returned verbatim by getPrintable; url, img and alt stay null.
     */
    public Button(String printable) {
        m_printable = printable;
    }

    /**
     * Prints a button in HTML.
     */
    public void print(JspWriter out) throws IOException {
        out.println(getPrintable());
    }

    public String getPrintable() {
        // Precedence is: printable markup, then the script button, then the IMG tag; the anchor's
        // onMouseOver puts alt in the status bar and returns true.
        if (null != m_printable) {
            return m_printable;
        } else if (m_handlesResolution) {
            return "<A href=\"" + m_url + "\" "
                    + "onMouseOver=\"window.status='" + m_alt + "'; "
                    + "return true;\">"
                    + "<script language=\"JavaScript\">"
                    + "getButton(\"" + m_img + "\", \"\")"
                    + "</script></A>";
        } else {
            return "<A href=\"" + m_url + "\" "
                    + "onMouseOver=\"window.status='" + m_alt + "'; "
                    + "return true;\">"
                    + "<IMG src=\"" + m_img + "\" border=0 alt=\"" + m_alt
                    + "\"></A>";
        }

    }
}
