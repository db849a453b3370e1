package mellevex.jsputil;

import mellevex.dotcom.Device;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.util.Helper;
import mellevex.util.StoreState;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The redirect servers of studies: the server a viewer gets the files of a study from when this
 * server keeps the database only (DbOnly of the dotcom configuration). The closest one is the
 * study's owner device (OwnerDevice of its store state), else this server's parent, whichever is
 * first a row of the targets table that is not database-only (DBONLY 'Y'). A server that keeps
 * the study files has no redirect.
 */
public class RedirectToolbox {

    /** HOST and PROTOCOL of the closest redirect server of the study, or null. */
    static String[] getClosestRedirectTarget (String studyUid) throws IMException {
        Device self = IMEnv.getDotcomConfig().getSelfDevice();
        if (!self.isDbOnly()) {
            return null;
        }
        Vector<String> devices = new Vector<String>();
        StoreState ss = new StoreState (studyUid);
        try {
            ss.load();
            String owner = ss.getAttribute ("OwnerDevice");
            if (owner != null && !owner.equals (self.getID())) {
                devices.add (owner);
            }
        } catch (IMException e) {
            Helper.DEBUG ("RedirectToolbox", e.getMessage());
        }
        if (self.getParent() != null) {
            devices.add (self.getParent());
        }
        try {
            PreparedStatement ps = IMEnv.getDB().prepareStatement ("select HOST, PROTOCOL, DBONLY from " +
                                        IMEnv.getEnv ("TARGETTBL") + " where ID=?");
            for (String device : devices) {
                ps.setString (1, device);
                ResultSet rs = ps.executeQuery();
                if (rs.next() && !"Y".equals (rs.getString ("DBONLY"))) {
                    String[] target = { rs.getString ("HOST"), rs.getString ("PROTOCOL") };
                    rs.close();
                    return target;
                }
                rs.close();
            }
        } catch (SQLException e) {
            throw new IMException ("The targets cannot be read: " + e.getMessage());
        }
        return null;
    }

    /** The host of the closest redirect server of the study, or null. */
    public static String getClosestRedirectHostForStudy (IMSession session, String studyUid) throws IOException, IMException {
        String[] target = getClosestRedirectTarget (studyUid);
        return (target == null) ? null : target[0];
    }

    /**
     * True when the redirect host is the machine the user's browser runs on, whose viewer then
     * reads the study there.
     */
    public static boolean isRedirectLocalByDefault (IMSession session, String host) throws IOException, IMException {
        return host.equals (session.request.getRemoteAddr()) || host.equals (session.request.getRemoteHost());
    }

    /**
     * The base URL ("http://host:port", or https for PROTOCOL 'S') of the closest redirect server
     * of the study, or null. The ports are HTTP_PORT and HTTPS_PORT.
     */
    public static String getClosestRedirectForStudy (IMSession session, String studyUid) throws IOException, IMException {
        String[] target = getClosestRedirectTarget (studyUid);
        if (target == null) {
            return null;
        }
        boolean secure = "S".equals (target[1]);
        String port = IMEnv.getEnv (secure ? "HTTPS_PORT" : "HTTP_PORT");
        return (secure ? "https://" : "http://") + target[0] +
               ((port == null || "".equals (port)) ? "" : ":" + port);
    }
}
