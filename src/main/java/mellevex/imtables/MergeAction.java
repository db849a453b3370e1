package mellevex.imtables;

import mellevex.tables.Action;

import java.util.Properties;

/**
 * The merge table's action of a row: the choice of the primary study, or the row's problem.
 */
public class MergeAction extends Action {
  public MergeAction( WorklistProperties props, String studyList, Properties problems, boolean keepReports, String primary ) {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }
}
