package mellevex.jsputil;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.util.Helper;
import mellevex.util.RepositoryHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Study helpers of the pages.
 */
public class StudyToolbox {
    /** SRCSTUDY of the study in the database: the study itself unless it is a shortcut. */
    public static String getSourceStudyDB(String studyUid) throws SQLException, IMException {
        PreparedStatement ps = IMEnv.getDB().prepareStatement("select SRCSTUDY from " + IMEnv.getEnv("STUDYTBL") + " where STYIUID=?");
        ps.setString(1, studyUid);
        ResultSet rs = ps.executeQuery();
        String source = rs.next() ? rs.getString(1) : null;
        rs.close();
        if (source == null)
            throw new IMException("Study " + studyUid + " is not in the database");
        return source;
    }

    /** True when shortcuts of the study exist: other studies whose source study it is. */
    public static boolean hasShortcut(String studyUid) throws SQLException, IMException {
        PreparedStatement ps = IMEnv.getDB().prepareStatement("select count(*) from " + IMEnv.getEnv("STUDYTBL") + " where SRCSTUDY=? and STYIUID<>?");
        ps.setString(1, studyUid);
        ps.setString(2, studyUid);
        ResultSet rs = ps.executeQuery();
        rs.next();
        boolean has = rs.getInt(1) > 0;
        rs.close();
        return has;
    }

    /**
     * Deletes the studies' rows, objects, reports (kept with the option "!report") and repository
     * folders. The user is named in the log.
     */
    public static void deleteStudies(String[] uids, String user, boolean flag, Vector<String> options) throws SQLException {
        boolean keepReport = options != null && options.contains("!report");
        for (String uid : uids) {
            Helper.DEBUG("deleteStudies", "User " + user + " deletes study " + uid + (keepReport ? ", report kept" : ""));
            String[] tables = { IMEnv.getEnv("STUDYTBL"), IMEnv.getEnv("OBJECTTBL"), keepReport ? null : IMEnv.getEnv("REPORTTBL") };
            for (String table : tables) {
                if (table != null) {
                    PreparedStatement ps = IMEnv.getDB().prepareStatement("delete from " + table + " where STYIUID=?");
                    ps.setString(1, uid);
                    ps.executeUpdate();
                }
            }
            String[] kinds = { RepositoryHandler.DATA, RepositoryHandler.PROCESSED, RepositoryHandler.CACHE };
            for (String kind : kinds)
                Helper.removeDirectoryRecursively(RepositoryHandler.getLocation(kind, uid));
        }
    }
}
