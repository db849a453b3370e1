package mellevex.imtables;

import mellevex.tables.FieldManager;

/**
 * The fields of the given tables, from the fields and types tables.
 */
public class IMSQLFieldManager extends FieldManager {
  public IMSQLFieldManager( String fieldsTable, String typesTable, String[] tables ) {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }
}
