/*
 * Collects a title, an optional table width, an HTML message and any number of buttons, then
 * getPrintable assembles them into one bordered HTML table string, with the title, message and
 * button rows in that order. print writes that string as one line to a JSP page, so nothing is
 * sent until print is called.
 */
package mellevex.util;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.jsp.JspWriter;

/**
 * A box with a title, a message and buttons, printed as an HTML table.
 */
public class MessageBox {
    protected String m_title;
    protected String m_width;
    protected StringBuffer m_message = new StringBuffer();
    protected Vector<Button> m_buttons = new Vector<Button>();

    public MessageBox(String title, String width) {
        m_title = title;
        m_width = width;
    }

    public void setMessage(String html) {
        // Replaces any earlier message rather than appending to it; the text is inserted
        // unescaped, so it must already be HTML.
        m_message = new StringBuffer(html);
    }

    public void addButton(Button button) {
        m_buttons.add(button);
    }

    public String getTitle() {
        return m_title;
    }

    /** The HTML of the box. */
    public String getPrintable() {
        StringBuffer sb = new StringBuffer();
        sb.append("<TABLE border=1 cellpadding=8 cellspacing=0");
        // Both null and "" leave the width attribute out, so the table takes its default width.
        if (m_width != null && !"".equals(m_width))
            sb.append(" width=\"").append(m_width).append("\"");
        sb.append(">\n");
        // Only null skips the header row; an empty title still prints an empty TH row.
        if (m_title != null)
            sb.append("<TR><TH>").append(m_title).append("</TH></TR>\n");
        sb.append("<TR><TD align=center>").append(m_message).append("</TD></TR>\n");
        // The button row appears only when at least one button was added, and each button's HTML
        // ends with a newline.
        if (!m_buttons.isEmpty()) {
            sb.append("<TR><TD align=center>");
            for (Button b : m_buttons)
                sb.append(b.getPrintable()).append("\n");
            sb.append("</TD></TR>\n");
        }
        sb.append("</TABLE>\n");
        return sb.toString();
    }

    public void print(JspWriter out) throws IOException {
        out.println(getPrintable());
    }
}
