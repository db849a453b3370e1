package mellevex.util;

/**
 * Splits a string at a delimiter character; unlike java.util.StringTokenizer it keeps the empty
 * tokens between adjacent delimiters.
 */
public class IMStringTokenizer {
  public IMStringTokenizer( String s, char delim ) {
    throw new UnsupportedOperationException( "Person-name filter: IMFilterPNString" );
  }

  public boolean hasMoreTokens() {
    throw new UnsupportedOperationException( "Person-name filter: IMFilterPNString" );
  }

  public String nextToken() {
    throw new UnsupportedOperationException( "Person-name filter: IMFilterPNString" );
  }
}
