package mellevex.layout;

import mellevex.exception.IMException;

/**
 * The root of a layout tree; knows the layout type (its property "type", e.g. "generic").
 */
public class LayoutRoot extends LayoutPart {
  public LayoutRoot() {
    super( null );
  }

  public String getLayoutType() throws IMException {
    String type = getProperty( "type" );
    if( type == null )
      throw new IMException( "Required property \"type\" missing in layout " + getID() + "!" );
    return type;
  }

  /** The part of the tree with that ID, or null. */
  public LayoutPart getDescendant( String id ) throws IMException {
    return getDescendant( id, null );
  }

  /** Another part than exclude with that ID, or null. */
  public LayoutPart getDescendant( String id, LayoutPart exclude ) throws IMException {
    return find( this, id, exclude );
  }

  private static LayoutPart find( LayoutPart lp, String id, LayoutPart exclude ) {
    if( lp != exclude && id != null && id.equals( lp.getID() ) )
      return lp;
    for( LayoutPart child : lp.m_children ) {
      LayoutPart found = find( child, id, exclude );
      if( found != null )
        return found;
    }
    return null;
  }
}
