/*
 * Prints messages as "facility.severity ident: message" on standard error; option is ignored and
 * severity prints as its number, e.g. facility "local0", severity 6 gives "local0.6".
 */
package mellevex.util;

/**
 * Writes syslog-style lines ("facility.severity ident: message") to standard error.
 */
public class Syslog {
    public static final int LOG_ERR   = 3;
    public static final int LOG_INFO  = 6;
    public static final int LOG_DEBUG = 7;

    String m_ident;
    String m_facility;

    public Syslog(String ident, int option, String facility) {
        m_ident = ident;
        m_facility = facility;
    }

    public void syslog(int severity, String msg) {
        System.err.println(m_facility + "." + severity + " " + m_ident + ": " + msg);
    }
}
