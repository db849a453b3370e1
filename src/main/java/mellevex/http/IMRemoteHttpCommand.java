package mellevex.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * A POST to another server over HTTP or HTTPS, with a timeout; without a body it is a GET.
 */
public class IMRemoteHttpCommand {
  URL m_url;
  int m_timeout = 0;

  /** A port of -1 is the protocol's default port. */
  public IMRemoteHttpCommand( String protocol, String host, int port, String uri ) throws IOException {
    m_url = new URL( protocol, host, port, uri );
  }

  /** Timeout of the connect and of each read, in ms; 0 waits for ever. */
  public void setTimeout( long ms ) {
    m_timeout = (int) ms;
  }

  /**
   * Posts body with the request headers and returns the answer; the response code and message
   * go into responseOut as HTTP_RESPONSE_CODE and HTTP_RESPONSE_MESSAGE.
   */
  public String call( byte[] body, Properties requestHeaders, Properties responseOut ) throws IOException {
    return new String( callBytes( body, requestHeaders, responseOut ), StandardCharsets.UTF_8 );
  }

  /** As call, for an answer that is not text. */
  public byte[] callBytes( byte[] body, Properties requestHeaders, Properties responseOut ) throws IOException {
    HttpURLConnection con = (HttpURLConnection) m_url.openConnection();
    try {
      con.setConnectTimeout( m_timeout );
      con.setReadTimeout( m_timeout );
      if( requestHeaders != null )
        for( String name : requestHeaders.stringPropertyNames() )
          con.setRequestProperty( name, requestHeaders.getProperty( name ) );
      if( body != null ) {
        con.setRequestMethod( "POST" );
        con.setDoOutput( true );
        con.setFixedLengthStreamingMode( body.length );
        try( OutputStream out = con.getOutputStream() ) {
          out.write( body );
        }
      }
      int code = con.getResponseCode();
      responseOut.setProperty( "HTTP_RESPONSE_CODE", "" + code );
      if( con.getResponseMessage() != null )
        responseOut.setProperty( "HTTP_RESPONSE_MESSAGE", con.getResponseMessage() );
      InputStream in = ( code >= 400 ) ? con.getErrorStream() : con.getInputStream();
      ByteArrayOutputStream answer = new ByteArrayOutputStream();
      if( in != null )
        try( InputStream i = in ) {
          i.transferTo( answer );
        }
      return answer.toByteArray();
    } finally {
      con.disconnect();
    }
  }
}
