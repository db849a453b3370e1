package mellevex.layout.validator;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * Walks over records of a scheduler table; each record maps colids to values.
 */
public class RecordIterator {
	Vector<Properties> m_records;
	int m_index = -1;

	RecordIterator(Vector<Properties> records) {
		m_records = records;
	}

	public boolean isEmpty() {
		return m_records.isEmpty();
	}

	/** Moves to the next record; false at the end. */
	public boolean next() {
		return ++m_index < m_records.size();
	}

	/**
	 * The records of another table that belong to the current one: the rows of table that hold the
	 * current record's values in the columns both have (a natural join with the current record).
	 */
	public RecordIterator getIterator(String table) {
		Vector<Properties> rows = new Vector<Properties>();
		try {
			Properties dbNames = getDbNames(null);
			Properties columns = getDbNames(table);
			Properties current = m_records.get(m_index);
			StringBuffer sql = new StringBuffer("select * from " + table);
			Vector<String> values = new Vector<String>();
			for (String colid : current.stringPropertyNames()) {
				String dbName = dbNames.getProperty(colid);
				if (dbName != null && columns.containsValue(dbName)) {
					sql.append(values.isEmpty() ? " where " : " and ").append(dbName + "=?");
					values.add(current.getProperty(colid));
				}
			}
			PreparedStatement ps = IMEnv.getDB().prepareStatement(sql.toString());
			for (int i = 0; i < values.size(); i++)
				ps.setString(i + 1, values.get(i));
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Properties row = new Properties();
				for (String colid : columns.stringPropertyNames()) {
					String value = rs.getString(columns.getProperty(colid));
					if (value != null)
						row.setProperty(colid, value);
				}
				rows.add(row);
			}
			rs.close();
			ps.close();
		} catch (SQLException e) {
			Helper.ERRORLOG("RecordIterator.getIterator", table + ": " + Helper.toString(e));
		}
		return new RecordIterator(rows);
	}

	/** The colids and their columns: of the table, or of every table when it is null. */
	static Properties getDbNames(String table) throws SQLException {
		PreparedStatement ps = IMEnv.getDB().prepareStatement("select COLID, DBNAME from "
			+ IMEnv.getEnv("FIELDSTBL") + ((table == null) ? "" : " natural join Dctables where TABLENAME=?"));
		if (table != null)
			ps.setString(1, table);
		ResultSet rs = ps.executeQuery();
		Properties dbNames = new Properties();
		while (rs.next())
			dbNames.setProperty(rs.getString("COLID"), rs.getString("DBNAME"));
		rs.close();
		ps.close();
		return dbNames;
	}

	public String getValue(String colid) {
		return m_records.get(m_index).getProperty(colid);
	}

	/** Sets the value of the current record; null removes it. */
	public void setValue(String colid, String value) {
		if (value == null)
			m_records.get(m_index).remove(colid);
		else
			m_records.get(m_index).setProperty(colid, value);
	}
}
