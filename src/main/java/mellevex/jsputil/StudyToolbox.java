package mellevex.jsputil;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Study helpers of the pages.
 */
public class StudyToolbox {
  /** SRCSTUDY of the study in the database: the study itself unless it is a shortcut. */
  public static String getSourceStudyDB( String studyUid ) throws SQLException, IMException {
    PreparedStatement ps = IMEnv.getDB().prepareStatement( "select SRCSTUDY from " + IMEnv.getEnv( "STUDYTBL" ) + " where STYIUID=?" );
    ps.setString( 1, studyUid );
    ResultSet rs = ps.executeQuery();
    String source = rs.next() ? rs.getString( 1 ) : null;
    rs.close();
    if( source == null )
      throw new IMException( "Study " + studyUid + " is not in the database" );
    return source;
  }

  /** True when shortcuts of the study exist: other studies whose source study it is. */
  public static boolean hasShortcut( String studyUid ) throws SQLException, IMException {
    PreparedStatement ps = IMEnv.getDB().prepareStatement( "select count(*) from " + IMEnv.getEnv( "STUDYTBL" ) + " where SRCSTUDY=? and STYIUID<>?" );
    ps.setString( 1, studyUid );
    ps.setString( 2, studyUid );
    ResultSet rs = ps.executeQuery();
    rs.next();
    boolean has = rs.getInt( 1 ) > 0;
    rs.close();
    return has;
  }

  /**
   * Deletes the studies' rows, objects, reports (kept with the option "!report") and repository
   * folders.
   */
  public static void deleteStudies( String[] uids, String user, boolean flag, Vector<String> options ) {
    throw new UnsupportedOperationException( "List actions Copy, Purge and Forward: DcCopy, DcDelete, DcForward" );
  }
}
