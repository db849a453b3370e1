package mellevex.jsputil;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.util.Helper;
import mellevex.util.RepositoryHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Study helpers of the pages.
 */
public class StudyToolbox {
  /** SRCSTUDY of the study in the database: the study itself unless it is a shortcut. */
  public static String getSourceStudyDB( String studyUid ) throws SQLException, IMException {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }

  /** True when shortcuts of the study exist. */
  public static boolean hasShortcut( String studyUid ) throws SQLException, IMException {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }

  /**
   * Deletes the studies' rows, objects, reports (kept with the option "!report") and repository
   * folders. The user is named in the log.
   */
  public static void deleteStudies( String[] uids, String user, boolean flag, Vector<String> options ) throws SQLException {
    boolean keepReport = options != null && options.contains( "!report" );
    for( String uid : uids ) {
      Helper.DEBUG( "deleteStudies", "User " + user + " deletes study " + uid + ( keepReport ? ", report kept" : "" ) );
      String[] tables = { IMEnv.getEnv( "STUDYTBL" ), IMEnv.getEnv( "OBJECTTBL" ), keepReport ? null : IMEnv.getEnv( "REPORTTBL" ) };
      for( String table : tables ) {
        if( table != null ) {
          PreparedStatement ps = IMEnv.getDB().prepareStatement( "delete from " + table + " where STYIUID=?" );
          ps.setString( 1, uid );
          ps.executeUpdate();
        }
      }
      String[] kinds = { RepositoryHandler.DATA, RepositoryHandler.PROCESSED, RepositoryHandler.CACHE };
      for( String kind : kinds )
        Helper.removeDirectoryRecursively( RepositoryHandler.getLocation( kind, uid ) );
    }
  }
}
