/*
 * Looks up records that match a request by running several lookup queries built from a config
 * file. Each config line lists colids, and a line is used only when the request has a non-empty
 * value for every one of them. The query becomes "select * from table", natural-left-joined with
 * any extra tables, with one "column=?" per colid plus an optional extra clause. Rows from all
 * lines are merged and de-duplicated by the ID column. Each new ID gets a display string, so the
 * returned ID and info arrays stay index-aligned. checkConfig reparses the file whenever its
 * modification time moves past the last parse, which lets edits take effect without a restart.
 */
package mellevex.scheduler;

import mellevex.http.IMRequest;
import mellevex.imsession.IMEnv;
import mellevex.imtables.IMBaseFieldManager;
import mellevex.types.IMType;
import mellevex.util.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

public class LooseMatching {

	/**
	 * Chosen once by initMatching: the file under CONF, or the SCHEDULER_HOME/cfg one when the
	 * first does not exist.
	 */
	File m_configFile;
	long m_configFileTime;
	/**
	 * One array of colids per config line; null until a parse yields at least one line.
	 */
	String m_queryFields[][];

	String[] m_displayFields;
	String m_IDField;
	/**
	 * Raw SQL appended with AND after the field conditions; an empty string means no extra
	 * condition.
	 */
	String m_plusAndClause = "";
	/**
	 * Tables natural-left-joined onto the main table; null means none.
	 */
	String[] m_plusTables;

	private void initMatching( String configFile, String defaultConfigFile ) {
		m_configFile = null;
		m_configFileTime = 0;
		m_queryFields = null;
		if ( null != configFile ) {
			m_configFile = new File( configFile );
			// The fallback file is not checked for existence here; if it is missing,
			// parseConfigFile fails to open it and returns null.
			if ( !m_configFile.exists() ) {
				m_configFile = new File( defaultConfigFile );
			}
		}
	}

	public LooseMatching( String configFileName, String[] displayFields, String IDField, String plusAndClause, String[] plusTables ) {
		m_displayFields = displayFields;
		m_IDField = IDField;
		m_plusAndClause = plusAndClause;
		m_plusTables = plusTables;

		String defaultConfig = IMEnv.getEnv("SCHEDULER_HOME") + "/cfg/" + configFileName;
		initMatching( IMEnv.getEnv("CONF") + "/" + configFileName, defaultConfig );
	}
	public LooseMatching( String configFileName, String[] displayFields, String IDField ) {
		this( configFileName, displayFields, IDField, "", null );
	}

	// file must contain, line per line, a list of colids (i.e. "uj,mo,km", 
	// "pu,pa,oa"), the result is an array containing arrays, 
	// every of them with a list of colids
	private String[][] parseConfigFile( File file ) {
		String[][] retValue = null;
		// The reader is closed automatically; any IOException is swallowed and leaves retValue
		// null, even when some lines had already been read.
		try ( BufferedReader reader = new BufferedReader( new FileReader( file ) ) ) {
			String fieldList;
			String[]fields = null;
			StringTokenizer tokenizer;
			Vector vFields = new Vector();
			while( null != ( fieldList = reader.readLine() ) ) {
				// StringTokenizer skips empty tokens but does not trim them, so "a,,b" gives two
				// fields, while "a, b" gives "a" and " b".
				tokenizer = new StringTokenizer( fieldList, "," );
				int i = 0, tokenNum = tokenizer.countTokens();
				// A blank line has zero tokens and adds no entry.
				if ( tokenNum > 0 ) {
					fields = new String[tokenNum];
					while( tokenizer.hasMoreTokens() ) {
						fields[i++] = tokenizer.nextToken();
					}
					vFields.add( fields );
				}
			}
			if ( !vFields.isEmpty() ) {
				// Example: the lines "uj,mo,km" and "pu,pa" give {{uj,mo,km},{pu,pa}}; a file with
				// only blank lines gives null.
				retValue = ( String[][] )vFields.toArray( new String[0][] );
			}
		} catch( IOException e ) {

		}
		return retValue;
	}

	private boolean checkConfig( ) {
		boolean doParse = ( null != m_configFile );
		// Once fields are loaded, reparse only when the file is newer than the last parse; while
		// m_queryFields is null every call tries again.
		if ( null != m_queryFields && doParse ) {
			doParse  = ( m_configFile.lastModified() > m_configFileTime );
		}
		if ( doParse ) {
			m_queryFields = parseConfigFile( m_configFile );
			m_configFileTime = m_configFile.lastModified();
		}
		if ( null == m_queryFields ) {
			Helper.DEBUG( "LooseMatching", "queryFields: NULL" );
		} else {
			Helper.DEBUG( "LooseMatching", "queryFields length: " + m_queryFields.length );
		}
		return ( null != m_queryFields );
	}
	
	// the request values are collected in values, to be bound to the "?" placeholders
	private String createAndClause( String[] fields, IMRequest imRequest, Vector<String> values ) {
		String retValue = "";
		for ( int i = 0; i < fields.length; i++ ) {
			Helper.DEBUG( "LooseMatching", "createAndClause, field: " + fields[i] );
			String value = imRequest.getVal( fields[i] );
			Helper.DEBUG( "LooseMatching", "createAndClause, value: " + value );
			if ( null == value || "".equals( value ) ) {
				// A missing field skips the whole line, extra clause included.
				retValue = "";
				values.clear();
				return retValue;
			} else {
				if ( 0 != i ) {
					retValue += " AND ";
				}
				retValue += IMBaseFieldManager.staticGetDbName( fields[i] ) + "=?";
				values.add( value );
			}
		}
		// The extra clause is added only after every field of the line was present.
		if ( !"".equals( m_plusAndClause ) ) {
			if ( !("".equals( retValue ) ) ) {
				retValue += " AND ";
			}
			retValue += m_plusAndClause;
		}
		return retValue;
	}

	private String createQuery( IMRequest imRequest, String table, String[] fields, Vector<String> values ) {
		if ( null == fields ) {
			return null;
		} else {
			try {
				Helper.DEBUG( "LooseMatching", "createQuery, tableName: " + table );
				String andClause = createAndClause( fields, imRequest, values );
				if ( "".equals( andClause ) ) {
					return null;
				} else {
					String retValue = "select * from " + table;
					if ( null != m_plusTables ) {
						for ( int i = 0; i < m_plusTables.length; i++ ) {
							// A natural join matches on identically named columns, so each extra
							// table must share its key column names with the main table.
							retValue += " natural left join " + m_plusTables[i];
						}
					}
					retValue += " where " + andClause;
					return retValue;
				}
			} catch( Throwable tr ) {
				Helper.DEBUG( "EXCEPTION in LooseMatching.createQuery:", tr.toString() );
			}
		}
		return null;
	}

	private void addQueryResultToVector( String query, Vector<String> values, Vector objectInfos, Vector IDs ) {
		// Values are bound in the same order their "?" placeholders were appended; the statement
		// is closed by try-with-resources.
		try ( PreparedStatement ps = IMEnv.getDB().prepareStatement( query ) ) {
			for ( int i = 0; i < values.size(); i++ ) {
				ps.setString( i + 1, values.get( i ) );
			}
			ResultSet rs;
			rs = ps.executeQuery();

			while (rs.next()) {
				String IDValue = rs.getString( IMBaseFieldManager.staticGetDbName( m_IDField ) );

				if ( null != IDValue ) {
					// An ID seen on an earlier row or config line is skipped whole, so each ID
					// keeps the info string from its first row.
					if ( !IDs.contains( IDValue ) ) {
						IDs.add( IDValue );
						String infoString = "";

						for ( int i = 0; i < m_displayFields.length; i++ ) {
							String value = rs.getString( IMBaseFieldManager.staticGetDbName( m_displayFields[i] ) );

							if ( null != value && !"".equals( value ) ) {
								if ( !"".equals( infoString ) ) {
									// The Java literal is a single backslash, so display values
									// "Smith" and "1970" give "Smith \ 1970"; empty or null values
									// are left out with no separator.
									infoString += " \\ ";
								}
								IMType imType = IMType.getTypeForColid( m_displayFields[i] );
								infoString += imType.displayText( value );
							}
						}
						// Added even when empty, which keeps objectInfos at the same index as its
						// ID.
						objectInfos.add( infoString );
					}
				}
			}

			rs.close();

		} catch ( SQLException e ) {
			// On an SQL error only the log entry remains; IDs and infos added before the failure
			// are kept.
			Helper.ERRORLOG( "LooseMatching", Helper.toString( e ) );
		}
	}

	public String[][] getMatchingObjects( IMRequest imRequest, String table ) {
		if ( !checkConfig() ) {
			return null;
		}
		String[] objectInfos = null, IDs = null;
		Vector vObjectInfos = new Vector(), vIDs = new Vector();
		if ( null != m_queryFields ) {
			for ( int i = 0; i < m_queryFields.length; i++ ) {
				Vector<String> values = new Vector<String>();
				String query = createQuery( imRequest, table, m_queryFields[i], values );
				Helper.DEBUG( "LooseMatching", "query: " + query );

				if ( null != query ) {
					addQueryResultToVector( query, values, vObjectInfos, vIDs );
				}

			}
		}
		if ( !vObjectInfos.isEmpty() ) {
			objectInfos = ( String[] )vObjectInfos.toArray( new String[0] );
		}
		if ( !vIDs.isEmpty() ) {
			IDs = ( String[] )vIDs.toArray( new String[0] );
		}
		// Index 0 holds the IDs and index 1 the matching infos; either is null when nothing
		// matched, while the outer array is null only when no config is loaded.
		String[][] retValue = new String[2][];
		retValue[0] = IDs;
		retValue[1] = objectInfos;

		return retValue;
	}
}
