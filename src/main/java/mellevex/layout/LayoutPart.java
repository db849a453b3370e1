package mellevex.layout;

import mellevex.exception.IMException;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.StrictFieldPointer;
import mellevex.layout.validator.Validator;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * A node of a layout tree, with its ID and properties.
 */
public abstract class LayoutPart {
  protected Properties properties = new Properties();
  protected LayoutPart m_parent;

  protected LayoutPart( LayoutPart parent ) {
    m_parent = parent;
  }

  public String getID() {
    throw new UnsupportedOperationException( "Report layouts: field pointers, ReportDataSource, TextLabelMacro, AggregateDecoyMacro" );
  }

  public void setID( String id ) throws IMException {
    throw new UnsupportedOperationException( "Report layouts: field pointers, ReportDataSource, TextLabelMacro, AggregateDecoyMacro" );
  }

  public LayoutPart getParent() {
    return m_parent;
  }

  public LayoutRoot getRoot() throws IMException {
    throw new UnsupportedOperationException( "Report layouts: field pointers, ReportDataSource, TextLabelMacro, AggregateDecoyMacro" );
  }

  public String getProperty( String name ) {
    return properties.getProperty( name );
  }

  /** True when an ancestor block is of that type. */
  public boolean isInType( String blockType ) throws IMException {
    throw new UnsupportedOperationException( "Report layouts: field pointers, ReportDataSource, TextLabelMacro, AggregateDecoyMacro" );
  }

  public void init() throws IMException {
  }

  public void check() throws IMException {
  }

  public void checkProperties() throws IMException {
  }

  public abstract String getHtml( String style, String onClick, LayoutDataSource ds, String identifier );

  public Set<StrictFieldPointer> getContainedAggregates() {
    return new HashSet<StrictFieldPointer>();
  }

  public void checkMandatory( Validator validator ) {
  }
}
