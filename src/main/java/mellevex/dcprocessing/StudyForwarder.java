package mellevex.dcprocessing;

import mellevex.dotcom.Dotcom;
import mellevex.imsession.IMEnv;
import mellevex.util.Helper;
import mellevex.util.RepositoryHandler;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Sends studies to other devices: the DICOM sender $IFACE_HOME/dicomsend.sh gets the target
 * device, its host and the study's object files.
 */
public class StudyForwarder {
  /**
   * Sends the study's files (with "report": only its report objects) to the target device. The
   * user and sendUpdates are named in the log.
   */
  public static void forwardStudy(String studyUid, String targetId, String user, boolean sendUpdates, Vector<String> options) throws IOException, SQLException {
    boolean reportOnly = options != null && options.contains("report");
    String[] target = Dotcom.getTarget(targetId);
    if (target == null)
      throw new IOException("Device " + targetId + " is not found in the devices table");
    String host = target[0];

    PreparedStatement ps = IMEnv.getDB().prepareStatement("select FNAME from " + IMEnv.getEnv("OBJECTTBL") + " where STYIUID=?"
      + (reportOnly ? " and SOPCLUID=?" : "") + " order by SOPIUID");
    ps.setString(1, studyUid);
    if (reportOnly)
      ps.setString(2, IMEnv.getEnv("PBREPORT_SOPCLASS"));
    ResultSet rs = ps.executeQuery();
    Vector<String> cmd = new Vector<String>();
    cmd.add(IMEnv.getEnv("IFACE_HOME") + "/dicomsend.sh");
    cmd.add(targetId);
    cmd.add(host);
    String dir = RepositoryHandler.getLocation(RepositoryHandler.DATA, studyUid);
    while (rs.next())
      cmd.add(dir + "/" + rs.getString(1));
    rs.close();
    Helper.DEBUG("StudyForwarder", "User " + user + " forwards " + (cmd.size() - 3) + " files of " + studyUid
      + " to " + targetId + (sendUpdates ? " with updates" : ""));
    if (cmd.size() == 3)
      return;
    Helper.CommandResult res = Helper.runCommandEx(cmd.toArray(new String[0]), null);
    if (res.getExitCode() != 0)
      throw new IOException("Forward of " + studyUid + " to " + targetId + " failed: " + res.getOutput());
  }
}
