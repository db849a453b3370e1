package mellevex.tables;

/**
 * A column of a table: its header and its cells.
 */
public class Column {
  public Column( SimpleHeader header, ActionCell cell, String colid ) {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }
}
