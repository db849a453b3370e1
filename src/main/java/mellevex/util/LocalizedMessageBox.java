package mellevex.util;

import java.util.Properties;

/**
 * A message box whose title and messages are keys of the message resource, with arguments.
 */
public class LocalizedMessageBox extends MessageBox {
  public LocalizedMessageBox( String titleKey, Properties titleArgs, String width ) {
    super( titleKey, width );
  }

  public void setMessage( String key, Properties args ) {
    throw new UnsupportedOperationException( "Session and page helpers: IMSession, message-box exceptions, Button, HoverTable" );
  }

  public void appendText( String html ) {
    throw new UnsupportedOperationException( "Session and page helpers: IMSession, message-box exceptions, Button, HoverTable" );
  }

  public void appendMessage( String key, Properties args ) {
    throw new UnsupportedOperationException( "Session and page helpers: IMSession, message-box exceptions, Button, HoverTable" );
  }
}
