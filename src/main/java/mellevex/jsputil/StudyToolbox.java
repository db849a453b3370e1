package mellevex.jsputil;

import mellevex.exception.IMException;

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
   * folders.
   */
  public static void deleteStudies( String[] uids, String user, boolean flag, Vector<String> options ) {
    throw new UnsupportedOperationException( "List actions Copy, Purge and Forward: DcCopy, DcDelete, DcForward" );
  }
}
