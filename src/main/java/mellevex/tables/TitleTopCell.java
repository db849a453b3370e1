package mellevex.tables;

import mellevex.imtables.WorklistProperties;

/**
 * The title above a table.
 */
public class TitleTopCell extends TopCell {
  public TitleTopCell( WorklistProperties props, String title ) {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }
}
