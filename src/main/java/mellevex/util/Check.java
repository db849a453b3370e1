package mellevex.util;

import mellevex.imsession.IMSession;
import mellevex.imtables.WorklistResult;

import java.io.File;
import java.util.Properties;

/**
 * Class to check the consistency of a user's action.
 */
public class Check {

    /**
     * Struct to encapsulate a study name and the name of the study it was
     * opened from.
     */
    static class StudyItem {

        String m_study;
        String m_opener;

        public StudyItem(String study, String opener) {
            m_study = study;
            m_opener = opener;
        }

        String getStudy() {
            return m_study;
        }

        String getOpener() {
            return m_opener;
        }
    }

    static StudyItem[] studies2Items(String[] studies) {
        if (studies == null) {
            return null;
        }
        StudyItem[] result = new StudyItem[studies.length];
        for (int i = 0; i < studies.length; i++) {
            result[i] = new StudyItem(studies[i], null);
        }
        return result;
    }

    /**
     * Checks the consistency of an action.
     *
     * @param stus
     *            the study requested by the user.
     * @param opener
     *            the study the requested one was opened from, or null.
     * @param imses
     *            the current session of the user.
     * @param rs
     *            result set with the list of available studies, basically used
     *            for testing if user has right to have access to the study.
     * @param properties
     *            the properties object to be used to give back error messages
     *            and more informations.
     *
     * @return 0 for OK or error code.
     */
    public static int DoCheck(String stus, String opener,
            IMSession imses,
            WorklistResult rs, Properties properties,
            boolean hasRightT, boolean hasRightR) {
        StudyItem[] items = new StudyItem[1];
        items[0] = new StudyItem(stus, opener);

        return DoCheck(items, imses, rs, properties, hasRightT, hasRightR);
    }

    public static int DoCheck(String[] StuId, IMSession imses,
        WorklistResult rs,
        Properties properties,
        boolean hasRightT, boolean hasRightR) {
        return DoCheck(studies2Items(StuId), imses, rs, properties,
                hasRightT, hasRightR);
    }

    public static int DoCheck(StudyItem[] stuOps, IMSession imses,
            WorklistResult rs, Properties properties,
            boolean allowT, boolean allowR) {
        boolean ok;

        properties.setProperty("Error", "");
        
        if (stuOps == null || stuOps.length == 0) {
            properties.setProperty("Error", "No study was requested.");
            return -1;
        }

        ok = true;
        for (int i = 0; i < stuOps.length; i++) {
            ok = ok && stuOps[i].getStudy() != null && !"".equals(stuOps[i].getStudy());
        }

        if (!ok) {
            properties.setProperty("Error", "No study was requested.");
            return -2;
        }

        boolean hasRightO = imses.hasRight("O");
        boolean hasRightT = imses.hasRight("T");
        boolean hasRightR = imses.hasRight("R");

        if (!hasRightO && !(allowT && hasRightT) && !(allowR && hasRightR)) {
            properties.setProperty("Error",
                    "The user has no right to open studies.");
            return -3;
        }

        for (int i = 0; i < stuOps.length; i++) {
            String pathname = RepositoryHandler.getLocation(
                    RepositoryHandler.DATA, stuOps[i].getStudy());
            if (pathname == null || !(new File(pathname)).exists()) {
                properties.setProperty("Error",
                        "A nonexisting study (" + stuOps[i].getStudy() + ") has been requested.");
                return -4;
            }
        }

        for (int i = 0; i < stuOps.length; i++) {
            if (!rs.isInAccessList(stuOps[i].getStudy())) {
                if (null != stuOps[i].getOpener()) {
                    if (rs.isInAccessList(stuOps[i].getOpener())) {
                        continue;
                    }
                }
                properties.setProperty("Error",
                        "A study (" + stuOps[i].getStudy() + ") has been requested to wich the user has no right to read.");
                return -5;
            }
        }

        return 0;
    }

}
