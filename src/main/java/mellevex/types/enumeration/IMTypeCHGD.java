package mellevex.types.enumeration;

import mellevex.imsession.IMEnv;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Type of the "changed" indication of a study: the column CHANGED (colid CHGD) of the study
 * table, 'Y' for a study marked as changed.
 */
public class IMTypeCHGD {
  /** True when the study is marked as changed. */
  public static boolean isIndicatedAsChanged( String studyUid ) throws SQLException {
    PreparedStatement ps = IMEnv.getDB().prepareStatement( "select CHANGED from "
      + IMEnv.getEnv( "STUDYTBL" ) + " where STYIUID=?" );
    ps.setString( 1, studyUid );
    ResultSet rs = ps.executeQuery();
    boolean changed = rs.next() && "Y".equals( rs.getString( 1 ) );
    rs.close();
    return changed;
  }
}
