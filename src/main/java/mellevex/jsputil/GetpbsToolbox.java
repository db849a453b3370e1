/*
 * Builds the "# Key: value" header lines that a study-viewing page writes: previous and next links
 * through a worklist, the radiologist and transcriptionist user lists, and the per-study data URLs
 * and metadata. printPerStudyPart does most of the work. It reads the study row and counts its
 * image objects, and it uses getLastTime for a timestamp that goes into the URLs. It writes
 * through the session's output writer. When the study points to a different source study, it calls
 * itself for that source and passes the current study as opener, so the source's keys are written
 * with a SourceStudy prefix.
 */
package mellevex.jsputil;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.imtables.WorklistResult;
import mellevex.types.enumeration.IMTypeCHGD;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.RepositoryHandler;
import mellevex.util.Syslog;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.jsp.JspWriter;

public class GetpbsToolbox {
    /**
     * Joins the array with newlines, then replaces "\n\n" with "\n" and removes "\r". A null array
     * gives null. An empty array gives "". Example: {"A", "", "B"} builds "\nA\n\nB", which
     * becomes "A\n\nB" and then "A\nB".
     */
    public static String getParGr(String[] grArr) {
        StringBuffer sbuf = new StringBuffer("");
        if (grArr == null)
            return null;
        for (int i = 0; i < grArr.length; i ++) {
            sbuf.append("\n").append(grArr[i]);
        }
        // The buffer is empty only when the array has no elements, because each element adds at
        // least one newline. Otherwise substring(1) drops the leading newline.
        if (sbuf.length() == 0) {
            return "";
        }
        String q = Helper.replace (sbuf.substring(1), "\n\n", "\n");
        return Helper.replace (q, "\r", "");
    }

    /**
     * Scans the worklist from its start, skipping rows whose STAT begins with "-". prev is the
     * last kept row before the row whose SYUI equals syui, and next is the first kept row after
     * it. Example: kept rows X, Y, Z with syui Y give prev X and next Z. If syui is never found,
     * neither line is printed, even though prev may have been set.
     */
    public static void printPrevNextPart(JspWriter out, WorklistResult wl, String syui, String ctx, boolean expMain) throws IOException {
        /** very primitive implementation **/
        String nextURL = null, prevURL = null;
        // Rewinds the cursor so the scan starts at the first row, whatever earlier reads left it
        // at.
        wl.reset();
        String wlSyui = null;
        int state = 0; /* 0: before current, 1: current, 2: next */
        String prev = null, next = null;
        // The loop stops as soon as next is found (state 2), so rows after it are never read.
        while ((state != 2) && wl.next()) {
            String wlStat = wl.getValue("STAT", "");
            if (wlStat.startsWith("-")) {
                continue;
            }
            wlSyui = wl.getValue("SYUI", "");
            if (state == 0) {
                if (!syui.equals(wlSyui)) {
                    prev = wlSyui;
                } else {
                    state = 1;
                }
            } else if (state == 1) {
                next = wlSyui;
                state = 2;
            }
        }
        // Links are built only when the current study was found in the list. The same parameter,
        // cExpMain or cGr, is used for both links.
        if (state >= 1) {
            if (prev != null) {
                prevURL = "/cases/getpbs.jsp?" + (expMain?"cExpMain=":"cGr=") + prev + "&cContext=" + ctx + "&cPrevNext=true&cClone=false";
            }
            if (next != null) {
                nextURL = "/cases/getpbs.jsp?" + (expMain?"cExpMain=":"cGr=") + next + "&cContext=" + ctx + "&cPrevNext=true&cClone=false";
            }
        }
        if (nextURL != null) {
            out.println ("# NextURL: " + nextURL);
        }
        if (prevURL != null) {
            out.println ("# PrevURL: " + prevURL);
        }
    }

    /**
     * Returns the newest lastModified time, in milliseconds, among the study's files in its
     * repository data directory. Only objects with non-zero IROWS and ICOLUMNS are counted. Files
     * missing on disk are skipped. If none exist, the result is 0. The row order does not affect
     * the maximum.
     */
    public static long getLastTime (String styiuid) throws SQLException {
        long latestTime = 0;
        String input_dir = RepositoryHandler.getLocation (RepositoryHandler.DATA, styiuid) + "/";
        String query =
            "select FNAME from Dcobject" +
            " WHERE STYIUID=? AND IROWS<>0 AND ICOLUMNS<>0" +
            " ORDER BY SOPIUID";

        PreparedStatement ps = IMEnv.getDB().prepareStatement(query);
        ps.setString(1, styiuid);
        ResultSet rs = ps.executeQuery();

        while (rs.next()) {
            String fname = rs.getString("FNAME");
            File f = new File (input_dir + fname);
            if (f.exists()) {
                long d = f.lastModified();
                if (d > latestTime) {
                    latestTime = d;
                }
            }
        }
        ps.close();
        return latestTime;
    }

    /**
     * Reads group names from the GUI configuration, with "Radiologist" as the default. It lists
     * the distinct users of those groups, joined by "|", for example "# Radiologists: u1|u2\n". An
     * empty group list returns "" with no header line. An SQLException is logged, and whatever
     * names were read before it are still returned.
     */
    public static String getRadiologistsPart() {
        String radios="";
        try {
            Connection conn = IMEnv.getDB();
            String[] argl = IMProperties.readValuesFromFile (IMEnv.GUI_CONF,
                                        "RadiologistGroups", new String[] {"Radiologist"});

            if ((argl == null) || (argl.length == 0)) {
                return "";
            }
            String query =
               "select distinct USERNAME from " + IMEnv.getEnv("ACCESSTBL") + " where AGROUP in ('" +
                    IMProperties.assemble (argl, "', '") + "') order by USERNAME";

            ResultSet rs = conn.prepareStatement(query).executeQuery();

            while (rs.next()) {
                radios = radios + "|" + rs.getString("USERNAME");
            }
            // The statement was never kept in a variable, so it is reached through the result set
            // in order to close it.
            rs.getStatement().close();
        } catch (SQLException se) {
             Helper.DEBUG ("getpbs.jsp", Helper.throwable2String(se));
        }
        // Drops the leading "|" that each appended name brings.
        if (radios.length() >0)
            radios = radios.substring(1);
        return "# Radiologists: " + radios + "\n";
    }

    /**
     * Same as getRadiologistsPart, but for the TranscriptionistGroups setting, with
     * "Transcriptionist" as the default group, and built with a StringBuffer.
     */
    public static String getTranscriptionistsPart() {
        StringBuffer radios= new StringBuffer();
        try {
            String[] argl = IMProperties.readValuesFromFile (IMEnv.GUI_CONF,
                                        "TranscriptionistGroups", new String[] {"Transcriptionist"});

            if ((argl == null) || (argl.length == 0)) {
                return "";
            }
            String query =
               "select distinct USERNAME from " + IMEnv.getEnv("ACCESSTBL") + " where AGROUP in ('" +
                    IMProperties.assemble (argl, "', '") + "') order by USERNAME";

            ResultSet rs = IMEnv.getDB().prepareStatement(query).executeQuery();

            while (rs.next()) {
                radios.append("|").append(rs.getString("USERNAME"));
            }
            rs.getStatement().close();
        } catch (SQLException se) {
             Helper.DEBUG ("getpbs.jsp", Helper.throwable2String(se));
        }
        String r =
                radios.length()==0? "" :
                radios.substring(1);
        return "# Transcriptionists: " + r + "\n";
    }

    /**
     * Prints "# <prefix>ServerLocal: true|false" only when a redirect host exists for the study
     * and url is non-null. url is only tested, never printed.
     */
    public static void printServerLocal (IMSession imses, String styiuid, String url, String prefix) throws IOException, IMException {
		String host = RedirectToolbox.getClosestRedirectHostForStudy (imses, styiuid);
		if (host != null) {
			boolean rlocal = RedirectToolbox.isRedirectLocalByDefault (imses, host);
			if (url != null) {
				imses.out.println ("# " + prefix + "ServerLocal: " + rlocal);
			}
		}
	}

    /**
     * opener null means the requested study. A non-null opener is the study that links to this one
     * as its source, and it switches the keys to their SourceStudy forms. Patient and study
     * details, the Packed line and the syslog entry are written only when opener is null.
     */
    public static void printPerStudyPart (IMSession imses,
                                           String styiuid, String opener) throws SQLException, IOException, IMException {
        boolean dictate = "true".equals(imses.imRequest.getVal("cDictate"));
        boolean editReport = "true".equals(imses.imRequest.getVal("cEditReport"));
        boolean transcribe = "true".equals(imses.imRequest.getVal("cTranscribe"));
        long latestTime = getLastTime (styiuid);
        String query =
            "select * from Dcstudy WHERE STYIUID=?";
        String opaque_query =
            "select COUNT(*) as N from Dcobject" +
            " WHERE STYIUID=? AND IROWS<>0 AND ICOLUMNS<>0";

        String reqUri = imses.request.getRequestURI();
        // The request URI must contain "getpbs.jsp", because indexOf returns -1 otherwise and
        // substring throws. Example: "/cases/getpbs.jsp" gives basePath "/cases/".
        String basePath = reqUri.substring (0, reqUri.indexOf ("getpbs.jsp"));
        String baseURL = imses.httpx_host + basePath;

        PreparedStatement ps = IMEnv.getDB().prepareStatement (query);
        ps.setString (1, styiuid);
        ResultSet rs = ps.executeQuery();
        PreparedStatement opaque_ps = IMEnv.getDB().prepareStatement (opaque_query);
        opaque_ps.setString (1, styiuid);
        ResultSet opaque_rs = opaque_ps.executeQuery();

        // If the study has no row, nothing is printed and only the statements are closed.
        if (rs.next()) {
            String pname = rs.getString("PNAME");
            String srcstudy = rs.getString("SRCSTUDY");
            String nimgs = "0";

            // A study whose SRCSTUDY differs from its own UID links to another study. Its source
            // is printed by the recursive call further down.
            boolean shourtcut = ! styiuid.equals (srcstudy);
            if (opaque_rs.next()) {
                nimgs = opaque_rs.getString("N");
            }
            // Spaces become underscores and a missing name becomes "-", so the name stays one
            // token in the syslog line.
            String patNameInURL = null != pname && !"".equals(pname) ? pname.replace (' ', '_') : "-";

            String redirect = RedirectToolbox.getClosestRedirectForStudy (imses, styiuid);

			printServerLocal (imses, styiuid, redirect, (opener != null)? "SourceStudy": "");
                
            if (opener == null) {
                String modality = rs.getString("MODALITY");
                String stdate = rs.getString("THEDATE");
                imses.out.println ("# Modality: " + modality);
                if (dictate) {
                    imses.out.println ("# PatientsName: " + (pname==null?"":pname));
                    imses.out.println ("# StudyDate: " + (stdate==null?"":stdate));
                }
                // Edit and transcribe modes need the full patient and order details, not only the
                // name and date that dictation uses.
                if (editReport || transcribe) {
                    imses.out.println ("# PatientsName: " + (pname==null?"":pname));
                    imses.out.println ("# StudyDate: " + (stdate==null?"":stdate));
                    String stime =  rs.getString("THETIME");
                    imses.out.println ("# StudyTime: " + (stime==null?"":stime));

                    String pid =  rs.getString("PID");
                    imses.out.println ("# PatientID: " + ( pid==null?"":pid));

                    String psex =  rs.getString("PSEX");
                    imses.out.println ("# PatientsSex: " + ( psex==null?"":psex));

                    String pbdate =  rs.getString("PBDATE");
                    imses.out.println ("# BirthDate: " + ( pbdate==null?"":pbdate));

                    String accno =  rs.getString("ACCNO");
                    imses.out.println ("# OrderNr: " + ( accno==null?"":accno));

                    String refphysician =  rs.getString("REFPHNAME");
                    imses.out.println ("# Referrer: " + ( refphysician==null?"":refphysician));

                    String reason =  rs.getString("STYDESCR");
                    imses.out.println ("# Reason: " + ( reason==null?"":reason));

                }

                int mainst = rs.getInt ("MAINST");

                // A negative MAINST marks the study as an order (as in MergeStudies.hasOrders),
                // and its PSTYIUID is printed.
                if (mainst < 0) {
                    String pstiuid = rs.getString ("PSTYIUID");
                    imses.out.println ("# ProposedStudyIUID: " + ( pstiuid==null?"":pstiuid));
                }

                Syslog syslog = new Syslog ("getpbs", 0, IMEnv.getEnv("LOG_OPER_FACILITY"));
                String syslogCmd = imses.regID + " - " +
                       styiuid + " " + patNameInURL + " " + modality;
                if (redirect != null)
                    syslogCmd += " " + redirect;

                syslog.syslog (Syslog.LOG_INFO,"INFO STUDY open " + syslogCmd +  " - - - - - - - -");
            }

            // Later flags override earlier ones, so transcribe beats editReport, which beats
            // dictate, for the URL key name.
            String packedParName = "# Packed: ";
            String studyURLName = "# StudyURL: ";

            if (opener != null) {
                studyURLName = "# SourceStudyURL: ";
            }
            else {
                if (dictate) {
                    packedParName = "# Dictate: ";
                    studyURLName = "# DictationURL: ";
                }
                if (editReport) {
                    packedParName = "# Packed: ";
                    studyURLName = "# EditReportURL: ";
                }
                if (transcribe) {
                    packedParName = "# Packed: ";
                    studyURLName = "# TranscribeURL: ";
                }
                imses.out.println (packedParName + baseURL +
                            "herpa.jsp?f=" + styiuid +
                            "&nImgs=" + nimgs + "&t=" + latestTime);
            }
            imses.out.print (studyURLName);

            // With a redirect, the URL points at the redirect host with the local base path.
            // Otherwise it uses this server's host.
            if (redirect != null) {
                imses.out.print (redirect + basePath);
            }
            else {
                imses.out.print (baseURL);
            }

            imses.out.print (
                       "herpa.jsp?f=" + styiuid +
                       "&nImgs=" + nimgs +
                       "&t=" + latestTime);
            if (opener != null) {
                imses.out.print ("&cOpener=" + Helper.URLEncode(opener));
            }
            if (transcribe) imses.out.print ("&cTranscribe=true");
            if (editReport) imses.out.print ("&cEditReport=true");
            if (redirect != null) {
                // The session cookie is passed so the redirect server can tie the request to this
                // session.
                imses.out.print ("&ParentSession=" + imses.regCookie);
            }
            imses.out.println ();
            // The recursion runs after this study's URL line, so the source study's lines follow
            // it.
            if (shourtcut) {
                printPerStudyPart (imses, srcstudy, styiuid);
            }

            if (IMTypeCHGD.isIndicatedAsChanged (styiuid)) {
                if (opener != null) {
                    imses.out.println ("# SourceStudyChanged: true");
                }
                else {
                    imses.out.println ("# Changed: true");
                }
            }
            // The image count from the COUNT(*) query is printed, or "0" if that query returned no
            // row.
            if (opener != null) {
                imses.out.println ("# SourceStudyPackedNo: " + nimgs);
            }
            else {
                imses.out.println ("# PackedNo: " + nimgs);
            }
        }
        ps.close();
        opaque_ps.close();
    }
}
