package mellevex.filters;

import mellevex.exception.IMException;

import java.util.ArrayList;
import java.util.List;

/**
 * A worklist filter on a string column: select-style filter strings of ';'-separated parts
 * (see IMFilterStringPart), of which a value must match one.
 */
public class IMFilterString {

	protected boolean m_isSelectStyle = true;
	protected boolean m_isInUse = false;
	protected boolean m_isGloballyNegated = false;
	protected boolean m_isGloballyStrict = true;
	protected List<IMFilterStringPart> m_fspList = new ArrayList<IMFilterStringPart>();

	public void clear() {
		m_isSelectStyle = true;
		m_isInUse = false;
		m_isGloballyNegated = false;
		m_isGloballyStrict = true;
		m_fspList = new ArrayList<IMFilterStringPart>();
	}

	public String generateFilterString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < m_fspList.size(); i++) {
			if (i > 0)
				sb.append(";");
			sb.append(m_fspList.get(i).generateFilterStringPart());
		}
		return sb.toString();
	}

	public IMFilterStringPart[] getFilterStringParts() {
		return m_fspList.toArray(new IMFilterStringPart[0]);
	}

	/**
	 * The query/retrieve key "(column) [value]": the value of a single part that is not negated,
	 * else the empty value, which matches all.
	 */
	public String getQRClause(String columnName, boolean allowNull) {
		String value = null;
		if (m_fspList.size() == 1)
			value = m_fspList.get(0).getContent(true, false);
		if (value == null)
			value = "";
		else if (!m_isGloballyStrict)
			value = value + "*";
		return "(" + columnName + ") [" + value + "]\n";
	}

	/**
	 * " AND (...)" selecting the rows whose column matches one of the parts, or "" without parts.
	 * With allowNull a negated part also lets the rows through whose column is NULL.
	 */
	public String getSQLClause(String columnName, boolean allowNull) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < m_fspList.size(); i++) {
			IMFilterStringPart fsp = m_fspList.get(i);
			if (i > 0)
				sb.append(" OR ");
			String cond = columnName + (fsp.isNegated() ? " not" : "") + " rlike " + fsp.filter2Regexp();
			if (fsp.isNegated() && allowNull)
				cond = "(" + columnName + " is null OR " + cond + ")";
			sb.append(cond);
		}
		return (sb.length() == 0) ? "" : " AND (" + sb + ")";
	}

	public void parseFilterString(String filterString) throws IMException {
		clear();
		String rest = (filterString == null) ? "" : filterString;
		while (rest.length() > 0) {
			IMFilterStringPart fsp = new IMFilterStringPart(this);
			rest = fsp.parseFilterStringPart(rest);
			m_fspList.add(fsp);
			m_isInUse = true;
		}
	}
}
