package mellevex.util;

/**
 * Splits a string at a delimiter character; unlike java.util.StringTokenizer it keeps the empty
 * tokens between adjacent delimiters: "a^^b" gives "a", "" and "b", and "" gives one empty token.
 */
public class IMStringTokenizer {
    private String m_string;
    private char m_delim;
    private int m_pos;

    public IMStringTokenizer(String s, char delim) {
        m_string = s;
        m_delim = delim;
        m_pos = 0;
    }

    public boolean hasMoreTokens() {
        return m_pos <= m_string.length();
    }

    /** The next token; past the last one, null. */
    public String nextToken() {
        if (!hasMoreTokens())
            return null;
        int end = m_string.indexOf(m_delim, m_pos);
        if (end == -1)
            end = m_string.length();
        String token = m_string.substring(m_pos, end);
        m_pos = end + 1;
        return token;
    }
}
