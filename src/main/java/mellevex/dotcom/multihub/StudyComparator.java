package mellevex.dotcom.multihub;

import mellevex.dotcom.Dotcom;
import mellevex.util.Helper;

import java.util.Properties;
import java.util.Vector;

/**
 * Compares and locks a study on the hub servers.
 */
public class StudyComparator {
    String m_study;
    String[] m_devices;

    /** The study and the device IDs (targets table) of the hub servers that hold it. */
    public StudyComparator(String study, String[] devices) {
        m_study = study;
        m_devices = devices;
    }

    /**
     * Locks the study on each hub server (op as for a study lock: "Break" takes it, "Unlock"
     * frees it) through its /dotcom/lockStudy.jsp; the devices that failed go into fails as
     * Properties with DEVICE and MESSAGE. With all, every device is tried, else the first failure
     * ends the run. True when all were locked.
     */
    public boolean lock(String op, String sessionId, boolean all, Vector fails) {
        String query = "cStudy=" + Helper.URLEncode(m_study) + "&cSession=" + Helper.URLEncode(sessionId)
            + "&cOp=" + Helper.URLEncode(op);
        boolean locked = true;
        for (int i = 0; i < m_devices.length && (locked || all); i++) {
            String message;
            try {
                String ret = Dotcom.getHttpPage(m_devices[i], "/dotcom/lockStudy.jsp", query, null, null);
                if (ret.indexOf("#RESULT: OK\n") > -1)
                    continue;
                message = ret;
            } catch (Exception e) {
                message = e.toString();
            }
            Properties fail = new Properties();
            fail.setProperty("DEVICE", m_devices[i]);
            fail.setProperty("MESSAGE", message);
            fails.add(fail);
            locked = false;
        }
        return locked;
    }
}
