/*
 * An IMException that carries a MessageBox for the user and renders it as centered HTML. It can
 * add a script that leaves the page after a timeout. Only the constructors taking a timeout and
 * autoBack add the focused Back button; the others leave the timeout at 0.
 */
package mellevex.exception;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.util.Button;
import mellevex.util.MessageBox;

public class IMMessageBoxException extends IMException {
  static final long serialVersionUID = 0;

  /** Message Box presented to User */
  MessageBox   m_messageBox;
  /**
   * The timeout is in seconds, and only values above zero produce the redirect script.
   */
  int          m_timeout;
  String       m_autoBack;

  public IMMessageBoxException( MessageBox messageBox ) {
    this( messageBox, null );
  }

  public IMMessageBoxException( MessageBox messageBox, String debugMsg ) {
    super( null, debugMsg );
    m_messageBox  = messageBox;
    m_timeout     = 0;
    m_autoBack    = null;
  }

  public IMMessageBoxException( MessageBox messageBox, int timeout, String autoBack ) {
    this( messageBox, null, timeout, autoBack );
  }

  public IMMessageBoxException( MessageBox messageBox, String debugMsg, int timeout, String autoBack  ) {
    this( messageBox, debugMsg );
    m_timeout = timeout;
    m_autoBack = autoBack;
    // m_messageBox must be non-null here or addButton throws. The button targets autoBack, or
    // history back when it is null.
    m_messageBox.addButton( new Button( ( null==m_autoBack ) ? "javascript:self.history.back();" : m_autoBack, 
                                        "/art/b/Back.gif",
                                        IMEnv.getLocalMessage("ALT_TEXT_BACK"),
                                        true ) ); // Focused
  }

  public String getHtmlTitle() {
      String title = m_messageBox.getTitle();
      // An untitled box falls back to the localized general error title.
      return (title==null) ? IMEnv.getLocalMessage("GENERAL_ERROR_TITLE") : title;
  }

  public String getHtmlMessage( IMSession sess ) {
    StringBuffer ret = new StringBuffer();
    ret.append( "<BR>\n<CENTER>\n" ).append( m_messageBox.getPrintable() ).append("\n</CENTER>\n");
    if ( m_timeout > 0 ) {
      ret.append( "<script language=\"JavaScript\">\n" );
      ret.append( "   setTimeout( '" );
      if ( m_autoBack == null )
        ret.append( "self.history.back()" );
      else
        ret.append( "document.location=\"" + m_autoBack + "\"" );
      // For example, a timeout of 5 gives a delay of 5000 ms. autoBack is written in double quotes
      // inside a single-quoted JavaScript string, so it must contain neither quote.
      ret.append( "', " + 1000*m_timeout + ");\n" );
      ret.append( "</script>\n");
    }
    return ret.toString();
  }

}
