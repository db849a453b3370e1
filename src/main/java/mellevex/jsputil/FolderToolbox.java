package mellevex.jsputil;

import mellevex.imsession.IMSession;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

/**
 * The folders of users.
 */
public class FolderToolbox {
  /** The names of the user's folders. */
  public static List getFolders( String user ) {
    throw new UnsupportedOperationException( "List actions Copy, Purge and Forward: DcCopy, DcDelete, DcForward" );
  }

  /**
   * Puts the study in the folder (null: the Worklist): a shortcut, or with realCopy a copy with
   * the coercion file's tag mappings applied.
   */
  public static void addToFolder( IMSession session, String folder, String studyUid, boolean realCopy, String coercionFile ) throws IOException, SQLException {
    throw new UnsupportedOperationException( "List actions Copy, Purge and Forward: DcCopy, DcDelete, DcForward" );
  }
}
