package mellevex.lists;

import java.sql.SQLException;

/**
 * The state of a list: folder, default, saved, compound or new compound.
 */
public class ListDescriptor {
  public boolean isStateFolder() throws SQLException {
    throw new UnsupportedOperationException( "List save form: ListSaveForm" );
  }

  public boolean isStateDefault() throws SQLException {
    throw new UnsupportedOperationException( "List save form: ListSaveForm" );
  }

  public boolean isStateSaved() throws SQLException {
    throw new UnsupportedOperationException( "List save form: ListSaveForm" );
  }

  public boolean isStateNewCompound() throws SQLException {
    throw new UnsupportedOperationException( "List save form: ListSaveForm" );
  }

  public boolean isStateCompound() throws SQLException {
    throw new UnsupportedOperationException( "List save form: ListSaveForm" );
  }
}
