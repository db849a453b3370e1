/*
 * Brings the SQL tables described in the Dctables dictionary into line with it, using one shared
 * static JDBC connection to MySQL. For each requested table, runCommand checks that Dctables lists
 * it, then either builds a CREATE TABLE from the field, type and index dictionaries or, if the
 * table exists, compares database metadata with the dictionary and queues ALTER statements that
 * add, change or relax columns and drop or add indices. Queued additions run first, then optional
 * per-field shell scripts, then changes, then drops of columns holding only NULLs. Finally
 * onTableChanged back-fills data for added or changed columns. Statement-running methods call
 * createDBconnection first, so the connection is opened lazily and reused.
 */
package cases;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;
import mellevex.util.IMScript;
import mellevex.util.Syslog;

import java.io.File;
import java.io.FileFilter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Check if Tables in MySQL and Dctables are consistent; fix, create, delete, add columns if needed!
 * Table matching is done by comparing NOT NULL Flags, Type, Length and Default value
 */
public class SqlTables extends IMScript
{
	/**
	 * Modes passed to onTableChanged: ADD for a column that was just added, CHANGE for a column
	 * whose definition was altered.
	 */
	static final int CONVERT_MODE_ADD	  = 1;
	static final int CONVERT_MODE_CHANGE = 2;
	/**
	 * Directory of optional shell scripts: create<COLID>.sh runs after a column with that COLID is
	 * added, and remove<table>_<field>.sh runs for a column that exists only in SQL.
	 */
	static final String SCRIPTSDIRECTORY = IMEnv.getEnv("CASES_HOME")+"/databasescripts/";
	/**
	 * Tables checked by runCommand when no table names are passed as arguments.
	 */
	static String[] m_tables = {
	                             IMEnv.getEnv("STUDYTBL"),
	                             IMEnv.getEnv("OBJECTTBL"),
	                             IMEnv.getEnv("REPORTTBL")
	                           };
	/**
	 * Built once in the static block below; if construction throws, the error goes only to
	 * Helper.DEBUG and the field stays null.
	 */
	static Syslog logger = null;
	static {
		try {
			logger = (new Syslog("SqlTables", 0, IMEnv.getEnv("LOG_FACILITY")));
		} catch (Throwable t) {
		    Helper.DEBUG("SqlTables",Helper.throwable2String(t));
		
		}
	}

	/**
	 * Single connection shared by all static methods; createDBconnection replaces it whenever
	 * hasDBConnection reports it unusable.
	 */
	static Connection DB = null;
	
	/**
	 * The connection counts as live only if it is non-null, not closed and can run a trivial
	 * query; any exception during the probe counts as no connection.
	 */
	static boolean hasDBConnection() {
	  if(DB == null) return false;
	  try {
	    if(DB.isClosed()) return false;
	    Statement stmt = DB.createStatement();
	    ResultSet set = stmt.executeQuery("select 1");
	    set.close();
	    stmt.close();
	    return true;
	  } catch(Throwable t) {
	  }
	  return false;
	}

	/**
	 * Returns at once if the current connection passes hasDBConnection. Otherwise it builds the
	 * URL from MYSQL_HOST (default localhost) and MYSQL_TCP_PORT, loads the driver class named in
	 * MYSQL_JDBC_DRIVER, and connects to the imagemedical database as the USER value with no
	 * password. SQL errors propagate unchanged; any other failure, such as an unknown driver
	 * class, becomes an SQLException.
	 */
	private static void createDBconnection() throws SQLException{
		if(hasDBConnection()) return;
		try {
			String host =  IMEnv.getEnv("MYSQL_HOST");
			if(host == null) host =  "localhost";
			String url = "jdbc:mysql://"+host+":"+IMEnv.getEnv("MYSQL_TCP_PORT")+"/"+"imagemedical"+"?dontTrackOpenResources=true&jdbcCompliantTruncation=false";
			Class.forName(IMEnv.getEnv("MYSQL_JDBC_DRIVER")).newInstance();
			DB = DriverManager.getConnection(url,IMEnv.getEnv("USER"),null);
		} catch(SQLException e) {
			throw e; 
		} catch (Throwable t) {
			throw new SQLException("No Environment for SQL connection!");
		}
	}

	/*
	* create Table 'table'
	*/
	static boolean createTable(String table) throws SQLException
	{
		// Column and index clauses collect here, while the CREATE TABLE header goes into a
		// separate buffer, because whether a synthetic ID column must be put first is known only
		// after all fields are read.
		StringBuffer sb = new StringBuffer();
		String autoincrement = null;
		createDBconnection();
		// Joins the field dictionary, type dictionary and Dctables on VR and COLID for this table,
		// ordered by field ID, so the columns are created in dictionary order.
		PreparedStatement stmt = DB.prepareStatement("SELECT f.DBNAME, f.ISNOTNULL, t.DBTYPE, t.LEN, f.MAXLEN, t.DEFVAL, tab.AUTO_INC FROM "+IMEnv.getEnv("FIELDSTBL")+" as f, "+IMEnv.getEnv("TYPESTBL")+" as t, Dctables as tab"+" WHERE f.VR=t.VR and f.COLID=tab.COLID AND tab.TABLENAME='"+table+"' ORDER BY f.ID");
		ResultSet rs = stmt.executeQuery();
		while (rs.next())
		{
			String name = rs.getString("f.DBNAME");
			// A field named ID becomes the key for the closing UNIQUE clause, and this also keeps
			// the synthetic ID column from being added.
			if("ID".equals(name)) autoincrement ="ID";
			String notnull = rs.getString("f.ISNOTNULL");
			String type = rs.getString("t.DBTYPE");
			int len = rs.getInt("t.LEN");
			int maxlen = rs.getInt("f.MAXLEN");
			String defval = rs.getString("t.DEFVAL");
			String inc = rs.getString("tab.AUTO_INC");
			// A set MAXLEN that is smaller than the type's LEN narrows it. For example, LEN 64
			// with MAXLEN 16 gives 16, while MAXLEN 0 or 80 keeps 64.
			if (maxlen != 0 && maxlen < len) len = maxlen;
			String sep ="";
			// For character types the length is spliced in right after the keyword, keeping any
			// suffix; for example, DBTYPE "CHAR BINARY" with length 16 becomes "CHAR(16) BINARY".
			// The type also sets the quote used around the default, so numeric defaults stay
			// unquoted.
			if (type.startsWith("CHAR"))
			{
				type="CHAR("+len+")"+type.substring(4);
				sep   ="'";
			}
			else if (type.startsWith("VARCHAR"))
			{
				type ="VARCHAR("+len+")"+type.substring(7);
				sep ="'";
			}
			sb.append(name+" "+type);
			if("Y".equals(notnull)) sb.append(" NOT NULL");
			// An auto_increment field takes over as the UNIQUE key column, and auto_increment
			// columns never get a DEFAULT clause.
			if("Y".equals(inc))
			{
				sb.append(" auto_increment");
				autoincrement = name;
			}
			// Non-empty dictionary defaults are passed through Helper.sqlEncode and wrapped in the
			// quote chosen above.
			if(defval!=null && !"".equals(defval) && !"Y".equals(inc)) sb.append(" DEFAULT "+sep+Helper.sqlEncode(defval)+sep);
			else if("Y".equals(notnull) && !"Y".equals(inc) && defval != null) {
				// A NOT NULL column with an empty DEFVAL still gets an explicit default, e.g.
				// DEFAULT '' for a CHAR column; a NULL DEFVAL gives none.
				sb.append(" DEFAULT "+sep+defval+sep);
			}
			sb.append(",\n");
		}
		rs.close();
		// Each FLDNDXTBL row is appended as "<TYPE> <NAME>(<NDX>)"; a null NAME leaves the index
		// unnamed and a null TYPE gives a plain INDEX. For example, NAME null, NDX "A,B", TYPE
		// null yields "INDEX (A,B)".
		String sqlstr = "SELECT NAME, NDX, TYPE FROM "+IMEnv.getEnv("FLDNDXTBL")+" WHERE TABLENAME='"+table+"'"; 
		stmt = DB.prepareStatement(sqlstr);
		logger.syslog(Syslog.LOG_DEBUG,sqlstr);
		rs = stmt.executeQuery();
		while (rs.next())
		{
			String name = rs.getString("NAME");
			String ndx  = rs.getString("NDX");
			String type = rs.getString("TYPE");
			logger.syslog(Syslog.LOG_DEBUG,name+", "+ndx+", "+type);
			if(name == null) name = "";
			if(type == null) type = "INDEX";
			sb.append(type+" "+name+"("+ndx+"),\n");
		}
		rs.close();
		StringBuffer sb1 = new StringBuffer();
		sb1.append("Create Table "+table+"(\n");
		// If no field was named ID or marked auto_increment, a BIGINT auto_increment ID column is
		// put first.
		if(autoincrement == null) {
			sb1.append("ID BIGINT NOT NULL auto_increment,\n");
			autoincrement = "ID";
		}
		// The UNIQUE x<key> clause comes last, so no trailing comma remains after the field and
		// index clauses; key ID gives "UNIQUE xID(ID)". checkAndFixTableFields skips this index
		// name when it compares indices.
		sb.append("UNIQUE x"+autoincrement+"("+autoincrement+")\n"+")");
		sb1.append(sb);
		logger.syslog(Syslog.LOG_INFO,sb1.toString());
		stmt = DB.prepareStatement(sb1.toString());
		stmt.execute();
		// Returns true whenever execution gets here; every failure leaves as an SQLException.
		return true;
	}

	/**
	 * Rewinds with beforeFirst, so the result set must be scrollable, then stops on the first row
	 * whose key column equals data; callers then read that row's other columns. Returns false if
	 * nothing matches or on any SQLException, and then the cursor is no longer on a valid row.
	 */
	static boolean find(ResultSet r, String key, String data)
	{
		try {
			r.beforeFirst();
			while (r.next())
				if (data.equals(r.getString(key))) return true;
		} catch (SQLException e) {
			return false;
		}
		return false;
	}

	/**
	 * Describes one index: its ordered column list, its type (UNIQUE or INDEX), its name, and a
	 * matched flag that is set while database indices are paired with dictionary ones.
	 */
	public static class IndexProp {
	    private final LinkedList<String> namelist;
	    private String indextype;
	    private boolean matched;
	    private String m_name;
	    {
	        namelist = new LinkedList<String>();
	        matched = false;
	    }
	    
	    public void addColumn(String name) {
	        namelist.add(name);
	    }
	    /**
	     * Joins the columns by prefixing each with a comma and dropping the first character, so
	     * [A,B] gives ",A,B" and then "A,B". At least one column must have been added, or
	     * substring(1) on the empty string throws.
	     */
	    public String getColumns() {
	        String result ="";
	        for(Iterator it = namelist.iterator(); it.hasNext(); )
	        result +=","+(String)it.next();
	        return result.substring(1);
	    }
	    public void setType(String type) {
	        indextype = type;
	    }
	    public void setMatched(boolean matched) {
	        this.matched = matched;
	    }
	    public boolean isMatched() {
	        return matched;
	    }
	    public void setName(String name) {
	        m_name = name;
	    }
	    public String getName() {
	        return m_name;
	    }
	    public String getType() {
	        return indextype;
	    }
	    
	    /**
	     * Compares type, column list in order, and matched flag, but not the name. So an index
	     * already marked matched never equals an unmatched one, and this keeps one database index
	     * from being claimed twice.
	     */
	    public boolean equals(Object obj) {
	        return obj instanceof IndexProp
	        && 
	        indextype.equals(((IndexProp)obj).indextype)
	        && 
	        namelist.equals(((IndexProp)obj).namelist) 
	        &&
	        matched == ((IndexProp)obj).matched;
	    }
	    
	    public String toString() {
	        return getName() + ":" + indextype + " : [" + getColumns() + "] : " + matched;
	    }
	}

	/*
	* Consistency Check; adds missing fields, changes non matching fields and indices and drops fields which only exist in SQL and hold no values
	*/
	static boolean checkAndFixTableFields(String table) throws SQLException
	{
		createDBconnection();
		DatabaseMetaData mi = DB.getMetaData();
		// The add queue runs before the field scripts and the change queue after them; both hold
		// complete ALTER statements.
		Vector add    = new Vector();
		Vector change = new Vector();
		// Names of added columns, later passed to onTableChanged in ADD mode; changedDBNames gets
		// the altered columns for CHANGE mode.
		HashSet modifiedDBNames = new HashSet();
		HashSet changedDBNames = new HashSet();
		// Starts with every column present in SQL; each one also found in the dictionary is
		// removed below, leaving only the SQL-only columns.
		HashSet fromMySQLToRemove = new HashSet();
		// COLIDs of the added columns, used to look for create<COLID>.sh scripts.
		HashSet colIdSet = new HashSet();
		// This metadata result is searched again by find for each dictionary field and later
		// steps, so it is rewound many times rather than read once.
		ResultSet r = mi.getColumns(null,null,table,"%");
		while (r.next())
		{
			fromMySQLToRemove.add(r.getString("COLUMN_NAME"));
		}
		// Same dictionary query as createTable, plus COLID for the create scripts.
		PreparedStatement stmt = DB.prepareStatement("SELECT f.DBNAME, f.COLID, f.ISNOTNULL, t.DBTYPE, t.LEN, f.MAXLEN, t.DEFVAL, tab.AUTO_INC FROM "+IMEnv.getEnv("FIELDSTBL")+" as f, "+IMEnv.getEnv("TYPESTBL")+" as t, Dctables as tab"+" WHERE f.VR=t.VR and f.COLID=tab.COLID AND tab.TABLENAME='"+table+"' ORDER BY f.ID");
		ResultSet rs = stmt.executeQuery();
		
		// Logic: 
		// 1) if found in DICOM and not in SQL ==> add it
		// 2) if found in SQL and not in DICOM ==> drop it if all its values are NULL
		// 3) if found in SQL and DICOM but not matching ==> change it
	    String lastField = null; // lastFieldName after which the field need to added
		while (rs.next())
		{
			String name = rs.getString("f.DBNAME");
			String colId = rs.getString("f.COLID");
			boolean notnull = "Y".equals(rs.getString("f.ISNOTNULL"));
			String type = rs.getString("t.DBTYPE");
			int len = rs.getInt("t.LEN");
			int maxlen = rs.getInt("f.MAXLEN");
			String defval = rs.getString("t.DEFVAL");
			boolean ai = "Y".equals(rs.getString("tab.AUTO_INC"));
			if (maxlen != 0 && maxlen < len) len = maxlen;
			// find leaves r on the matching column's row, which the else branch reads for
			// nullability, type, size and default.
			if (!find(r,"COLUMN_NAME",name))
			{ // case (1)
				String sep ="";
				if (type.startsWith("CHAR"))
				{
					type="CHAR("+len+")"+type.substring(4);
					sep   ="'";
				}
				else if (type.startsWith("VARCHAR"))
				{
					type ="VARCHAR("+len+")"+type.substring(7);
					sep ="'";
				}
				String q = "ALTER TABLE "+table+" ADD "+name+" "+type;
				if(notnull) q=q+" NOT NULL";
				if(ai) q=q+" auto_increment";
				if(defval!=null && !"".equals(defval) && !ai) q=q+" DEFAULT "+sep+Helper.sqlEncode(defval)+sep;
				else if((notnull) && !ai && defval != null) {
					q=q+" DEFAULT "+sep+defval+sep;
				}
				// lastField keeps added columns in dictionary order: a missing first field goes
				// FIRST, and any other goes AFTER the preceding dictionary field, whether that
				// field already existed or was just added. For example, with dictionary A, B, C
				// and only B missing, the statement is "ADD B ... AFTER A".
				if(lastField == null ) q=q+" FIRST";
				else q=q+" AFTER "+lastField;
				modifiedDBNames.add(name);
				add.add(q);
				colIdSet.add(colId);
				lastField = name;
			} else {
				boolean DBNotNull = "NO".equals(r.getString("IS_NULLABLE"));//WARNING: dbname must be aequivalent (eg. from PatientName to name)!!!!!!
				String SQLType = r.getString("TYPE_NAME");
				int DBLen = r.getInt("COLUMN_SIZE");
				String defDBval = r.getString("COLUMN_DEF");
				// The type is compared with the raw DBTYPE before any length is spliced in, and
				// the length is compared with COLUMN_SIZE.
				boolean notNullOK = (DBNotNull == notnull); // case(3)
				boolean typeOK = (SQLType.compareToIgnoreCase(type)==0);
				boolean lengthOK = (DBLen==len);
				boolean defaultOK;
				// Both defaults absent or empty counts as a match. If the database has a default,
				// it must equal DEFVAL exactly, so "0" against "0" matches. A dictionary default
				// with no database default does not match.
				if(defDBval == null && (defval == null || "".equals(defval))) {
					defaultOK = true;
				} else if (defDBval != null) {
					defaultOK = defDBval.equals(defval);
				} else defaultOK = false;
				
				// For matching INT and BIGINT types the display size is ignored, so COLUMN_SIZE 10
				// against LEN 11 still counts as equal.
				if (typeOK && ("INT".equals(type)||"BIGINT".equals(type))) lengthOK = true; //we can use the same int-field-type in db-size 10 and 11
				if (!notNullOK || !typeOK || !lengthOK || !defaultOK)
				{
					logger.syslog(Syslog.LOG_DEBUG,"notNullOK: "+notNullOK+"; typeOK: "+typeOK+"; lengthOK: "+lengthOK+"; defaultOK: "+defaultOK+"; type: "+SQLType+"; ftype: "+type);
					String sep ="";
					if (type.startsWith("CHAR"))
					{
						type="CHAR("+len+")"+type.substring(4);
						sep   ="'";
					}
					else if (type.startsWith("VARCHAR"))
					{
						type ="VARCHAR("+len+")"+type.substring(7);
						sep ="'";
					}
					// CHANGE with the same old and new name redefines the column in place and
					// keeps its data.
					String q = "ALTER TABLE "+table+" CHANGE "+name+" "+name+" "+type;
					if(notnull) q=q+" NOT NULL";
					if(ai) q=q+" auto_increment";
					if(defval!=null && !"".equals(defval) && !ai) q=q+" DEFAULT "+sep+Helper.sqlEncode(defval)+sep;
					else if((notnull) && !ai && defval != null) {
						q=q+" DEFAULT "+sep+defval+sep;
					}
					changedDBNames.add(name);
					change.add(q);
				}
				// Taking a matched column out of the SQL-only set keeps it from being dropped or
				// passed to a remove script.
				fromMySQLToRemove.remove(name);
				lastField = name;
			}
		}
		// changes the ID datatype for 'patobj' to a bigint
		if(table.equals(IMEnv.getEnv("OBJECTTBL")) && find(r,"COLUMN_NAME","ID")) {
			if(0 != ("bigint").compareToIgnoreCase(r.getString("TYPE_NAME"))) 
			change.add("ALTER TABLE "+table+" CHANGE ID ID BIGINT NOT NULL auto_increment");
		}
	
		// NOT NULL field(s) which are in SQL but not in DICOM are modified to permit NULL
		for(Iterator it = fromMySQLToRemove.iterator(); it.hasNext(); ) {
			String name = (String)it.next();
			if (!"ID".equals(name) && find(r,"COLUMN_NAME",name) && "NO".equals(r.getString("IS_NULLABLE")))
			{
				String SQLType = r.getString("TYPE_NAME");
				int DBLen = r.getInt("COLUMN_SIZE");
				String defDBval = r.getString("COLUMN_DEF");
				String q = "ALTER TABLE "+table+" MODIFY "+name+" "+SQLType+"("+DBLen+")";
				if(defDBval != null && !"".equals(defDBval)) {
					q=q+" DEFAULT "+defDBval;
				}
				add.add(q);
			}
		}
		Map SQlNdxList = new TreeMap();
		List cfgNdxList = new LinkedList();
		// Finds the table's auto_increment field, whose x<name> unique index comes from
		// createTable and is left out of the index comparison.
		ResultSet ars = (DB.createStatement()).executeQuery("select DBNAME from Dctables natural join Dcfields"+
				" where TABLENAME='"+table+"' AND AUTO_INC='Y'");
		String incName=null;
		if(ars.next()) {
			incName = ars.getString("DBNAME");
		}
		ars.close();
		// getIndexInfo returns one row per indexed column; rows are grouped into an IndexProp per
		// index name in the order they arrive, and NON_UNIQUE "false" marks the index UNIQUE. The
		// TreeMap keeps the indices sorted by name.
		r = mi.getIndexInfo(null,null,table,false,false);
		while (r.next()) {
			String name = r.getString("INDEX_NAME");
			if ("".equals(name) || "xID".equals(name) || (incName != null && ("x"+incName).equals(name))) continue; // this is the auto_increment this is no valid index for a check
			if(null == SQlNdxList.get(name)) SQlNdxList.put(name, new IndexProp());
			((IndexProp)SQlNdxList.get(name)).addColumn(r.getString("COLUMN_NAME"));
			((IndexProp)SQlNdxList.get(name)).setType("false".equals(r.getString("NON_UNIQUE"))?"UNIQUE":"INDEX");
		}
		PreparedStatement stmt1 = DB.prepareStatement("SELECT NAME, NDX, TYPE FROM "+IMEnv.getEnv("FLDNDXTBL")+" WHERE TABLENAME='"+table+"'");
		rs = stmt1.executeQuery();
		while (rs.next()){
			String name = null == rs.getString("NAME") ? "" : rs.getString("NAME");
			IndexProp ip = new IndexProp();
			// NDX is split on commas into the expected column list, which must match the database
			// index columns in the same order.
			String[] indexes = rs.getString("NDX").split(",");
			for(int i=0; i<indexes.length; i++)
			    ip.addColumn(indexes[i]);
			// A missing TYPE means a plain INDEX, as in createTable.
			ip.setType(rs.getString("TYPE") == null ? "INDEX" : rs.getString("TYPE"));
			ip.setName(name);
			cfgNdxList.add(ip);
			// A named dictionary index pairs only with the database index of the same name; both
			// are marked matched if type and columns agree, otherwise both are marked unmatched,
			// so the database one is dropped and the dictionary one re-added.
			if("".equals(name) == false) {//here the index name is enough to identify a index
	            IndexProp sqlIp = (IndexProp)SQlNdxList.get(name);
	            if(null != sqlIp) {
                    if(sqlIp.equals(ip)) { 
                        sqlIp.setMatched(true);
                        ip.setMatched(true);
                    } else {
                        sqlIp.setMatched(false);
                        ip.setMatched(false);
                    }
	            } else {
	                ip.setMatched(false);
	            }
			} else {//here we check if an REAL index exist (for example created by hand in MySQL)
			    // An unnamed dictionary index claims the first still-unmatched database index with
			    // the same type and columns, so an index made by hand under any name is accepted.
			    for(Iterator it = SQlNdxList.keySet().iterator(); it.hasNext(); ) {
			        String key = (String)it.next();
			        IndexProp sqlIp = (IndexProp)SQlNdxList.get(key);
			        if("".equals(name) && sqlIp.equals(ip) && !ip.isMatched()) {
			            sqlIp.setMatched(true);
			            ip.setMatched(true);
			        }
			    }
			}
		}
		// Unmatched database indices are dropped. Each drop is inserted at the front of change, so
		// all drops run before the column changes and index additions, in reverse name order.
		for(Iterator it = SQlNdxList.keySet().iterator(); it.hasNext(); ) {
		    String name = (String)it.next();
		    IndexProp ip = (IndexProp)SQlNdxList.get(name);
		    if(!ip.isMatched()) {
		        change.add(0, "ALTER TABLE "+table+" DROP INDEX "+name);
		    }
		}
		// Unmatched dictionary indices are added after everything else in change; an unnamed one
		// gives, for example, "ADD INDEX  (A,B)".
		for(Iterator it = cfgNdxList.iterator(); it.hasNext(); ) {
		    IndexProp ip = (IndexProp)it.next();
		    if(!ip.isMatched()) {
		        change.add("ALTER TABLE "+table+" ADD "+ip.getType()+" "+ip.getName()+" ("+ip.getColumns()+")");
		    }
		}
		
		boolean ret = true;
		// Records whether anything was queued; a column drop later sets it too, and it decides
		// whether the dummy select below runs.
		boolean newFields = (add.size() > 0 || change.size() > 0);
		// first create New Fields and fill them with defaultvalues
		while (add.size()>0)
		{
			// A failing statement is logged and makes the result false, but the remaining
			// statements still run.
			String q = (String)add.remove(0);
			try {
				logger.syslog(Syslog.LOG_INFO,q);
				stmt = DB.prepareStatement(q);
				stmt.execute();
			} catch (SQLException e) {
				logger.syslog(Syslog.LOG_ERR,"SQLTables exception: "+Helper.throwable2String(e));
				ret=false;
			}
		}

		// Remove scripts run after the additions and before the changes and drops; their output is
		// only written through Helper.DEBUG.
		for(Iterator it = fromMySQLToRemove.iterator(); it.hasNext(); ) {
			String field = (String)it.next();
			String name = SCRIPTSDIRECTORY+"remove"+table+"_"+field+".sh";
			if((new File(name)).exists()) { // there is a script for the field to be removed
				Helper.DEBUG("checkAndFixTableFields","Script for removing, name: "+name);
				String result = Helper.runCommand(name);
				Helper.DEBUG("checkAndFixTableFields","Script output: "+result);
			}
		}
		
		// Create scripts run for each added column's COLID once its ADD statement has been
		// executed.
		for(Iterator it = colIdSet.iterator(); it.hasNext(); ) {
			String colid = (String)it.next();
			String name = SCRIPTSDIRECTORY+"create"+colid+".sh";
			if((new File(name)).exists()) { // there is a script for the created field
				Helper.DEBUG("checkAndFixTableFields","Script for creating, name: "+name);
				String result = Helper.runCommand(name);
				Helper.DEBUG("checkAndFixTableFields","Script output: "+result);
			}
		}
		
		// Runs in queue order: index drops, column changes, the ID conversion, then index
		// additions.
		while (change.size()>0)
		{
			String q = (String)change.remove(0);
			try {
				logger.syslog(Syslog.LOG_INFO,q);
				stmt = DB.prepareStatement(q);
				stmt.execute();
			} catch (SQLException e) {
				logger.syslog(Syslog.LOG_ERR,"SQLTables exception: "+Helper.throwable2String(e));
				ret=false;
			}
		}
		// drop fields which are in SQL and were not found in DICOM, if all their values are NULL
		try {
			// A SQL-only column other than ID is dropped only when no row holds a non-NULL value
			// in it; otherwise an error is logged and the result becomes false. An SQLException
			// here stops the remaining drops.
			for(Iterator it = fromMySQLToRemove.iterator(); it.hasNext(); ) {
				String name = (String)it.next();
				if (!"ID".equals(name))
				{
					Statement stmt2 = DB.createStatement();
					ResultSet rs2 = stmt2.executeQuery("select "+name+" from "+table+" where "+name+" IS NOT NULL");
					if (rs2.next())
					{
						logger.syslog(Syslog.LOG_ERR,"SQLTables problem: wanted to remove the field: "+name+" in table: "+table+", but not all values are NULL. Removing is not done.");
						ret=false;
					} 
					else
					{
						String q = "ALTER TABLE "+table+" DROP COLUMN "+name;
						logger.syslog(Syslog.LOG_INFO,q);
						stmt = DB.prepareStatement(q);
						stmt.execute();
						newFields = true;
					}
					stmt2.close();
				}
			}
		} catch (SQLException e) {
			logger.syslog(Syslog.LOG_ERR,"SQLTables exception (at deleting fields): "+Helper.throwable2String(e));
			ret=false;
		}
		if (newFields) {
			try {
				// A dummy select runs after any schema change; its errors are ignored.
				String q = "select ID from "+table+" limit 1"; // dummy select on the changed table
				logger.syslog(Syslog.LOG_INFO,q);
				stmt = DB.prepareStatement(q);
				stmt.execute();
			} catch (SQLException e) {
			}
		}
		// Back-fills run last, once the columns exist. An exception from an ADD conversion leaves
		// this method, while exceptions from CHANGE conversions are ignored.
		for(Iterator it = modifiedDBNames.iterator(); it.hasNext(); ) {
			onTableChanged(table,(String)it.next(),CONVERT_MODE_ADD);
		}
		for(Iterator it = changedDBNames.iterator(); it.hasNext(); ) {
			try { onTableChanged(table,(String)it.next(),CONVERT_MODE_CHANGE); } catch (SQLException e) {}
		}
		// False if any queued statement failed or a column could not be dropped; exceptions raised
		// before the execution phase propagate instead.
		return ret;
	}

	// do conversions 
	static void onTableChanged(String table,String dbname, int mode) throws SQLException
	{
		// Picks a back-fill by table (compared with its environment name), column name and mode;
		// any other combination does nothing.
		logger.syslog(Syslog.LOG_INFO,"onTableChanged "+table+"("+dbname+":"+mode+")");
		createDBconnection();
		ResultSet rs;
		PreparedStatement stmt;
		if (table.equals(IMEnv.getEnv("STUDYTBL")))
		{
			if ("MINSOPIUID".equals(dbname) && (mode==CONVERT_MODE_ADD))
			{
				// For each study, stores the smallest SOPIUID among its objects with positive row
				// and column counts. MIN returns one row even when no object qualifies, so a null
				// or empty result gets the fixed placeholder instead.
				stmt = DB.prepareStatement("select STYIUID from "+IMEnv.getEnv("STUDYTBL"));
				rs = stmt.executeQuery();
				while (rs.next())
				{
					String uid = rs.getString("STYIUID");
					PreparedStatement s1 = DB.prepareStatement("select MIN(SOPIUID) as MINSOPI from "+IMEnv.getEnv("OBJECTTBL")+ " where STYIUID='"+uid+"' and IROWS>0 and ICOLUMNS>0");
					ResultSet r2 = s1.executeQuery();
					if (r2.next())
					{
						String min = r2.getString("MINSOPI");
						if(null== min || "".equals(min)) min="ZZZZZZZ";
						String q = "update "+IMEnv.getEnv("STUDYTBL")+" set MINSOPIUID='"+min+"' where STYIUID='"+uid+"'";
						logger.syslog(Syslog.LOG_INFO,q);
						stmt = DB.prepareStatement(q);
						stmt.execute();
					}
					r2.close();
				}
				rs.close();
			}
			else if ("PRIORITY".equals(dbname) && (mode==CONVERT_MODE_ADD))
			{
				// Existing studies without a priority get 20.
				String q = "update "+IMEnv.getEnv("STUDYTBL")+" set PRIORITY=20 where PRIORITY IS NULL";
				logger.syslog(Syslog.LOG_INFO,q);
				stmt = DB.prepareStatement(q);
				stmt.execute();
			} 
			else if ("REPORTST".equals(dbname) && (mode==CONVERT_MODE_CHANGE))
			{
				String q = "update "+IMEnv.getEnv("STUDYTBL")+" set REPORTST=0 where REPORTST IS NULL";
				logger.syslog(Syslog.LOG_INFO,q);
				stmt = DB.prepareStatement(q);
				stmt.execute();
			}
			else if ("NUMOFOBJ".equals(dbname) && (mode==CONVERT_MODE_ADD))
			{
				// Counts objects per study in one grouped query; studies with no objects get no
				// row and keep their current value.
				String query = "select STYIUID, count(*) as NUMOBJS from "+IMEnv.getEnv("OBJECTTBL") + " group by STYIUID";
				logger.syslog(Syslog.LOG_INFO,query);
				stmt = DB.prepareStatement(query);
				rs = stmt.executeQuery();
				while (rs.next())
				{
					String styi = rs.getString("STYIUID");
					int num = rs.getInt("NUMOBJS");
					String q = "update "+IMEnv.getEnv("STUDYTBL")+" set NUMOFOBJ="+num+" where STYIUID='"+styi+"'";
					logger.syslog(Syslog.LOG_INFO,q);
					stmt = DB.prepareStatement(q);
					stmt.executeUpdate();
				}
				rs.close();
			} else if ("SRCSTUDY".equals(dbname) && (mode==CONVERT_MODE_ADD))
			{
				// A study with an empty SRCSTUDY becomes its own source.
				String q = "update "+IMEnv.getEnv("STUDYTBL")+" set SRCSTUDY=STYIUID where SRCSTUDY=''";
				logger.syslog(Syslog.LOG_INFO,q);
				stmt = DB.prepareStatement(q);
				stmt.execute();
			} else if ("SBIRADS".equals(dbname) && (mode==CONVERT_MODE_CHANGE)) {
				String q = "update "+IMEnv.getEnv("STUDYTBL")+" set SBIRADS='-_\\\\' where SBIRADS=''";
				logger.syslog(Syslog.LOG_INFO,q);
				stmt = DB.prepareStatement(q);
				stmt.execute();
			}
		}
		else if (table.equals(IMEnv.getEnv("OBJECTTBL")))
		{
			// When SIZE is added, objects of the PBREPORT_SOPCLASS class get NOOFFRAMES 0.
			if ("SIZE".equals(dbname) && (mode==CONVERT_MODE_ADD))
			{
				String q = "update "+IMEnv.getEnv("OBJECTTBL")+" set NOOFFRAMES=0 where SOPCLUID='"+IMEnv.getEnv("PBREPORT_SOPCLASS")+"'";
				logger.syslog(Syslog.LOG_INFO,q);
				stmt = DB.prepareStatement(q);
				stmt.execute();
			}
			else if ("OMODALITY".equals(dbname) && (mode==CONVERT_MODE_ADD))
			{
				// The database itself builds one UPDATE text per study, copying the study's
				// MODALITY to its objects with nonzero rows and columns. For example, MODALITY CT
				// with STYIUID 1.2 yields "update <obj> SET OMODALITY='CT' where STYIUID='1.2' AND
				// IROWS<>0 AND ICOLUMNS<>0". Each is run on its own, and failures are skipped.
				String q = "select CONCAT('update "+IMEnv.getEnv("OBJECTTBL")+" SET OMODALITY=\\'',MODALITY,'\\' where STYIUID=\\'',STYIUID,'\\' AND IROWS<>0 AND ICOLUMNS<>0') as Q from "+IMEnv.getEnv("STUDYTBL");
				stmt = DB.prepareStatement(q);
				rs = stmt.executeQuery();
				while (rs.next())
				{
					try {
						q = rs.getString("Q");
						logger.syslog(Syslog.LOG_INFO,q);
						stmt = DB.prepareStatement(q);
						stmt.execute();
					} catch (SQLException e) {}
				}
				rs.close();
			}
		} else if (table.equals(IMEnv.getEnv("REPORTTBL"))) {
							
		} else if(table.equals(IMEnv.getEnv("ARCHIVETBL"))) {
	        if ("NUMOFOBJ".equals(dbname) && (mode==CONVERT_MODE_ADD)) {
	            // Walks each distinct study and archive directory pair. If one study appears under
	            // several directories, each update overwrites NUMOFOBJ for all its rows, so the
	            // last pair read decides the value.
	            String q = "select distinct STYIUID,ARCHDIR from "+IMEnv.getEnv("ARCHIVETBL");
	            logger.syslog(Syslog.LOG_INFO,q);
	            stmt = DB.prepareStatement(q);
	            rs = stmt.executeQuery();
	            while (rs.next()) {
	                String uid = rs.getString("STYIUID");
	                String archdir = rs.getString("ARCHDIR");
	                String dirname = IMEnv.getEnv("ARCHIVE_DIR")+"/"+archdir+"/"+uid;
	                // Counts only regular files in the study's archive directory, not
	                // subdirectories; a missing or unreadable directory counts 0.
	                File[] files = new File(dirname).listFiles(new FileFilter() {
	                    public boolean accept(File pathname) {
	                        if(pathname.isFile()) return true;
	                        return false;
	                    }
	                    
	                });
	                int num = files == null ? 0 : files.length;
	                q = "update "+IMEnv.getEnv("ARCHIVETBL")+" set NUMOFOBJ="+num+" where STYIUID='"+uid+"'";
	                logger.syslog(Syslog.LOG_INFO,q);
	                stmt = DB.prepareStatement(q);
	                stmt.executeUpdate();
	            }
	            rs.close();
	        }	        
		} else if (table.equals(IMEnv.getEnv("ACCESSTBL"))) {
		}
	}

	/**
	 * True only if the metadata lists a TABLE matching the name. Because JDBC treats the name as a
	 * pattern, "_" and "%" act as wildcards. Any SQLException gives false.
	 */
	static boolean existsTable(String name)
	{
		boolean ret = false;
		try {
			createDBconnection();
			DatabaseMetaData mi = DB.getMetaData();
			ResultSet r = mi.getTables(null,null,name,new String[] {"TABLE"});
			ret = r.next();
			r.close();
		} catch (SQLException e) {
		}
		return ret;
	}
	
	/**
	 * Only the groups table is seeded, with seven fixed groups and their rights strings; the first
	 * failing insert logs one error and skips the rest.
	 */
	static void onCreateTable(String name){
		if(name.equals(IMEnv.getEnv("GROUPSTBL")) == false) return;
		try{
			createDBconnection();
			DB.createStatement().execute("INSERT INTO " +IMEnv.getEnv("GROUPSTBL")+" (ID, RIGHTS) VALUES('Admin','ASBQDEFORTPHWopdsbclxe')");
			DB.createStatement().execute("INSERT INTO " +IMEnv.getEnv("GROUPSTBL")+" (ID, RIGHTS) VALUES('Generalist','')");
			DB.createStatement().execute("INSERT INTO " +IMEnv.getEnv("GROUPSTBL")+" (ID, RIGHTS) VALUES('Physician','')");
			DB.createStatement().execute("INSERT INTO " +IMEnv.getEnv("GROUPSTBL")+" (ID, RIGHTS) VALUES('Radiologist','')");
			DB.createStatement().execute("INSERT INTO " +IMEnv.getEnv("GROUPSTBL")+" (ID, RIGHTS) VALUES('Technologist','')");
			DB.createStatement().execute("INSERT INTO " +IMEnv.getEnv("GROUPSTBL")+" (ID, RIGHTS) VALUES('Transcriptionist','T')");
			DB.createStatement().execute("INSERT INTO " +IMEnv.getEnv("GROUPSTBL")+" (ID, RIGHTS) VALUES('Scheduler','Hopdsbclxev')");
		}catch(SQLException ex){
			logger.syslog(Syslog.LOG_ERR,"SQL error inserting default groups into GROUPS table");
		}
		
	}
	/**
	 * Parses the Arguments; every argument (without a leading "prefix:") becomes a table name property.
	 *
	 * @param args the argument list
	 * @param prop properties receiving the table names
	 * @return status true if success
	 */
	protected boolean parseArguments(String[] args, Properties prop) {
		// Null args succeed with no tables. Text after the first colon is used, so "x:T" sets
		// property T to "on", and a repeated name collapses into one property.
		if (args == null) return true;
		int i;
		try {
			for(i = 0; i< args.length; i++) {
				String option = args[i];
				int idx = option.indexOf(':');
				if (idx != -1) option = option.substring(idx+1);
				prop.setProperty(option,"on");
			}
		} catch (Throwable t) {
			logger.syslog(Syslog.LOG_ERR,"Exception while parsing arguments : "+t.toString());
			return false;
		}
		return true;
	}

	/**
	 * Execute.
	 * @param prop table names to check; if empty the default tables are checked
	 * @return status
	 */
	protected int runCommand(Properties prop, int mode) {
		// With no table properties the default tables are used; otherwise the property names are
		// the tables, in the order Properties enumerates them.
		boolean ret = true;
		String[] tabs = m_tables;
	    if(!prop.isEmpty()) {
	        Vector v = new Vector();
	        for(Enumeration en = prop.propertyNames(); en.hasMoreElements(); ) {
	            v.add((String)en.nextElement());
	        }
	        tabs = (String[])v.toArray(new String[0]);
	    }
		for (int i=0;i<tabs.length;i++)
		{
			try {
				//EXIST?
				createDBconnection();
				// Tables unknown to Dctables are logged and skipped without changing the result.
				PreparedStatement s = DB.prepareStatement("select * from Dctables where TABLENAME=?");
				s.setString(1, tabs[i]);
				if(!s.executeQuery().first()) {
					logger.syslog(Syslog.LOG_ERR,"Skipping unknown table: "+tabs[i]);
					// that is nothing to do for us
				} else if (existsTable(tabs[i]))
				{
					if (!checkAndFixTableFields(tabs[i])) ret = false;
				}
				else
				{
					if (createTable(tabs[i])) {
						onCreateTable(tabs[i]);
					}
					else ret=false;
				}
			} catch (SQLException e) {
				logger.syslog(Syslog.LOG_ERR,"SQL Exception: "+Helper.throwable2String(e));
				ret=false;
			}
	
		}
	
		// Returns 0 only if every table was handled without error, otherwise -1.
		return ret ? 0 : -1;
	}

	/**
	 * Runs the inherited run with mode 0 and logs its result; a nonzero result is turned into a
	 * RuntimeException so the process ends with an error.
	 */
	public static void main(String[] args) {
		int runCommand = (new SqlTables()).run(args, 0);
		logger.syslog(Syslog.LOG_INFO,"Return "+runCommand);
		if(runCommand != 0) throw new RuntimeException();
	}
}
