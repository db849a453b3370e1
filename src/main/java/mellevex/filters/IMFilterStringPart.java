package mellevex.filters;

import mellevex.exception.IMException;

/**
 * One part of a filter string: a value with '*' and '?' wildcards, negated by a leading '!'.
 */
public class IMFilterStringPart {
  public IMFilterStringPart( IMFilterString owner ) {
    throw new UnsupportedOperationException( "Person-name filter: IMFilterPNString" );
  }

  public String parseFilterStringPart( String s ) throws IMException {
    throw new UnsupportedOperationException( "Person-name filter: IMFilterPNString" );
  }

  public String generateFilterStringPart() {
    throw new UnsupportedOperationException( "Person-name filter: IMFilterPNString" );
  }

  public boolean isRestrictive() {
    throw new UnsupportedOperationException( "Person-name filter: IMFilterPNString" );
  }

  public boolean isFalse() {
    throw new UnsupportedOperationException( "Person-name filter: IMFilterPNString" );
  }

  public boolean isNegated() {
    throw new UnsupportedOperationException( "Person-name filter: IMFilterPNString" );
  }

  public String getContent( boolean wildcards, boolean escaped ) {
    throw new UnsupportedOperationException( "Person-name filter: IMFilterPNString" );
  }

  public String singleFilter2Regexp( int pnIndx ) {
    throw new UnsupportedOperationException( "Person-name filter: IMFilterPNString" );
  }
}
