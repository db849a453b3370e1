package mellevex.util;

import mellevex.imsession.IMSession;

/**
 * JavaScript snippets for pages.
 */
public class JSHelper {
  /** The script that shows an icon image with its alternative text. */
  public static String getJsImage( IMSession session, String icon, String alt ) {
    throw new UnsupportedOperationException( "Session and page helpers: IMSession, message-box exceptions, Button, HoverTable" );
  }
}
