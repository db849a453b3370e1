package mellevex.imtables;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

/**
 * Metadata of the colids, from the fields, tables and types configuration.
 */
public class IMBaseFieldManager {

  /** The database column of a colid; a RuntimeException when the colid is not configured. */
  public static String staticGetDbName( String colid ) {
    try {
      PreparedStatement ps = IMEnv.getDB().prepareStatement(
        "select DBNAME from " + IMEnv.getEnv( "FIELDSTBL" ) + " where COLID=?" );
      ps.setString( 1, colid );
      ResultSet rs = ps.executeQuery();
      String dbName = rs.next() ? rs.getString( "DBNAME" ) : null;
      rs.close();
      if( dbName == null )
        throw new RuntimeException( "Unknown colid: " + colid );
      return dbName;
    } catch( SQLException e ) {
      throw new RuntimeException( e );
    }
  }

  /** The tables that hold the colid. */
  public static Set<String> staticGetTableNames( String colid ) throws IMException {
    throw new UnsupportedOperationException( "Report layouts: field pointers, ReportDataSource, TextLabelMacro, AggregateDecoyMacro" );
  }

  /** True for a colid of a character type. */
  public static boolean staticIsChar( String colid ) throws IMException {
    throw new UnsupportedOperationException( "Report layouts: field pointers, ReportDataSource, TextLabelMacro, AggregateDecoyMacro" );
  }
}
