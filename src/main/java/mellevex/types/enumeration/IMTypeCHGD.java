package mellevex.types.enumeration;

/**
 * Type of the "changed" indication of a study.
 */
public class IMTypeCHGD {
  /** True when the study is marked as changed. */
  public static boolean isIndicatedAsChanged( String studyUid ) {
    throw new UnsupportedOperationException( "Viewer study header: GetpbsToolbox and the example page cases/getpbs.jsp" );
  }
}
