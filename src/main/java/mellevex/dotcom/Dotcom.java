package mellevex.dotcom;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.util.MultipartRequest;
import mellevex.util.StoreState;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * HTTP requests to the other devices of the targets table.
 */
public class Dotcom {
  /** Gets uri?query from the device and writes the answer to target. */
  public static void getHttpPage( File target, String deviceId, String uri, String query, String user, String password ) {
    throw new UnsupportedOperationException( "Cooperating servers: StudySynchronizer and CorrectionTool, with the other-server stand-in" );
  }

  /** Gets uri?query from the device and returns the answer. */
  public static String getHttpPage( String deviceId, String uri, String query, String user, String password ) {
    throw new UnsupportedOperationException( "Cooperating servers: StudySynchronizer and CorrectionTool, with the other-server stand-in" );
  }

  /** Posts the multipart request to uri of the device and returns the answer. */
  public static String getMultipartHttpPage( String deviceId, String uri, MultipartRequest mp, String user, String password ) {
    throw new UnsupportedOperationException( "Cooperating servers: StudySynchronizer and CorrectionTool, with the other-server stand-in" );
  }

  /**
   * The address of the server that owns the study (HOST of its OwnerDevice in the targets
   * table); null when it is this server or the study has no store state.
   */
  public static String getProxyIP( IMSession session, String studyUid, boolean flag ) throws SQLException, IMException {
    StoreState state = new StoreState( studyUid );
    try {
      state.load();
    } catch( IMException e ) {
      return null;
    }
    String owner = state.getAttribute( "OwnerDevice" );
    if( owner == null || owner.equals( IMEnv.getDotcomConfig().getSelfDevice().getID() ) )
      return null;
    PreparedStatement ps = IMEnv.getDB().prepareStatement(
      "select HOST from " + IMEnv.getEnv( "TARGETTBL" ) + " where ID=?" );
    ps.setString( 1, owner );
    ResultSet rs = ps.executeQuery();
    String host = rs.next() ? rs.getString( 1 ) : null;
    rs.close();
    if( host == null )
      throw new IMException( "The owner " + owner + " of study " + studyUid + " is not in the targets table" );
    return host;
  }
}
