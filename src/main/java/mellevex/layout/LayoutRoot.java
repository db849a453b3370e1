package mellevex.layout;

import mellevex.exception.IMException;
import mellevex.layout.datasource.LayoutDataSource;

/**
 * The root of a layout tree; knows the layout type.
 */
public class LayoutRoot extends LayoutPart {
  public LayoutRoot() {
    super( null );
  }

  public String getLayoutType() throws IMException {
    throw new UnsupportedOperationException( "Report layouts: field pointers, ReportDataSource, TextLabelMacro, AggregateDecoyMacro" );
  }

  /** The part of the tree with that ID, or null. */
  public LayoutPart getDescendant( String id ) throws IMException {
    throw new UnsupportedOperationException( "Report layouts: field pointers, ReportDataSource, TextLabelMacro, AggregateDecoyMacro" );
  }

  /** Another part than exclude with that ID, or null. */
  public LayoutPart getDescendant( String id, LayoutPart exclude ) throws IMException {
    throw new UnsupportedOperationException( "Report layouts: field pointers, ReportDataSource, TextLabelMacro, AggregateDecoyMacro" );
  }

  public String getHtml( String style, String onClick, LayoutDataSource ds, String identifier ) {
    throw new UnsupportedOperationException( "Report layouts: field pointers, ReportDataSource, TextLabelMacro, AggregateDecoyMacro" );
  }
}
