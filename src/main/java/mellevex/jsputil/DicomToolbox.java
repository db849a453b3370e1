package mellevex.jsputil;

import mellevex.imsession.IMSession;

/**
 * DICOM helpers of the pages.
 */
public class DicomToolbox {
  /** The form rows that edit the tag mappings of the coercion file, posted back as "content". */
  public static String getMappingForm( IMSession session, String actionName, String formName, boolean b1, boolean b2, String coercionFile ) {
    throw new UnsupportedOperationException( "List actions Copy, Purge and Forward: DcCopy, DcDelete, DcForward" );
  }
}
