package mellevex.layout.macro.label;

import mellevex.layout.LayoutPart;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.macro.Macro;

/**
 * A macro that shows a label.
 */
public abstract class LabelMacro extends Macro {
  public LabelMacro( LayoutPart parent ) {
    super( parent );
  }

  public abstract boolean isDataLink( String sSource );

  public abstract String getValue( LayoutDataSource ds, String sID );

  public abstract String getText( LayoutDataSource ds, String sID );
}
