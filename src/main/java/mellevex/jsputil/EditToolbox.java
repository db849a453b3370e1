package mellevex.jsputil;

import mellevex.exception.IMGeneralException;

/**
 * Edit helpers of the pages.
 */
public class EditToolbox {
  /** Throws IMGeneralException when the study is read-only. */
  public static void isStudyEditable( String studyUid, String s1, String s2 ) throws IMGeneralException {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }
}
