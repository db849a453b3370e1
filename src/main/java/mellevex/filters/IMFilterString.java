package mellevex.filters;

import mellevex.exception.IMException;

import java.util.ArrayList;
import java.util.List;

/**
 * A worklist filter on a string column: select-style filter strings of ';'-separated parts.
 */
public class IMFilterString {
  protected boolean m_isSelectStyle = true;
  protected boolean m_isInUse = false;
  protected boolean m_isGloballyNegated = false;
  protected boolean m_isGloballyStrict = true;
  protected List<IMFilterStringPart> m_fspList = new ArrayList<IMFilterStringPart>();

  public void clear() {
    throw new UnsupportedOperationException( "Person-name filter: IMFilterPNString" );
  }

  public String generateFilterString() {
    throw new UnsupportedOperationException( "Person-name filter: IMFilterPNString" );
  }

  public IMFilterStringPart[] getFilterStringParts() {
    throw new UnsupportedOperationException( "Person-name filter: IMFilterPNString" );
  }

  public String getQRClause( String columnName, boolean allowNull ) {
    throw new UnsupportedOperationException( "Person-name filter: IMFilterPNString" );
  }

  public String getSQLClause( String columnName, boolean allowNull ) {
    throw new UnsupportedOperationException( "Person-name filter: IMFilterPNString" );
  }

  public void parseFilterString( String filterString ) throws IMException {
    throw new UnsupportedOperationException( "Person-name filter: IMFilterPNString" );
  }
}
