package mellevex.actions;

import mellevex.exception.IMException;
import mellevex.imsession.IMSession;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

/**
 * A list action: its settings (m_prop) for the list of a user, its parameter form and its run
 * over the studies of the list.
 */
public abstract class DcAction {
  protected Properties m_prop = new Properties();
  protected String m_user;

  protected String getStudyFileName() {
    throw new UnsupportedOperationException( "List actions Copy, Purge and Forward: DcCopy, DcDelete, DcForward" );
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

  public void runAction1( IMSession session, String id ) throws IOException, SQLException, IMException {
    throw new UnsupportedOperationException( "List actions Copy, Purge and Forward: DcCopy, DcDelete, DcForward" );
  }

  /** Runs the action on each study of the newline-separated list. */
  public void runActions( IMSession session, String idList ) throws IOException, SQLException {
    throw new UnsupportedOperationException( "List actions Copy, Purge and Forward: DcCopy, DcDelete, DcForward" );
  }
}
