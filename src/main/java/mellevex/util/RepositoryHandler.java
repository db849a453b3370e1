package mellevex.util;

import mellevex.imsession.IMEnv;

import java.io.File;

/**
 * Maps a study UID to its folder in the study repository, $VAR/repository/KIND/UID.
 */
public class RepositoryHandler {
    public static final String DATA = "data";
    public static final String PROCESSED = "processed";
    public static final String CACHE = "cache";

    /** The study's folder of that kind, whether it exists or not; null without a study UID. */
    public static String getLocation(String kind, String studyUid) {
        if (studyUid == null || "".equals(studyUid))
            return null;
        return IMEnv.getEnv("VAR") + "/repository/" + kind + "/" + studyUid;
    }

    /** Creates the study's folder of that kind and returns its path. */
    public static String createDirectory(String kind, String studyUid, boolean flag) {
        String path = getLocation(kind, studyUid);
        new File(path).mkdirs();
        return path;
    }
}
