package mellevex.http;

import java.util.Properties;

/**
 * A POST to another server over HTTP or HTTPS, with a timeout.
 */
public class IMRemoteHttpCommand {
  public IMRemoteHttpCommand( String protocol, String host, int port, String uri ) {
    throw new UnsupportedOperationException( "Cooperating servers: StudySynchronizer and CorrectionTool, with the other-server stand-in" );
  }

  public void setTimeout( long ms ) {
    throw new UnsupportedOperationException( "Cooperating servers: StudySynchronizer and CorrectionTool, with the other-server stand-in" );
  }

  /**
   * Posts body with the request headers and returns the answer; the response code and message
   * go into responseOut as HTTP_RESPONSE_CODE and HTTP_RESPONSE_MESSAGE.
   */
  public String call( byte[] body, Properties requestHeaders, Properties responseOut ) {
    throw new UnsupportedOperationException( "Cooperating servers: StudySynchronizer and CorrectionTool, with the other-server stand-in" );
  }
}
