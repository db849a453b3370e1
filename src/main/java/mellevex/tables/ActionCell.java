package mellevex.tables;

/**
 * A cell offering actions on the row.
 */
public class ActionCell {
  public ActionCell( String colid, Action[] actions ) {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }
}
