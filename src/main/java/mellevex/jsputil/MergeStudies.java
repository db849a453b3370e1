/*
 * Checks whether a set of studies can be merged, shows them, and starts the merge. The constructor
 * sets up a worklist table filtered to the studies' UIDs. checkAccessList and checkMerge collect
 * problems. Access problems go into m_errorMessage. Per-study problems go into m_studyProblem,
 * keyed by UID, with a "HasOrder" key added when orders are present. printTable renders the
 * studies with a primary-study action column that receives those problems. doMerge locks every
 * study as the system user, writes a property file and starts merge.sh, and unlocks the studies if
 * any step fails.
 */
package mellevex.jsputil;

import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.imtables.IMSQLFieldManager;
import mellevex.imtables.MergeAction;
import mellevex.imtables.WorklistProperties;
import mellevex.imtables.WorklistResult;
import mellevex.imtables.WorklistTableParams;
import mellevex.tables.Action;
import mellevex.tables.ActionCell;
import mellevex.tables.Column;
import mellevex.tables.FieldManager;
import mellevex.tables.SimpleHeader;
import mellevex.tables.Table;
import mellevex.tables.TableDescriptor;
import mellevex.tables.TitleTopCell;
import mellevex.tables.TopCell;
import mellevex.types.string.IMTypePN;
import mellevex.util.Helper;
import mellevex.util.IMLock;
import mellevex.util.IMProperties;
import mellevex.util.StoreState;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class MergeStudies {

    /**
     * One person-name type instance, shared by all instances, used to display lock owners' names.
     */
    static IMTypePN m_typePN = new IMTypePN();
    Vector<String> m_studies;
    IMSession m_imSession;
    FieldManager m_fieldManager;
    WorklistResult m_result;
    TableDescriptor m_tableDescriptor;
    /**
     * Set by checkAccessList and doMerge, and empty when neither reported an error.
     */
    String m_errorMessage = "";
    /**
     * Maps a study UID to its problem messages, each ending in "<BR>". It can also hold the key
     * "HasOrder" with the value "true".
     */
    Properties m_studyProblem = new Properties();

    public MergeStudies (Vector<String> studies, IMSession imSession)
    {
        m_studies = studies;
        m_imSession = imSession;


        m_tableDescriptor = new TableDescriptor (
                                                "/cases/index.jsp",
                                                false, false, false, false);
        String tables[] = { IMEnv.getEnv("STUDYTBL"),
                            IMEnv.getEnv("OBJECTTBL") };

        m_fieldManager = new IMSQLFieldManager (IMEnv.getEnv("FIELDSTBL"),
                                                IMEnv.getEnv("TYPESTBL"),
                                                tables);
        m_tableDescriptor.setFieldManager(m_fieldManager);

        // Joins the UIDs with ';' for the SYUI filter. There must be at least one study, because
        // with none, substring(1) of an empty buffer throws.
        StringBuffer styiuids = new StringBuffer();
        for (int i = 0; i < m_studies.size(); i++) {
            String uid = m_studies.elementAt (i);
            styiuids.append (';').append (uid);
        }
        Properties filters = new Properties();
        filters.setProperty ("SYUI", styiuids.substring(1));

        WorklistTableParams params =
                   new WorklistTableParams (m_imSession, m_imSession.regID, false);
        params.setDefaults ("/cases/index.jsp", m_imSession);
        params.setFilters(filters);
        m_tableDescriptor.setTableParams(params);

        m_result = new WorklistResult (m_tableDescriptor, true);
        m_tableDescriptor.setResult (m_result);
    }

    public String getErrorMessage () {
        return m_errorMessage;
    }

    /***
       Study ownership is only checked when the target table
       has entries of TYPE 'C' or 'P'
     ***/
    void checkLockedStudies () throws SQLException, IMException {
        boolean table_is_empty = false;
        String query = "select HOST from " + IMEnv.getEnv ("TARGETTBL") + " where TYPE='C' or TYPE='P'";
        // Only whether at least one row exists matters; the HOST values are never read.
        ResultSet rs_userlock = IMEnv.getDB().prepareStatement(query).executeQuery();
        if (!rs_userlock.next()) {
            table_is_empty = true;
        }
        rs_userlock.getStatement().close ();

        for (String uid : m_studies) {
            if (!table_is_empty) {
                StoreState ss = new StoreState (uid);
                ss.load ();
                // A missing StudyOwner attribute counts as "no". A study owned elsewhere gets that
                // one message, and its lock check is skipped.
                if (! "yes".equals (ss.getAttribute ("StudyOwner", "no"))) {
                    String s = m_studyProblem.getProperty (uid, "");
                    m_studyProblem.setProperty (uid, s + "Study is owned by another dotcom server<BR>");
                    continue;
                }
            }

            Properties lock = new Properties();
            // The "IsLocked" request only queries the lock state. An "OK" answer leads to the
            // locked-by message with the owner and age.
            IMLock.lockStudy (m_imSession, uid, "IsLocked", lock);
            if ("OK".equals (lock.getProperty("IMLock"))) {
                String owner =lock.getProperty ("IMLockOwner");
                String age = lock.getProperty ("IMLockAge");
                String owner_pn =
                    null == owner?
                               "unknown user":
                               m_typePN.displayOrdinaryText(owner);
                String lock_age = ReportToolbox.getLockAgeMessage (age);
                // Drops the first four characters of the age message and trims the rest, which is
                // then put after a space.
                if (lock_age.length() > 4) {
                    lock_age = " " + lock_age.substring(4).trim();
                }
                String s = m_studyProblem.getProperty (uid, "");
                m_studyProblem.setProperty (uid, s + "Study is locked by " + owner_pn + lock_age + "<BR>");
            }
        }
    }

    /**
     * Checks every study without stopping at the first failure. It returns false if any study is
     * outside the user's access list.
     */
    public boolean checkAccessList () {
        boolean al = true;
        for (String uid : m_studies) {
            if (!m_result.isInAccessList (uid)) {
                al = false;
            }
        }
        m_errorMessage = al? "": "You have no right to merge some studies";
        return al;
    }

    /*************************************************************************
        True iff there is at least one study with MAINST<0; such studies
        are collected in the first vector, all others in the second
     *************************************************************************/
    boolean hasOrders (Vector<String> orders, Vector<String> proposed) throws SQLException {
        // Builds one placeholder per study, for example three studies give "?,?,?". UIDs with no
        // study row end up in neither vector.
        StringBuffer styiuids = new StringBuffer();
        for (String uid : m_studies) {
            styiuids.append (",?");
        }
        if (styiuids.length() == 0) {
            return false;
        }
        String query = "select STYIUID, MAINST from " + IMEnv.getEnv("STUDYTBL") + " where STYIUID IN (" + styiuids.substring (1) + ")";
        PreparedStatement ps = IMEnv.getDB().prepareStatement (query);
        int n = 1;
        for (String uid : m_studies) {
            ps.setString (n++, uid);
        }
        ResultSet rs =  ps.executeQuery();
        while (rs.next()) {
            String uid = rs.getString ("STYIUID");
            int mainst = rs.getInt("MAINST");
            if (mainst < 0) {
                orders.add (uid);
            }
            else {
                proposed.add (uid);
            }
        }
        ps.close();
        return (!orders.isEmpty ());
    }

    /**
     * Returns true only when no problem was recorded. A "HasOrder" entry alone also makes it
     * false. A shortcut study skips the has-shortcut check. The caller's vectors are filled with
     * the order and non-order UIDs.
     */
    public boolean checkMerge (Vector<String> orders, Vector<String> proposed) throws SQLException, IMException {
        checkLockedStudies ();
        for (String uid : m_studies) {
            try {
                EditToolbox.isStudyEditable (uid, "" , "");
            }
            catch (IMGeneralException ge) {
                String s = m_studyProblem.getProperty (uid, "");
                m_studyProblem.setProperty (uid, s + "Study is read-only<BR>");
            }

            String srcstudy = StudyToolbox.getSourceStudyDB (uid);

            if (! uid.equals(srcstudy)) {
                String s = m_studyProblem.getProperty (uid, "");
                m_studyProblem.setProperty (uid, s + "Study is a shortcut<BR>");
                continue;
            }
            if (StudyToolbox.hasShortcut (uid)) {
                String s = m_studyProblem.getProperty (uid, "");
                m_studyProblem.setProperty (uid, s + "Study has shortcut(s)<BR>");
            }
        }
        if (hasOrders (orders, proposed)) {
            m_studyProblem.setProperty ("HasOrder", "true");
        }
        return m_studyProblem.isEmpty();
    }

    /**
     * Switches the session to the "#SYSTEM#" identity so the unlock calls act for the system, then
     * restores the user's registration ID.
     */
    void systemUnlockStudies () {
        String oldRegId = m_imSession.regID;
        m_imSession.regID = "#SYSTEM#";
        for (String uid : m_studies) {
            Properties lock = new Properties();
            IMLock.lockStudy (m_imSession, uid, "Unlock", lock);
        }
        m_imSession.regID = oldRegId;
    }

    /**
     * Breaks any existing lock on each study as "#SYSTEM#". A null result or a non-"OK" answer
     * stops the loop and returns false. Studies locked before that point stay locked until the
     * caller unlocks them. The registration ID is restored on both paths, because every Throwable
     * is caught.
     */
    boolean systemLockStudies () {
        String oldRegId = m_imSession.regID;
        m_imSession.regID = "#SYSTEM#";
        boolean stat = false;
        try {
            for (String uid : m_studies) {
                Properties lock = new Properties();
                if (IMLock.lockStudy (m_imSession, uid, "Break", lock) == null) {
                    throw new Throwable();
                }
                if (! "OK".equals (lock.getProperty("IMLock"))) {
                    throw new Throwable();
                }
            }
            stat = true;
        }
        catch (Throwable t) { }
        m_imSession.regID = oldRegId;
        return stat;
    }

    public boolean doMerge () {
        try {
            IMProperties q = new IMProperties();

            String s = "";
            for (String uid : m_studies) {
                s += " " + uid;
            }
            if (! systemLockStudies()) {
                throw new Throwable ("One of the studies could not be locked");
            }
            // The file holds the space-separated UIDs, the primary study from cPrimary and the
            // KeepReports flag from cKeepReports.
            q.setProperty ("Studies", s.substring(1));
            q.setProperty ("PrimaryStudy", m_imSession.request.getParameter ("cPrimary"));
            boolean keepReport = "true".equals (m_imSession.request.getParameter ("cKeepReports"));
            q.setProperty ("KeepReports", "" + keepReport);
            // The current time plus a counter keep each request's property file name distinct.
            String propFileName = IMEnv.getEnv("TMP") + "/merge." + System.currentTimeMillis() + "." + Helper.getCounter();
            q.recWrite (propFileName);
            String[] cmdarray = new String [2];
            String[] env = new String [2];
            cmdarray[0]= IMEnv.getEnv("CASES_HOME") + "/merge.sh";
            cmdarray[1]= propFileName;
            env[0] = "HOME=" + IMEnv.getEnv("HOME");
            env[1] = "LOG_USER=" + m_imSession.regID;

            // The script gets the property file path as its argument and only HOME and LOG_USER in
            // its environment. exec does not wait, so true means the script was started, not that
            // the merge finished.
            Runtime.getRuntime().exec (cmdarray, env);
            return true;
         }
         catch (Throwable t) {
             // Any failure unlocks every study and keeps the throwable's message for
             // getErrorMessage.
             systemUnlockStudies();
             m_errorMessage = t.getMessage();
             return false;
         }
     }

    /**
     * Adds a "Primary Study" column at the front, keyed "_FIRST", whose cells are merge actions on
     * SYUI. Each action gets the study list, the problem map, the keep-reports flag and the chosen
     * primary. It then prints the titled table without page navigation.
     */
    public void printTable (String studylist, boolean keepreports, String primary)
                          throws IOException, IMException {
        WorklistProperties wlProps = new WorklistProperties ();

        m_tableDescriptor.setTableProperties(wlProps);

        Action[] wlPrimaryActions = new Action[1];
        wlPrimaryActions[0] = new MergeAction (wlProps, studylist, m_studyProblem, keepreports, primary);

        Column wlPrimaryStudyColumn = new
            Column (new SimpleHeader ("Primary Study"),
                    new ActionCell ("SYUI", wlPrimaryActions),
                    "SYUI");
        m_tableDescriptor.addExtraColumn ("_FIRST", wlPrimaryStudyColumn);

        TopCell[] topCells = new TopCell [1];
        topCells [0] = new TitleTopCell (wlProps, "Merge Studies");
        m_tableDescriptor.setTopCells (topCells);

        m_imSession.out.println ();

        Table workList = new Table (m_tableDescriptor);
        workList.printTableTop (m_imSession);
        workList.printTableWithoutPageNavigation (m_imSession);
    }

    /**
     * The count includes the "HasOrder" entry, so two problem studies plus orders give 3.
     */
    public int getNumberOfProblemStudies() {
        return m_studyProblem.size();
    }


}
