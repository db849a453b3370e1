package mellevex.dotcom.multihub;

import java.util.Vector;

/**
 * Compares and locks a study on the hub servers.
 */
public class StudyComparator {
  /**
   * Locks the study on each hub server; the devices that failed go into fails as Properties
   * with DEVICE. True when all were locked.
   */
  public boolean lock( String op, String sessionId, boolean flag, Vector fails ) {
    throw new UnsupportedOperationException( "Cooperating servers: StudySynchronizer and CorrectionTool, with the other-server stand-in" );
  }
}
