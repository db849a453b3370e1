package mellevex.jsputil;

/**
 * Report helpers of the pages.
 */
public class ReportToolbox {
  /** The text telling how long a lock is held, from its age in seconds. */
  public static String getLockAgeMessage( String ageValue ) {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }
}
