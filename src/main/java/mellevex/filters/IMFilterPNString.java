/*
 * A filter string that is either select style, handled by IMFilterString, or a pnfilter holding
 * five independent lists of parts. The pnfilter form serializes as "<pnfilter", then '!' if
 * globally negated, '~' if not strict, '>', the five lists separated by '^' with parts joined by
 * ';', and "</pnfilter>". parseFilterString reads this form, or delegates and puts the parsed
 * parts into slot 0. getSQLClause ANDs one OR group of regexp tests per list and wraps the whole
 * in NOT when negated.
 */
package mellevex.filters;

import mellevex.exception.IMException;
import mellevex.util.Helper;
import mellevex.util.IMStringTokenizer;

import java.util.ArrayList;
import java.util.List;

public class IMFilterPNString extends IMFilterString {

	private static final String PNFILTERPREFIX = "<pnfilter";
	private static final String PNFILTERSUFFIX = "</pnfilter>";
	/**
	 * There are always five slots, so any pnIndx passed to the indexed methods must be 0 to 4.
	 */
	private List<IMFilterStringPart>[] m_pnFSPs = new List[5];
	
	public IMFilterPNString() {
		m_pnFSPs[0] = new ArrayList<IMFilterStringPart>();
		m_pnFSPs[1] = new ArrayList<IMFilterStringPart>();
		m_pnFSPs[2] = new ArrayList<IMFilterStringPart>();
		m_pnFSPs[3] = new ArrayList<IMFilterStringPart>();
		m_pnFSPs[4] = new ArrayList<IMFilterStringPart>();
	}
	
	/**
	 * Adding any part switches the filter out of select style and marks it in use.
	 */
	public void addFilterStringPart(int indx, IMFilterStringPart fsp) {
		m_isSelectStyle = false;
		m_isInUse=true;
		m_pnFSPs[indx].add(fsp);
	}
		
	public static boolean isFilterPNStyle(String ff) {		
		return ((ff != null) && ff.startsWith(PNFILTERPREFIX) && ff.endsWith(PNFILTERSUFFIX));
	}
	
	public void clear() {
		super.clear();
		for (int i = 0; i < m_pnFSPs.length; i++)
			m_pnFSPs[i].clear();
	}
	
	/**
	 * Empty lists still emit separators, so every pn output has exactly four '^'. For example, a
	 * negated, strict filter whose list 0 generates parts p1 and p2 gives
	 * "<pnfilter!>p1;p2^^^^</pnfilter>".
	 */
	public String generateFilterString() {
		if (m_isSelectStyle)
			return super.generateFilterString();
		else if (!m_isInUse)
			return "";
		else {
			StringBuffer sb = new StringBuffer(PNFILTERPREFIX);
			if (m_isGloballyNegated)
				sb.append("!");
			if (!m_isGloballyStrict)
				sb.append("~");
			sb.append(">");
			for (int i = 0; i < m_pnFSPs.length; i++) {
				StringBuffer fsb = new StringBuffer();
				for (int j = 0; j < m_pnFSPs[i].size(); j++) {
					IMFilterStringPart tmpfsp = m_pnFSPs[i].get(j);
					if (fsb.length()>0)					
						fsb.append(";");
					fsb.append(tmpfsp.generateFilterStringPart());
				}
				sb.append(fsb.toString());
				if (i < m_pnFSPs.length - 1)
					sb.append("^");
			}
			sb.append(PNFILTERSUFFIX);
			return sb.toString();
		}
	}

	public IMFilterStringPart[] getFilterStringParts() {
		if (!m_isSelectStyle)
			throw new RuntimeException("what should I do?");
		else
			return super.getFilterStringParts();
	}
	
	public IMFilterStringPart[] getFilterStringParts(int pnIndx) {
		return m_pnFSPs[pnIndx].toArray(new IMFilterStringPart[0]);
	}
	
	/**
	 * An empty list counts as not restrictive; otherwise every part must be restrictive. isFalse
	 * applies the same rule to isFalse.
	 */
	public boolean isRestrictive(int pnIndx) {
		List<IMFilterStringPart> pnList = m_pnFSPs[pnIndx];
		if (pnList.size() == 0)
			return false;
		for (int i = 0; i < pnList.size(); i++) {
			IMFilterStringPart tmpfsp = pnList.get(i);
			if (!tmpfsp.isRestrictive())
				return false;
		}
		return true;
	}
	
	public boolean isFalse(int pnIndx) {
		List<IMFilterStringPart> pnList = m_pnFSPs[pnIndx];
		if (pnList.size() == 0)
			return false;
		for (int i = 0; i < pnList.size(); i++) {
			IMFilterStringPart tmpfsp = pnList.get(i);
			if (!tmpfsp.isFalse())
				return false;
		}
		return true;
	}

	public boolean isAnyPartRestrictive() {
		for (int i = 0; i < m_pnFSPs.length; i++)
			if (isRestrictive(i))
				return true;
		return false;
	}

	/** Returns the cache filtering part of the given IMFilterPNString,
	 *  or an empty string if it is globally negated or has no content.
	 */
	String getQRPreFilter() {
		// A negated filter gives no prefilter. Otherwise each non-empty part content is prefixed
		// with '*' and one '*' closes the pattern, so contents ab and cd give "*ab*cd*".
		if (m_isGloballyNegated)
			return "";
		StringBuffer qrClause = new StringBuffer();
		for (int i = 0; i < m_pnFSPs.length; i++) {
			IMFilterStringPart[] wildFSPs = m_pnFSPs[i].toArray(new IMFilterStringPart[0]);
			if (wildFSPs == null)
				continue;
			for (int j = 0; j < wildFSPs.length; j++) {
				String tmp = wildFSPs[j].getContent(true, false);
				if ((tmp == null) || ("".equals(tmp)))
					continue;
				qrClause.append("*").append(tmp);
			}
		}
		if (qrClause.length()==0)
			return "";
		qrClause.append("*");
		return qrClause.toString();
	}
	
    public String getQRClause(String columnName, boolean allowNull) {
		if (!m_isSelectStyle) {
			String pnString = getQRPreFilter();
			// Output takes the form "(column) [pattern]" plus a newline, with empty brackets when
			// the prefilter is empty.
			return "("+columnName+") ["+pnString+"]\n";
		} else
			return super.getQRClause(columnName, allowNull);
	}	
	
	public String getSQLClause(String tableName, boolean allowNull) {
		if (m_isSelectStyle)
			return super.getSQLClause(tableName, allowNull);
		else {
			StringBuffer sqlClause = new StringBuffer(256);
			for (int i = 0; i < m_pnFSPs.length; i++) 
				sqlClause.append(regexpFilterSQLClauseAND(tableName, i)); // Mutually independent		
			if (sqlClause.length()==0)
				return sqlClause.toString();
			else if (m_isGloballyNegated) {
				// Every non-empty list adds " AND (...)", so dropping the first five characters
				// leaves "(g0) AND (g1)". The result is then " AND NOT ((g0) AND (g1))".
				String sqlClauseOR = sqlClause.toString().substring(5); // skip the first " AND "
				return " AND NOT (" + sqlClauseOR + ")";
			} else
				return sqlClause.toString();
		}
	}
	
	/**
	 * Builds one list's OR group, testing the column padded with four '^' against each part's
	 * regexp for this index. With two parts, the second negated, it gives " AND (concat(t,'^^^^')
	 * rlike r1 OR concat(t,'^^^^') not rlike r2)".
	 */
	public String regexpFilterSQLClauseAND(String tableName, int pnIndx) {
		IMFilterStringPart[] wildFSPs = m_pnFSPs[pnIndx].toArray(new IMFilterStringPart[0]);
		StringBuffer whereClause = new StringBuffer();
		for (int j = 0; j < wildFSPs.length; j++) {
			if (whereClause.length()>0)
				whereClause.append(" OR "); // Strict OR !
			whereClause.append("concat("+tableName+",'^^^^')"+(wildFSPs[j].isNegated()? " not" : "")+" rlike "+wildFSPs[j].singleFilter2Regexp(pnIndx));
		}
		if (whereClause.length()> 0)
			return " AND ("+whereClause+")"; // Strict AND !
		else
			return "";		
	}
	
	
	public void parseFilterString(String filterString) throws IMException {
		clear();
		if (!isFilterPNStyle(filterString)) {
			super.parseFilterString(filterString);
			// Slot 0 now refers to the same list object as m_fspList.
			m_pnFSPs[0]=m_fspList; 
		}
		else {
			m_isSelectStyle = false;
			String pnString = filterString.substring(PNFILTERPREFIX.length(), filterString.length()-PNFILTERSUFFIX.length());
			m_isGloballyNegated = pnString.startsWith("!");
			if (m_isGloballyNegated)
				pnString = pnString.substring(1);
			m_isGloballyStrict = !pnString.startsWith("~");
			if (!m_isGloballyStrict)
				pnString = pnString.substring(1);
			// Drops the '>' that closes the opening tag after the optional flags.
			pnString = pnString.substring(1);
			IMStringTokenizer itk = new IMStringTokenizer(pnString, '^');
			// Tokens beyond the fifth are ignored, and missing tokens leave the later lists empty.
			for (int pnIndx = 0; pnIndx < m_pnFSPs.length; pnIndx++) {
				if (!itk.hasMoreTokens())
					break;
				String pSubString = itk.nextToken();
				// Each parse call consumes one part and returns the rest of the token. The loop
				// ends when the rest is empty.
				while (pSubString.length()>0) {
					IMFilterStringPart pFSP = new IMFilterStringPart(this);
					try {
						pSubString = pFSP.parseFilterStringPart(pSubString);
					} catch (IMException e) {
						Helper.DEBUG("IMFilterString.parseFilterString", "error: " + e.getMessage());
						throw e;
					}
					addFilterStringPart(pnIndx, pFSP);
				}
			}
		}
	}

	/**
	 * Only the flag changes; it affects the '~' written by generateFilterString.
	 */
	public void setStrict(boolean isStrict) {
		m_isGloballyStrict = isStrict;
		
	}


	public boolean isStrict() {
		return m_isGloballyStrict;
	}

	
}
