package mellevex.imtables;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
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

  /**
   * The tables that hold the colid, named as layouts name their sources: the TABLENAME of
   * Dctables without its "Dc" prefix ("Dcstudy" is the source "study"). Empty for an unknown
   * colid.
   */
  public static Set<String> staticGetTableNames( String colid ) throws IMException {
    Set<String> names = new HashSet<String>();
    try {
      PreparedStatement ps = IMEnv.getDB().prepareStatement(
        "select TABLENAME from Dctables where COLID=?" );
      ps.setString( 1, colid );
      ResultSet rs = ps.executeQuery();
      while( rs.next() ) {
        String table = rs.getString( "TABLENAME" );
        names.add( table.startsWith( "Dc" ) ? table.substring( 2 ) : table );
      }
      rs.close();
    } catch( SQLException e ) {
      throw new IMException( Helper.toString( e ) );
    }
    return names;
  }

  /** True for a colid whose column type is a character type; false for an unknown colid. */
  public static boolean staticIsChar( String colid ) throws IMException {
    try {
      PreparedStatement ps = IMEnv.getDB().prepareStatement(
        "select DBTYPE from " + IMEnv.getEnv( "FIELDSTBL" ) + " natural join "
          + IMEnv.getEnv( "TYPESTBL" ) + " where COLID=?" );
      ps.setString( 1, colid );
      ResultSet rs = ps.executeQuery();
      String dbType = rs.next() ? rs.getString( "DBTYPE" ).toUpperCase() : "";
      rs.close();
      return dbType.contains( "CHAR" ) || dbType.contains( "TEXT" );
    } catch( SQLException e ) {
      throw new IMException( Helper.toString( e ) );
    }
  }
}
