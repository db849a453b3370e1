package mellevex.layout.validator;

import java.util.Properties;
import java.util.Vector;

/**
 * Validates a record of a scheduler table: mandatory errors, primary warnings, non-editable
 * colids, and values copied into the record when a field changes. A page runs it with run().
 */
public abstract class DBValidator extends Validator {
	protected String m_schProcedureTable = "SchedulerProcedure";
	protected String m_schFacilityTable = "SchedulerFacility";

	RecordIterator m_record;
	RecordIterator m_refreshingRecords;
	String m_refreshType;
	String m_refreshingColid;
	Properties m_result;

	/**
	 * Runs preValidate and validate on one record (colid to value) of a scheduler table. After a
	 * field change the page passes refreshType "fieldChange", the changed colid and its rows that
	 * the change concerns (null: none); the values the validator sets are changed in record and in
	 * those rows.
	 * @return the colids, comma-separated, under "MandatoryError", "PrimaryWarning" and
	 *         "NonEditable"; a key is absent when it has none
	 */
	public Properties run(Properties record, String refreshType, String refreshingColid,
		Vector<Properties> refreshingRecords) {
		Vector<Properties> records = new Vector<Properties>();
		records.add(record);
		m_record = new RecordIterator(records);
		m_record.next();
		m_refreshingRecords = new RecordIterator((refreshingRecords == null) ? new Vector<Properties>() : refreshingRecords);
		m_refreshType = refreshType;
		m_refreshingColid = refreshingColid;
		m_result = new Properties();
		preValidate();
		validate();
		return m_result;
	}

	void addResult(String kind, String colid) {
		String colids = m_result.getProperty(kind);
		m_result.setProperty(kind, (colids == null) ? colid : colids + "," + colid);
	}

	protected void preValidate() {
	}

	public void validate() {
	}

	/** An error when the colid has no value. */
	protected void setMandatoryError(String colid) {
		String value = getValue(colid);
		if (value == null || "".equals(value))
			addResult("MandatoryError", colid);
	}

	/** The value of the record; null if unset. */
	protected String getValue(String colid) {
		return m_record.getValue(colid);
	}

	protected void setNonEditable(String colid) {
		addResult("NonEditable", colid);
	}

	protected String getRefreshType() {
		return m_refreshType;
	}

	protected String getRefreshingColid() {
		return m_refreshingColid;
	}

	protected RecordIterator getRefreshingRecords() {
		return m_refreshingRecords;
	}

	/** The rows of a table that belong to the record. */
	protected RecordIterator getIterator(String table) {
		return m_record.getIterator(table);
	}

	/**
	 * Sets each {from, to} pair: the record's "to" takes the value of "from" in the current record
	 * of source, or in the record itself when source is null. params is not used.
	 */
	protected void copyValues(String[][] fromTo, RecordIterator source, Object params) {
		for (int i = 0; i < fromTo.length; i++)
			m_record.setValue(fromTo[i][1], ((source == null) ? m_record : source).getValue(fromTo[i][0]));
	}

	/** A warning on each of the colids that has no value. */
	protected void setPrimaryWarning(String[] colids) {
		for (int i = 0; i < colids.length; i++) {
			String value = getValue(colids[i]);
			if (value == null || "".equals(value))
				addResult("PrimaryWarning", colids[i]);
		}
	}
}
