package mellevex.jsputil;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.util.Helper;
import mellevex.util.RepositoryHandler;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The folders of users. A study row lies in the Worklist when its FOLDER is empty and in the
 * folder NAME of USER when its FOLDER is "USER/NAME"; a user's folders are those that hold a
 * study row. A shortcut is a study row of its own UID whose SRCSTUDY names the source study.
 */
public class FolderToolbox {
    /** The names of the user's folders. */
    public static List getFolders(String user) {
        List<String> folders = new ArrayList<String>();
        String prefix = user + "/";
        try {
            PreparedStatement ps = IMEnv.getDB().prepareStatement("select distinct FOLDER from "
                + IMEnv.getEnv("STUDYTBL") + " where left(FOLDER, ?)=? order by FOLDER");
            ps.setInt(1, prefix.length());
            ps.setString(2, prefix);
            ResultSet rs = ps.executeQuery();
            while (rs.next())
                folders.add(rs.getString(1).substring(prefix.length()));
            rs.close();
        }
        catch (SQLException ex) {
            Helper.ERRORLOG("FolderToolbox.getFolders", Helper.toString(ex));
        }
        return folders;
    }

    /**
     * Puts the study in the folder of the session's user (null: the Worklist): a shortcut, or with
     * realCopy a copy with the coercion file's tag mappings applied. A copy is a new study with
     * the study's rows and object files; each mapping line "gggg,eeee=value" sets the columns of
     * that DICOM tag in its rows.
     */
    public static void addToFolder(IMSession session, String folder, String studyUid, boolean realCopy, String coercionFile) throws IOException, SQLException {
        String target = (folder == null) ? "" : session.regID + "/" + folder;
        // A new study UID derived from a random UUID (root 2.25).
        UUID u = UUID.randomUUID();
        byte[] b = ByteBuffer.allocate(16).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits()).array();
        String newUid = "2.25." + new BigInteger(1, b);
        String srcStudy = copyRows(IMEnv.getEnv("STUDYTBL"), studyUid, newUid, target, !realCopy);
        if (srcStudy == null || !realCopy)
            return;
        copyRows(IMEnv.getEnv("OBJECTTBL"), srcStudy, newUid, null, false);
        copyRows(IMEnv.getEnv("REPORTTBL"), srcStudy, newUid, null, false);
        File[] files = new File(RepositoryHandler.getLocation(RepositoryHandler.DATA, srcStudy)).listFiles();
        String dir = RepositoryHandler.createDirectory(RepositoryHandler.DATA, newUid, false);
        for (int i = 0; files != null && i < files.length; i++)
            if (files[i].isFile() && !files[i].getName().startsWith("."))
                Files.copy(files[i].toPath(), new File(dir, files[i].getName()).toPath());

        String mappings = Helper.readTextFile(coercionFile);
        for (String line : (mappings == null) ? new String[0] : mappings.split("\n")) {
            int eq = line.indexOf('=');
            if (eq < 0)
                continue;
            PreparedStatement ps = IMEnv.getDB().prepareStatement("select t.TABLENAME, f.DBNAME from "
                + IMEnv.getEnv("FIELDSTBL") + " f, Dctables t where f.COLID=t.COLID"
                + " and locate(?, concat('_', f.DICOMTAG, '_'))>0 and t.TABLENAME in (?,?)");
            ps.setString(1, "_" + line.substring(0, eq).trim() + "_");
            ps.setString(2, IMEnv.getEnv("STUDYTBL"));
            ps.setString(3, IMEnv.getEnv("OBJECTTBL"));
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                PreparedStatement upd = IMEnv.getDB().prepareStatement("update " + rs.getString(1)
                    + " set " + rs.getString(2) + "=? where STYIUID=?");
                upd.setString(1, line.substring(eq + 1).trim());
                upd.setString(2, newUid);
                upd.executeUpdate();
            }
            rs.close();
        }
    }

    /**
     * Copies the rows of the study in table to newUid. For the study table (folder not null) only
     * its first row is copied into folder, with SRCSTUDY kept for a shortcut and newUid otherwise;
     * returns SRCSTUDY of the copied row, or null when the study has none.
     */
    static String copyRows(String table, String uid, String newUid, String folder, boolean shortcut) throws SQLException {
        PreparedStatement ps = IMEnv.getDB().prepareStatement("select * from " + table + " where STYIUID=?");
        ps.setString(1, uid);
        ResultSet rs = ps.executeQuery();
        ResultSetMetaData md = rs.getMetaData();
        String srcStudy = null;
        while (rs.next() && !(folder != null && srcStudy != null)) {
            StringBuffer cols = new StringBuffer();
            List<String> values = new ArrayList<String>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                String col = md.getColumnName(i);
                String value = rs.getString(i);
                if (md.isAutoIncrement(i))
                    continue;
                if ("STYIUID".equals(col))
                    value = newUid;
                else if ("FOLDER".equals(col) && folder != null)
                    value = folder;
                else if ("SRCSTUDY".equals(col) && folder != null) {
                    srcStudy = value;
                    value = shortcut ? value : newUid;
                }
                cols.append(",").append(col);
                values.add(value);
            }
            StringBuffer marks = new StringBuffer();
            for (int i = 0; i < values.size(); i++)
                marks.append(",?");
            PreparedStatement ins = IMEnv.getDB().prepareStatement("insert into " + table + " ("
                + cols.substring(1) + ") values (" + marks.substring(1) + ")");
            for (int i = 0; i < values.size(); i++)
                ins.setString(i + 1, values.get(i));
            ins.executeUpdate();
        }
        rs.close();
        return srcStudy;
    }
}
