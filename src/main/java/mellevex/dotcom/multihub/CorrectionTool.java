/*
 * Static helpers that drive a multi-step correction across HUB devices from a JSP page. Each store
 * or remote operation returns null on success or a MessageBox describing the failure. checkResult
 * turns that outcome into an OK or FAILED cell through client-side JavaScript, and on failure
 * prints the box and ends the page. The operations take a system lock through StudyComparator,
 * download objects from a device into a gzipped tar file, put objects to a device, set the store's
 * owner device and mark a study obsolete. The put and obsolete calls count as successful only when
 * the response text contains "#RESULT: OK" followed by a newline.
 */
package mellevex.dotcom.multihub;

import mellevex.dotcom.Dotcom;
import mellevex.exception.IMException;
import mellevex.imsession.IMSession;
import mellevex.util.Button;
import mellevex.util.Helper;
import mellevex.util.MessageBox;
import mellevex.util.MultipartRequest;
import mellevex.util.StoreState;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.servlet.jsp.JspWriter;

public class CorrectionTool {

    /**
     * Wraps one JavaScript statement in a script block and flushes, so the browser runs it at once
     * and progress shows while later steps are still working.
     */
    public static void printJS(JspWriter out, String line)
            throws IOException {
        out.println("<script language=\"JavaScript\">");
        out.println(line);
        out.println("</script>");
        out.flush();
    }

    /**
     * Recolors the step element named by p_divID through a page-side function. The id is placed
     * unescaped inside a single-quoted script literal, so it must not contain a single quote.
     */
    public static void nextStep(JspWriter out, String p_divID)
            throws IOException {
        printJS(out, "changeStyleColor('" + p_divID + "', 'black');");
    }

    /**
     * With a null box, writes OK into the step cell and returns true. Otherwise it writes FAILED,
     * adds a focused Back button to p_backUrl, prints the box, closes the document tags and
     * returns false.
     */
    public static boolean checkResult(JspWriter out, MessageBox p_retMsgBox, String p_backUrl, String p_divID)
            throws IOException {
        if (p_retMsgBox == null) {
            printJS(out, "writeTD('" + p_divID + "','<font color=green>OK</font>');");
            return true;
        } else {
            printJS(out, "writeTD('" + p_divID + "','<font color=red>FAILED</font>');");

            // Offer a way back to the given page
            p_retMsgBox.addButton(new Button(p_backUrl, "Back", "Back", true));
            p_retMsgBox.print(out);
            // Closes the document markup, so anything printed after a false return lands outside
            // the HTML body.
            out.println("</CENTER></BODY></HTML>");
            return false;
        }
    }

    /**
     * Requests the "Break" lock under the session id and returns null when it is granted. Any
     * throwable yields a generic lock error box. A refusal yields a box with one line for each
     * entry in fails, named by that entry's DEVICE property.
     */
    public static MessageBox systemLock(StudyComparator comparator, IMSession sess) {
        MessageBox retMsgBox = null;
        // Passed to lock and read afterwards, with each entry cast to Properties. If lock returns
        // false and leaves it empty, the box holds only an empty H2.
        Vector fails = new Vector();
        try {
            if (comparator.lock("Break", sess._sid, true, fails)) {
                return retMsgBox;
            }
        } catch(Throwable thr) {
            retMsgBox = new MessageBox("Lock Error", "60%");
            retMsgBox.setMessage("<H2><BR>An error occured while getting system lock for the study at HUB servers.<BR><BR></H2>");
            return retMsgBox;
        }

        StringBuffer lockErr = new StringBuffer();
        lockErr.append("<H2>");
        for (int ii = 0; ii < fails.size(); ii++) {
            String devID = ((Properties)fails.get(ii)).getProperty("DEVICE");
            lockErr.append("<BR>Could not get system lock for the study at " +  devID+".<P>\n");
        }
        lockErr.append("</H2>");
        retMsgBox = new MessageBox("Lock Error", "60%");
        retMsgBox.setMessage(lockErr.toString());
        return retMsgBox;
    }


    /**
     * Builds a query string and downloads getObjects.jsp from srDeviceID into tarGz. Returns null
     * when the download is empty or when 'tar tzf' can list it. A missing file, a failed listing
     * or any throwable becomes a box that carries the stack text inside an HTML comment.
     */
    public static MessageBox getObjectsFrom(File tarGz, String cStudy, String cSession, String srDeviceID, boolean cImages, boolean cReport, Set<ObjectData> cExcepts, String cUser, String cTarget) {
        // Build the query string
        StringBuffer fileDesc = new StringBuffer();
        fileDesc.append("cStudy=").append(Helper.URLEncode(cStudy));
        fileDesc.append("&cSession=").append(Helper.URLEncode(cSession));
        if (cReport)
            fileDesc.append("&cReport=true");

        if (cImages) {
            fileDesc.append("&cImages=true");
            // Excepted objects are sent by name as repeated cExcept parameters, and only when
            // images are requested. For example, excepts named a and b add "&cExcept=a&cExcept=b".
            if (cExcepts != null) {
                Iterator iter = cExcepts.iterator();
                while (iter.hasNext()) {
                    ObjectData objData = (ObjectData) iter.next();
                    String fileExcept = objData.getName();
                    fileDesc.append("&cExcept=").append(Helper.URLEncode(fileExcept));
                }
            }
        }
        if (cUser != null)
            fileDesc.append("&cUser=").append(Helper.URLEncode(cUser));
        if (cTarget != null)
            fileDesc.append("&cTarget=").append(Helper.URLEncode(cTarget));

        MessageBox retMsgBox = null;
        try {
            Dotcom.getHttpPage(tarGz, srDeviceID, "/dotcom/getObjects.jsp", fileDesc.toString(), null, null);
            if (!tarGz.exists())
                throw new IMException("Objects file does not exist");
            // A zero-length download counts as success with nothing in it, so the tar check is
            // skipped.
            if (tarGz.length() == 0)
                return null;

            // Check the validity of the tar file
            String[] args = new String[] { "tar", "tzf", tarGz.getAbsolutePath() };
            if (Helper.runCommandEx(args, null).getExitCode() != 0)
                throw new IMException(tarGz.getAbsolutePath() + " is not a valid tar file");
        } catch(Throwable thr) {
            retMsgBox = new MessageBox("Get Objects Error", "60%");
            retMsgBox.setMessage("<H2><BR>Objects could not be get from " + srDeviceID + ".<BR><BR></H2>\n<!-- \n" + Helper.throwable2String(thr) + "\n-->\n");
        }
        return retMsgBox;
    }


    /**
     * Loads the store state from storeDir and returns null without modifying it when
     * newOwnerDeviceID already equals the OwnerDevice attribute. Otherwise it applies a --setowner
     * modification. A false result or any throwable, including the NullPointerException a null id
     * causes in equals, is reported as an error box.
     */
    public static MessageBox setOwnerTo(String newOwnerDeviceID, String storeDir) {
        MessageBox retMsgBox = null;
        try {
            StoreState latestState = new StoreState(storeDir);
            latestState.load();
            if (newOwnerDeviceID.equals(latestState.getAttribute("OwnerDevice"))) {
                return null;
            }
            Vector parameters = new Vector();
            parameters.add("--setowner");
            parameters.add(newOwnerDeviceID);
            if (!latestState.modify(parameters)) {
                throw new IMException("An error occured while setting " + newOwnerDeviceID + " to be the owner");
            }
        } catch(Throwable thr) {
            retMsgBox = new MessageBox("Setting Owner Device Error", "60%");
            retMsgBox.setMessage("<H2><BR>An error occured while setting " + newOwnerDeviceID + " to be the owner.<BR><BR></H2>\n<!-- \n" + Helper.throwable2String(thr) + "\n-->\n");
        }
        return retMsgBox;
    }


    // The put succeeds only if the response contains "#RESULT: OK"
    public static MessageBox putObjectsTo(String targetDeviceID, MultipartRequest mpreqPut) {
        // The raw response is stored as an HTML comment before it is checked, so a failure box
        // exposes the remote output in the page source. If the call itself throws, inret stays
        // empty.
        StringBuffer inret = new StringBuffer();
        MessageBox retMsgBox = null;
        try {
            String ret = Dotcom.getMultipartHttpPage(targetDeviceID, "/dotcom/putObjects.jsp", mpreqPut, null, null);
            inret.append("\n<!--" + ret + "-->\n");
            // The marker must be followed by a newline. A response ending in "#RESULT: OK" with no
            // newline is treated as a failure.
            if (ret == null || ret.indexOf("#RESULT: OK\n") == -1) {
                throw new IMException("Result failed");
            }
        } catch(Throwable thr) {
            retMsgBox = new MessageBox("Put Objects Error", "60%");
            retMsgBox.setMessage("<H2><BR>Objects could not be put to " + targetDeviceID + ", or processing at " + targetDeviceID + " failed.<BR><BR></H2>" + inret);
        }
        return retMsgBox;
    }


    /**
     * Sends study and session to obsoleteStudy.jsp on srDeviceID, with optional cNoCheck, cUser
     * and cTarget parameters. A null result or a missing marker yields an error box that, unlike
     * the other operations, omits the exception text.
     */
    public static MessageBox obsoleteStudyAt(String srDeviceID, String cStudy, String cSession, boolean cNoCheck, String cUser, String cTarget) {
        StringBuffer fileDesc = new StringBuffer();
        fileDesc.append("cStudy=").append(Helper.URLEncode(cStudy));
        fileDesc.append("&cSession=").append(Helper.URLEncode(cSession));
        if (cNoCheck)
            fileDesc.append("&cNoCheck=true");
        if (cUser != null)
            fileDesc.append("&cUser=").append(Helper.URLEncode(cUser));
        if (cTarget != null)
            fileDesc.append("&cTarget=").append(Helper.URLEncode(cTarget));

        MessageBox retMsgBox = null;
        try {
            String ret = Dotcom.getHttpPage(srDeviceID, "/dotcom/obsoleteStudy.jsp", fileDesc.toString(), null, null);
            if (ret == null || ret.indexOf("#RESULT: OK\n") == -1) {
                throw new IMException("Result failes");
            }
        } catch(Throwable thr) {
            retMsgBox = new MessageBox("Set Study Obsolete Error", "60%");
            retMsgBox.setMessage("<H2><BR>Study could not be set obsolete at " + srDeviceID + ".<BR><BR></H2>");
        }
        return retMsgBox;
    }
}
