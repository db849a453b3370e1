package mellevex.imtables;

import mellevex.imsession.IMEnv;
import mellevex.tables.FieldManager;
import mellevex.util.Helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The fields of the given tables, from the fields configuration and the tables that hold each
 * colid.
 */
public class IMSQLFieldManager extends FieldManager {
  Properties m_dbNames = new Properties();
  Properties m_headers = new Properties();
  /** the colids of each table, in the order of the fields table */
  Hashtable<String, Vector<String>> m_tableFields = new Hashtable<String, Vector<String>>();

  /** Reads the fields of the tables; the types table is not needed for them. */
  public IMSQLFieldManager( String fieldsTable, String typesTable, String[] tables ) {
    try {
      StringBuffer in = new StringBuffer();
      for( int i = 0; i < tables.length; i++ )
        in.append( ",?" );
      PreparedStatement ps = IMEnv.getDB().prepareStatement( "select COLID, DBNAME, HEADER, TABLENAME from "
        + fieldsTable + " natural join Dctables where TABLENAME in (" + in.substring( 1 ) + ") order by ID" );
      for( int i = 0; i < tables.length; i++ )
        ps.setString( i + 1, tables[i] );
      ResultSet rs = ps.executeQuery();
      while( rs.next() ) {
        String colid = rs.getString( "COLID" );
        m_dbNames.setProperty( colid, rs.getString( "DBNAME" ) );
        m_headers.setProperty( colid, rs.getString( "HEADER" ) == null ? colid : rs.getString( "HEADER" ) );
        m_tableFields.computeIfAbsent( rs.getString( "TABLENAME" ), t -> new Vector<String>() ).add( colid );
      }
      rs.close();
    } catch( SQLException e ) {
      Helper.ERRORLOG( "IMSQLFieldManager", Helper.toString( e ) );
    }
  }

  @Override
  public Vector<String> getFields( String table ) {
    return m_tableFields.getOrDefault( table, new Vector<String>() );
  }

  @Override
  public String getDbName( String colid ) {
    return m_dbNames.getProperty( colid );
  }

  @Override
  public String getHeaderName( String colid ) {
    return m_headers.getProperty( colid, colid );
  }
}
