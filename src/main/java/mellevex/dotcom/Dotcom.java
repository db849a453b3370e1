package mellevex.dotcom;

import mellevex.exception.IMException;
import mellevex.imsession.IMSession;
import mellevex.util.MultipartRequest;

import java.io.File;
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

  /** The address of the server that owns the study; null when it is this server. */
  public static String getProxyIP( IMSession session, String studyUid, boolean flag ) throws SQLException, IMException {
    throw new UnsupportedOperationException( "Edit a study or series and create an order: EditStudy" );
  }
}
