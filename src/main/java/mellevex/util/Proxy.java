package mellevex.util;

import mellevex.imsession.IMSession;

import java.util.Properties;

/**
 * Hands a request on to the server that owns a study.
 */
public class Proxy {
  /** Posts the multipart request to uri on the server at ip; its answer goes into result. */
  public static boolean getMultipartURL( IMSession session, String ip, String uri, MultipartRequest mp, Properties result ) {
    throw new UnsupportedOperationException( "Edit a study or series and create an order: EditStudy" );
  }

  /** Posts the form data to uri on the server at ip; its answer goes into result. */
  public static boolean proxyRepURL( IMSession session, String ip, String uri, String postData, Properties result ) {
    throw new UnsupportedOperationException( "Edit a study or series and create an order: EditStudy" );
  }
}
