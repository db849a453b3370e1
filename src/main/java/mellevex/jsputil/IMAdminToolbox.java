package mellevex.jsputil;

import mellevex.imsession.IMEnv;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Administration helpers of the pages.
 */
public class IMAdminToolbox {
    /** True when the user's group rights hold any of the letters of right. */
    public static boolean hasRightForUser(String user, String right) throws SQLException {
        String rights = getUserRights(user);
        for (int i = 0; i < right.length(); i++)
            if (rights.indexOf(right.charAt(i)) > -1)
                return true;
        return false;
    }

    /** The right letters of the user's group, from the access and groups tables; "" for none. */
    public static String getUserRights(String user) throws SQLException {
        PreparedStatement ps = IMEnv.getDB().prepareStatement("select g.RIGHTS from "
            + IMEnv.getEnv("ACCESSTBL") + " a, " + IMEnv.getEnv("GROUPSTBL")
            + " g where a.AGROUP=g.ID and a.ID=?");
        ps.setString(1, user);
        ResultSet rs = ps.executeQuery();
        String rights = "";
        while (rs.next())
            rights += (rs.getString(1) == null) ? "" : rs.getString(1);
        rs.close();
        return rights;
    }
}
