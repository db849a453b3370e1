package mellevex.jsputil;

import mellevex.exception.IMException;
import mellevex.imsession.IMSession;

import java.io.IOException;

/**
 * The redirect servers of studies.
 */
public class RedirectToolbox {
  /** The host of the closest redirect server of the study, or null. */
  public static String getClosestRedirectHostForStudy( IMSession session, String studyUid ) throws IOException, IMException {
    throw new UnsupportedOperationException( "Viewer study header: GetpbsToolbox and the example page cases/getpbs.jsp" );
  }

  /** True when the redirect host is local by default. */
  public static boolean isRedirectLocalByDefault( IMSession session, String host ) throws IOException, IMException {
    throw new UnsupportedOperationException( "Viewer study header: GetpbsToolbox and the example page cases/getpbs.jsp" );
  }

  /** The base URL of the closest redirect server of the study, or null. */
  public static String getClosestRedirectForStudy( IMSession session, String studyUid ) throws IOException, IMException {
    throw new UnsupportedOperationException( "Viewer study header: GetpbsToolbox and the example page cases/getpbs.jsp" );
  }
}
