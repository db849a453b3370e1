package mellevex.imtables;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;

import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

/**
 * The parameters of a user's worklist: its list user, its fields and its filters by colid.
 * Saved lists are properties files $VAR/lists/LISTUSER/NAME of filters (colid=filter); the
 * global restriction of an account, or of a group ("#" and the group), is its list ".access".
 */
public class WorklistTableParams {
  /** the fields a worklist shows by default */
  static final String[] DEFAULT_FIELDS = { "PANM", "PAID", "SYDT", "MODY", "STDS" };

  IMSession m_session;
  String m_user;
  Vector<String> m_fields = new Vector<String>();
  Properties m_filters = new Properties();

  /** The worklist of user in the session; the flag of the page's list options is not needed. */
  public WorklistTableParams( IMSession session, String user, boolean flag ) {
    m_session = session;
    m_user = user;
  }

  /** Sets the session and the fields the worklist shows by default; one page has one list. */
  public void setDefaults( String page, IMSession session ) {
    m_session = session;
    m_fields = new Vector<String>( Arrays.asList( DEFAULT_FIELDS ) );
  }

  /** The filters by colid; a filter is a list of values separated by ';'. */
  public void setFilters( Properties filters ) {
    m_filters = filters;
  }

  public Properties getFilters() {
    return m_filters;
  }

  public Vector<String> getFields() {
    return m_fields;
  }

  /** The user the list belongs to. */
  public String getListUser() throws SQLException {
    return m_user;
  }

  /** The file of a saved list of the list user. */
  public static File getSavedList( String listUser, String name ) {
    return new File( IMEnv.getEnv( "VAR" ) + "/lists/" + listUser + "/" + name );
  }
}
