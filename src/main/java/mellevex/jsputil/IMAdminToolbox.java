package mellevex.jsputil;

import mellevex.imsession.IMEnv;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Administration helpers of the pages.
 */
public class IMAdminToolbox {
  /** True when the user's group rights hold any of the letters of right. */
  public static boolean hasRightForUser( String user, String right ) throws SQLException {
    PreparedStatement ps = IMEnv.getDB().prepareStatement( "select g.RIGHTS from "
      + IMEnv.getEnv( "ACCESSTBL" ) + " a, " + IMEnv.getEnv( "GROUPSTBL" )
      + " g where a.AGROUP=g.ID and a.ID=?" );
    ps.setString( 1, user );
    ResultSet rs = ps.executeQuery();
    boolean found = false;
    while( rs.next() && !found ) {
      String rights = rs.getString( 1 );
      for( int i = 0; rights != null && i < right.length() && !found; i++ )
        found = rights.indexOf( right.charAt( i ) ) > -1;
    }
    rs.close();
    return found;
  }
}
