package mellevex.dcprocessing;

import java.util.Vector;

/**
 * Sends studies to other devices.
 */
public class StudyForwarder {
  /** Sends the study's files (with "report": only its report objects) to the target device. */
  public static void forwardStudy( String studyUid, String targetId, String user, boolean sendUpdates, Vector<String> options ) {
    throw new UnsupportedOperationException( "List actions Copy, Purge and Forward: DcCopy, DcDelete, DcForward" );
  }
}
