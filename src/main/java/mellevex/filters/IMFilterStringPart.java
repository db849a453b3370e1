package mellevex.filters;

import mellevex.exception.IMException;
import mellevex.util.Helper;

/**
 * One part of a filter string: a value with '*' (any characters) and '?' (one character)
 * wildcards, negated by a leading '!'. The parts of a filter string are separated by ';'.
 * A value matches a whole field (or person-name component); when the owning filter is not
 * strict it matches the start of it.
 */
public class IMFilterStringPart {

	private static final String REGEXP_SPECIALS = "\\.[]{}()+*?^$|";

	private IMFilterString m_owner;
	private boolean m_isNegated = false;
	private String m_content = "";

	public IMFilterStringPart(IMFilterString owner) {
		m_owner = owner;
	}

	/** Takes one part from the start of s and returns what follows its ';'. */
	public String parseFilterStringPart(String s) throws IMException {
		m_isNegated = s.startsWith("!");
		if (m_isNegated)
			s = s.substring(1);
		int end = s.indexOf(';');
		if (end == -1) {
			m_content = s;
			return "";
		}
		m_content = s.substring(0, end);
		return s.substring(end + 1);
	}

	public String generateFilterStringPart() {
		return (m_isNegated ? "!" : "") + m_content;
	}

	/** True unless the part lets every value through. */
	public boolean isRestrictive() {
		return m_isNegated || !matchesAll();
	}

	/** True when the part lets no value through. */
	public boolean isFalse() {
		return m_isNegated && matchesAll();
	}

	public boolean isNegated() {
		return m_isNegated;
	}

	/**
	 * The value of the part. Without wildcards, null when the value holds one; without negated,
	 * null when the part is negated (it then selects no value of its own).
	 */
	public String getContent(boolean wildcards, boolean negated) {
		if (m_isNegated && !negated)
			return null;
		if (!wildcards && (m_content.indexOf('*') != -1 || m_content.indexOf('?') != -1))
			return null;
		return m_content;
	}

	/**
	 * The quoted regular expression that matches a value whose pnIndx-th '^'-separated component
	 * matches this part, for "concat(column,'^^^^') rlike ...".
	 */
	public String singleFilter2Regexp(int pnIndx) {
		return "'" + Helper.sqlEncode("^([^^]*\\^){" + pnIndx + "}" + toRegexp("[^^]") + "\\^") + "'";
	}

	/** The quoted regular expression that matches a whole value matching this part. */
	String filter2Regexp() {
		return "'" + Helper.sqlEncode("^" + toRegexp(".") + "$") + "'";
	}

	/** The value as a regular expression; anyChar matches one character of a value. */
	private String toRegexp(String anyChar) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < m_content.length(); i++) {
			char c = m_content.charAt(i);
			if (c == '*')
				sb.append(anyChar).append('*');
			else if (c == '?')
				sb.append(anyChar);
			else {
				if (REGEXP_SPECIALS.indexOf(c) != -1)
					sb.append('\\');
				sb.append(c);
			}
		}
		if (!m_owner.m_isGloballyStrict)
			sb.append(anyChar).append('*');
		return sb.toString();
	}

	private boolean matchesAll() {
		String pattern = m_owner.m_isGloballyStrict ? m_content : m_content + "*";
		return pattern.length() > 0 && pattern.replace("*", "").length() == 0;
	}
}
