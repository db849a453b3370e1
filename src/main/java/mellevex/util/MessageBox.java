package mellevex.util;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * A box with a title, a message and buttons, printed as HTML.
 */
public class MessageBox {
  public MessageBox( String title, String width ) {
    throw new UnsupportedOperationException( "Session and page helpers: IMSession, message-box exceptions, Button, HoverTable" );
  }

  public void setMessage( String html ) {
    throw new UnsupportedOperationException( "Session and page helpers: IMSession, message-box exceptions, Button, HoverTable" );
  }

  public void addButton( Button button ) {
    throw new UnsupportedOperationException( "Session and page helpers: IMSession, message-box exceptions, Button, HoverTable" );
  }

  public String getTitle() {
    throw new UnsupportedOperationException( "Session and page helpers: IMSession, message-box exceptions, Button, HoverTable" );
  }

  public String getPrintable() {
    throw new UnsupportedOperationException( "Session and page helpers: IMSession, message-box exceptions, Button, HoverTable" );
  }

  public void print( JspWriter out ) throws IOException {
    throw new UnsupportedOperationException( "Session and page helpers: IMSession, message-box exceptions, Button, HoverTable" );
  }
}
