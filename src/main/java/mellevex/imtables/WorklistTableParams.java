package mellevex.imtables;

import mellevex.imsession.IMSession;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The parameters of a user's worklist: its list user and its filters by colid.
 */
public class WorklistTableParams {
  public WorklistTableParams( IMSession session, String user, boolean flag ) {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }

  public void setDefaults( String page, IMSession session ) {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }

  public void setFilters( Properties filters ) {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }

  public String getListUser() throws SQLException {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }
}
