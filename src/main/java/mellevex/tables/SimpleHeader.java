package mellevex.tables;

/**
 * A column header showing a title.
 */
public class SimpleHeader {
  public SimpleHeader( String title ) {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }
}
