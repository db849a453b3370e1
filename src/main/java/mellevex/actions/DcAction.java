package mellevex.actions;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * A list action: its settings (m_prop) for the list of a user, its parameter form and its run
 * over the studies of the list. The settings of the action of a user for a list are kept in the
 * action's file $VAR/actions/USER/LIST.EXTENSION.
 */
public abstract class DcAction {
  protected Properties m_prop = new Properties();
  protected String m_user;
  protected String m_list;

  /** Makes the action ready for the list of a user, with the settings saved for them, if any. */
  public void init( String user, String list ) {
    m_user = user;
    m_list = list;
    m_prop = IMEnv.getConfigProperties( getStudyFileName() );
  }

  /** Keeps the settings (m_prop) in the action's file. */
  public void saveSettings() {
    IMProperties p = new IMProperties();
    p.putAll( m_prop );
    p.recWrite( getStudyFileName() );
  }

  /** The action's file of the user's list: $VAR/actions/USER/LIST.EXTENSION. */
  protected String getStudyFileName() {
    return IMEnv.getEnv( "VAR" ) + "/actions/" + m_user + "/" + m_list + "." + getExtension();
  }

  public abstract String createParamInput( IMSession session );

  public abstract void processParamInput( Map<String, String[]> params );

  public abstract String getExtension();

  public abstract String getName();

  public abstract String getFID();

  /** The right letters a user needs for the action. */
  public String getReqRights() {
    return "";
  }

  /** The warning shown when the action is enabled for a list; "" for none. */
  public String getEnableWarning() {
    return "";
  }

  /** Runs the action on one study; the actions that run study by study override it. */
  public void runAction1( IMSession session, String id ) throws IOException, SQLException, IMException {
  }

  /**
   * Runs the action on each study of the newline-separated list. A study that fails with an
   * IMException is logged, and the others still run.
   */
  public void runActions( IMSession session, String idList ) throws IOException, SQLException {
    StringTokenizer st = new StringTokenizer( idList, "\n" );
    while( st.hasMoreTokens() ) {
      String id = st.nextToken();
      try {
        runAction1( session, id );
      }
      catch( IMException ex ) {
        Helper.ERRORLOG( getName() + " Action", id + ": " + Helper.toString( ex ) );
      }
    }
  }
}
