package mellevex.layout;

import mellevex.exception.IMException;

import java.util.Arrays;
import java.util.Collection;

/**
 * A part that gives its descendants a database data source: the sources (tables) named by its
 * property "tables", comma-separated, e.g. "study,report".
 */
public class DataSourceNester extends LayoutPart {
  public DataSourceNester( LayoutPart parent ) {
    super( parent );
  }

  /** The database data source of the part. */
  public DBLayoutDataSource createDBLDS( Object params ) throws IMException {
    String tables = getProperty( "tables" );
    if( tables == null )
      throw new IMException( "Required property \"tables\" missing in DataSourceNester " + getID() + "!" );
    return new DBLayoutDataSource( Arrays.asList( tables.trim().split( "\\s*,\\s*" ) ) );
  }

  /** The database data source of a nester: the tables it reads. */
  public static class DBLayoutDataSource {
    private Collection<String> m_tables;

    DBLayoutDataSource( Collection<String> tables ) {
      m_tables = tables;
    }

    public Collection<String> getAllTables() {
      return m_tables;
    }
  }
}
