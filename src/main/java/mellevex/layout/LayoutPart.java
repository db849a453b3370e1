package mellevex.layout;

import mellevex.exception.IMException;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.StrictFieldPointer;
import mellevex.layout.validator.Validator;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * A node of a layout tree, with its ID and properties. A part joins the tree when it is made
 * with its parent; its ID is its property "id", the type of a block or layout its property
 * "type".
 */
public abstract class LayoutPart {
  protected Properties properties = new Properties();
  protected LayoutPart m_parent;
  /** The parts below this one, in the order they were made. */
  protected Vector<LayoutPart> m_children = new Vector<LayoutPart>();

  protected LayoutPart( LayoutPart parent ) {
    m_parent = parent;
    if( parent != null )
      parent.m_children.add( this );
  }

  public String getID() {
    return properties.getProperty( "id" );
  }

  public void setID( String id ) throws IMException {
    setProperty( "id", id );
  }

  public LayoutPart getParent() {
    return m_parent;
  }

  /** The root of the tree this part is in. */
  public LayoutRoot getRoot() throws IMException {
    LayoutPart lp = this;
    while( lp.m_parent != null )
      lp = lp.m_parent;
    if( !( lp instanceof LayoutRoot ) )
      throw new IMException( "Layout part " + getID() + " is not in a layout." );
    return (LayoutRoot)lp;
  }

  public String getProperty( String name ) {
    return properties.getProperty( name );
  }

  /** Sets a property of the part, as the layout definition gives it; null removes it. */
  public void setProperty( String name, String value ) {
    if( value == null )
      properties.remove( name );
    else
      properties.setProperty( name, value );
  }

  /** True when an ancestor block is of that type. */
  public boolean isInType( String blockType ) throws IMException {
    for( LayoutPart lp = m_parent; lp != null && !( lp instanceof LayoutRoot ); lp = lp.m_parent )
      if( blockType.equals( lp.getProperty( "type" ) ) )
        return true;
    return false;
  }

  public void init() throws IMException {
  }

  public void check() throws IMException {
  }

  public void checkProperties() throws IMException {
  }

  /** The HTML of the part: that of its children, one after the other. */
  public String getHtml( String style, String onClick, LayoutDataSource ds, String identifier ) {
    StringBuffer sb = new StringBuffer();
    for( LayoutPart child : m_children )
      sb.append( child.getHtml( style, onClick, ds, identifier ) );
    return sb.toString();
  }

  /** The aggregate fields of the part's children. */
  public Set<StrictFieldPointer> getContainedAggregates() {
    Set<StrictFieldPointer> aggregates = new HashSet<StrictFieldPointer>();
    for( LayoutPart child : m_children )
      aggregates.addAll( child.getContainedAggregates() );
    return aggregates;
  }

  public void checkMandatory( Validator validator ) {
    for( LayoutPart child : m_children )
      child.checkMandatory( validator );
  }
}
