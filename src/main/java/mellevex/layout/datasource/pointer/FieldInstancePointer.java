/*
 * Points at one field in one row of a table by adding a required row ID to a FieldPointer. It
 * compares and hashes by source, row ID and field ID. It also converts itself to and from a form
 * input name, in which the row ID is base-36 encoded so its characters cannot clash with the '_'
 * separators.
 */
package mellevex.layout.datasource.pointer;

/**
 * This class represents a pointer to a precise form field.  
 */
public class FieldInstancePointer extends FieldPointer {

	/**
	 * The unique ID for this row in this table.
	 */
	public final String m_srowID;


	public FieldInstancePointer(FieldPointer fptr, String srowID) {
		super(fptr);
		if(srowID == null) {
			throw new RuntimeException("invalid FieldInstancePointer initialization: rowID is NULL.");
		}
		m_srowID = srowID;
	}
	
	public FieldInstancePointer(String ssource, String srowID, String sfieldID) {
		super(ssource, sfieldID);
		if(srowID == null) {
			throw new RuntimeException("invalid FieldInstancePointer initialization: rowID is NULL.");
		}
		m_srowID = srowID;
	}
	
	@Override
	public boolean equals(Object oo) {
		// Aggregate function and macro ID are not compared; only source, row ID and field ID
		// count.
		if((oo != null) && (oo instanceof FieldInstancePointer)) {
			FieldInstancePointer ffp = (FieldInstancePointer)oo;

			return m_source.equals(ffp.m_source) &&
			m_srowID.equals(ffp.m_srowID) && 
			m_sfieldID.equals(ffp.m_sfieldID);
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return m_srowID.hashCode()*100 + super.hashCode();
	}
	
	@Override
	public String toString() {
		return m_srowID + "@" + super.toString();
	}
	
	/**
	 * Reverses composeFormInputName and returns null for any name it cannot parse. For example,
	 * _FFP_report_1j__text_ gives source report, row ID 7 ('7' is code 55, which is 1j in base 36)
	 * and field text. The source ends at the first '_' after the prefix, and the field ends at the
	 * first '_' after the '__'.
	 */
	public static FieldInstancePointer decomposeFormInputName(String sname) {
		if(sname == null) return null;

		int ifirst = sname.indexOf(FORMFIELDPREFIX);
		if(ifirst < 0) return null;
		sname = sname.substring(ifirst + FORMFIELDPREFIX.length());

		ifirst = sname.indexOf('_');
		// ifirst < 1 also rejects an empty source.
		if(ifirst < 1) return null;
		String ssource = sname.substring(0,ifirst);
		sname = sname.substring(ifirst+1);

		ifirst = sname.indexOf("__");
		if(ifirst < 0) return null;
		String srowID = sname.substring(0, ifirst);
		srowID = maxRadDecode(srowID);

		if(srowID == null) return null;

		sname = sname.substring(ifirst+2);

		ifirst = sname.indexOf('_');
		if(ifirst < 0) return null;
		String sfieldID = sname.substring(0, ifirst);

		return new FieldInstancePointer(ssource, srowID, sfieldID);
	}
	
	public String composeFormInputName() {
		// Only the table name of the source is written, not its DataSourceNester ID.
		return (FORMFIELDPREFIX + m_source.m_stable + '_' + maxRadEncode(m_srowID) + "__" + m_sfieldID + '_');
	}
}
