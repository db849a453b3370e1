package mellevex.tables;

import mellevex.exception.IMException;
import mellevex.imtables.WorklistProperties;
import mellevex.imtables.WorklistResult;
import mellevex.imtables.WorklistTableParams;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Holds the parts of a table: fields, parameters, result, properties, extra columns and top
 * cells.
 */
public class TableDescriptor {
  public TableDescriptor( String page, boolean b1, boolean b2, boolean b3, boolean b4 ) {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }

  public void setFieldManager( FieldManager fm ) {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }

  public void setTableParams( WorklistTableParams params ) {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }

  public WorklistTableParams getTableParams() throws SQLException {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }

  public void setResult( WorklistResult result ) {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }

  public Result getResult() {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }

  public void setTableProperties( WorklistProperties props ) throws IOException, IMException {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }

  public TableProperties getTableProperties() throws SQLException {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }

  public void addExtraColumn( String position, Column column ) throws IOException, IMException {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }

  public void setTopCells( TopCell[] cells ) throws IOException, IMException {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }

  public String getHighIDField() {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }

  public String getHighValue() {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }
}
