package mellevex.imtables;

import mellevex.imsession.IMEnv;
import mellevex.tables.FieldManager;
import mellevex.tables.Result;
import mellevex.tables.TableDescriptor;
import mellevex.util.Helper;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * The studies of a worklist: the study query with the descriptor's filters and the global
 * restrictions of the session's user and of that user's group, in the order they were stored.
 */
public class WorklistResult implements Result {
  Vector<Properties> m_rows = new Vector<Properties>();
  int m_row = -1;

  /** Reads every row of the worklist; the flag of the page's paging is not needed here. */
  public WorklistResult( TableDescriptor td, boolean flag ) {
    try {
      WorklistTableParams params = td.getTableParams();
      FieldManager fm = td.getFieldManager();
      String table = IMEnv.getEnv( "STUDYTBL" );
      StringBuffer where = new StringBuffer( " where 1=1" );
      Vector<String> values = new Vector<String>();
      addFilters( fm, params.getFilters(), where, values );
      for( Properties restriction : getRestrictions( params.m_session.regID ) )
        addFilters( fm, restriction, where, values );
      PreparedStatement ps = IMEnv.getDB().prepareStatement( "select * from " + table + where + " order by ID" );
      for( int i = 0; i < values.size(); i++ )
        ps.setString( i + 1, values.get( i ) );
      ResultSet rs = ps.executeQuery();
      while( rs.next() ) {
        Properties row = new Properties();
        for( String colid : fm.getFields( table ) ) {
          String value = rs.getString( fm.getDbName( colid ) );
          if( value != null )
            row.setProperty( colid, value );
        }
        m_rows.add( row );
      }
      rs.close();
    } catch( SQLException e ) {
      Helper.ERRORLOG( "WorklistResult", Helper.toString( e ) );
    }
  }

  /** Adds "and COLUMN in (?,...)" for each filter, one value per ';'-separated part. */
  static void addFilters( FieldManager fm, Properties filters, StringBuffer where, Vector<String> values ) {
    for( String colid : filters.stringPropertyNames() ) {
      StringBuffer in = new StringBuffer();
      for( String value : filters.getProperty( colid ).split( ";" ) ) {
        in.append( ",?" );
        values.add( value );
      }
      where.append( " and " + fm.getDbName( colid ) + " in (" + in.substring( 1 ) + ")" );
    }
  }

  /** The filters of the ".access" lists of the user and of the user's group. */
  static Vector<Properties> getRestrictions( String user ) throws SQLException {
    Vector<String> owners = new Vector<String>();
    owners.add( user );
    PreparedStatement ps = IMEnv.getDB().prepareStatement( "select AGROUP from " + IMEnv.getEnv( "ACCESSTBL" ) + " where ID=?" );
    ps.setString( 1, user );
    ResultSet rs = ps.executeQuery();
    if( rs.next() )
      owners.add( "#" + rs.getString( 1 ) );
    rs.close();
    Vector<Properties> restrictions = new Vector<Properties>();
    for( String owner : owners ) {
      File f = WorklistTableParams.getSavedList( owner, ".access" );
      if( f.exists() )
        restrictions.add( IMEnv.getConfigProperties( f.getPath() ) );
    }
    return restrictions;
  }

  public void reset() throws IOException {
    m_row = -1;
  }

  public boolean next() throws IOException {
    return ++m_row < m_rows.size();
  }

  /** The value of the colid in the current row; null when there is none. */
  public String getValue( String colid ) {
    return ( m_row < 0 || m_row >= m_rows.size() ) ? null : m_rows.get( m_row ).getProperty( colid );
  }

  public String getValue( String colid, String dflt ) {
    String value = getValue( colid );
    return ( value == null ) ? dflt : value;
  }

  /** True when the study is among the rows of the worklist. */
  public boolean isInAccessList( String studyUid ) {
    for( Properties row : m_rows )
      if( studyUid.equals( row.getProperty( "SYUI" ) ) )
        return true;
    return false;
  }
}
