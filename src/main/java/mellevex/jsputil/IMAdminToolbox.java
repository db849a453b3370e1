package mellevex.jsputil;

import java.sql.SQLException;

/**
 * Administration helpers of the pages.
 */
public class IMAdminToolbox {
  /** True when the user's group rights hold any of the letters of right. */
  public static boolean hasRightForUser( String user, String right ) throws SQLException {
    throw new UnsupportedOperationException( "List actions Copy, Purge and Forward: DcCopy, DcDelete, DcForward" );
  }
}
