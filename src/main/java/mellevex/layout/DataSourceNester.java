package mellevex.layout;

import mellevex.exception.IMException;
import mellevex.layout.datasource.LayoutDataSource;

import java.util.Collection;

/**
 * A part that gives its descendants a database data source.
 */
public class DataSourceNester extends LayoutPart {
  public DataSourceNester( LayoutPart parent ) {
    super( parent );
  }

  /** The database data source of the part. */
  public DBLayoutDataSource createDBLDS( Object params ) throws IMException {
    throw new UnsupportedOperationException( "Report layouts: field pointers, ReportDataSource, TextLabelMacro, AggregateDecoyMacro" );
  }

  public String getHtml( String style, String onClick, LayoutDataSource ds, String identifier ) {
    throw new UnsupportedOperationException( "Report layouts: field pointers, ReportDataSource, TextLabelMacro, AggregateDecoyMacro" );
  }

  /** The database data source of a nester: the tables it reads. */
  public static class DBLayoutDataSource {
    public Collection<String> getAllTables() {
      throw new UnsupportedOperationException( "Report layouts: field pointers, ReportDataSource, TextLabelMacro, AggregateDecoyMacro" );
    }
  }
}
