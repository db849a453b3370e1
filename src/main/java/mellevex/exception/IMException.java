package mellevex.exception;

/**
 * Base of the project's checked exceptions; carries an optional debug message beside the
 * message shown to the user.
 */
public class IMException extends Exception {
  static final long serialVersionUID = 0;

  String m_debugMsg;

  public IMException( String message ) {
    this( message, null );
  }

  public IMException( String message, String debugMsg ) {
    super( message );
    m_debugMsg = debugMsg;
  }
}
