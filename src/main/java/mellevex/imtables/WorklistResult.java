package mellevex.imtables;

import mellevex.tables.Result;
import mellevex.tables.TableDescriptor;

import java.io.IOException;

/**
 * The studies of a worklist: the study query with the descriptor's filters for the session's
 * user.
 */
public class WorklistResult implements Result {
  public WorklistResult( TableDescriptor td, boolean flag ) {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }

  public void reset() throws IOException {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }

  public boolean next() throws IOException {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }

  public String getValue( String colid ) {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }

  public String getValue( String colid, String dflt ) {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }

  /** True when the study is among the rows the user's query returns. */
  public boolean isInAccessList( String studyUid ) {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }
}
