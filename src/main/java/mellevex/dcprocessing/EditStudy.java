/*
 * Applies field edits to a study, a series or a shortcut, or creates a new order, by first
 * collecting every changed field into one Properties set and then applying that set locally or
 * forwarding the raw input to another server. Input arrives either as request fields
 * (parseRequest) or as s(...)/h(...) variables (parseTagProperties), and each changed field passes
 * through addMod (mod-file text and merge config) and then addChangeProperties (SQL SET fragments,
 * display and log text). The public edit methods ask Dotcom.getProxyIP where the study lives. A
 * null address means the private edit runs here: it checks the state store and the lock, updates
 * the object and study tables, launches an external script and starts study synchronization. Any
 * other address sends the input to /cases/savechanges.jsp on that server. The study, series,
 * shortcut and mode fields set by the constructors steer every one of these steps.
 */
package mellevex.dcprocessing;

import mellevex.dotcom.Dotcom;
import mellevex.dotcom.StudySynchronizer;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.imtables.IMFieldManager;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.IMLock;
import mellevex.util.IMProperties;
import mellevex.util.MultipartRequest;
import mellevex.util.Proxy;
import mellevex.util.RepositoryHandler;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Study (Auftrag) Editierung und Anlage
 * <pre>
 *  This class is used to edit informations of a study or series
 *  However, this class is able to create a new order.
 * </pre>
 */
public class EditStudy {

  /**
   * Passed to the edit scripts and remote posts: for a study-level local edit HARD adds -H and
   * SOFT adds -S, in posts they become cEditMode=Hard/Soft, and DEFAULT adds nothing anywhere.
   */
  @SuppressWarnings("javadoc")
  public static enum EditMode {
    DEFAULT, SOFT, HARD
  }

  @SuppressWarnings("javadoc")
  public static enum ShortcutMode {
    /**
     * The string value is what goes out as cShortcutMode; the flag tells edit to target the
     * shortcut UID instead of the study UID. STUDY updates both rows, and SHORTCUT_DETACH also
     * marks the shortcut's config.
     */
    NONE("NONE", false), STUDY("STUDY", false), SHORTCUT("SHORTCUT", true),
    SHORTCUT_DETACH("SHORTCUT_DETACH", true);
    String m_value;
    boolean m_isShortcut;

    private ShortcutMode(String value, boolean isShortcut) {
      m_value = value;
      m_isShortcut = isShortcut;
    }

    /** return true if the ShortcutMode points to the shortcut study. */
    protected boolean isEditShortcut() {
      return m_isShortcut;
    }

    /**
     * Method getValue
     * 
     * @return String
     */
    public String getValue() {
      return m_value;
    }

    /** return the ShortcutMode from given string version. */
    public static ShortcutMode toEnum(String s) {
      // Linear search on the string value; null or any unmatched string falls through to NONE,
      // because equals with null is false.
      for (ShortcutMode mode : values()) {
        if (mode.m_value.equals(s)) {
          return mode;
        }
      }
      return NONE;
    }
  }

  /**
   * A null study means a new order, which takes the r_neworder lock instead of a study lock.
   */
  String m_study;
  /**
   * Non-null only through the series constructor; it switches updates, scripts and log lines to
   * series level.
   */
  String m_series;
  Syslog m_logger;
  EditMode m_editMode;
  /**
   * Null unless built with the shortcut constructor; when set, remote posts carry cShortcut and
   * cShortcutMode.
   */
  String m_shortcut;
  ShortcutMode m_shortcutEditMode;

  /**
   * Being false, debug() returns at once and nothing is logged.
   */
  protected final static boolean DEBUG = false;
  /**
   * Shared by all instances and handed to fm.display so values are rendered with FROM_EDIT=true.
   */
  static Properties DISPLAY_PROPERTIES = new Properties();
  static {
    DISPLAY_PROPERTIES.setProperty("FROM_EDIT", "true");
  }

  protected static Syslog D_logger = new Syslog("EditStudy", 0,
    IMEnv.getEnv("LOG_FACILITY"));

  /**
   * Introduced for debugging purposes.
   * 
   * @param msg
   *          String
   */
  protected void debug(String msg) {
    if (!DEBUG) {
      return;
    }
    D_logger.syslog(Syslog.LOG_INFO, msg);
  }

  /**
   * @param studyID
   *          String
   * @param logger
   *          Syslog
   */
  public EditStudy(String studyID, Syslog logger) {
    // Study-level edit with no shortcut: the chained constructor sets ShortcutMode.NONE and no
    // series.
    this(studyID, null, logger, EditMode.DEFAULT);
  }

  /**
   * @param studyID
   *          String
   * @param shortcutID
   *          String
   * @param format
   *          ShortcutMode
   * @param logger
   *          Syslog
   * @param mode
   *          EditMode
   */
  public EditStudy(String studyID, String shortcutID, ShortcutMode format,
    Syslog logger, EditMode mode) {
    m_study = studyID;
    // Shortcut edits always work on the whole study, never on one series.
    m_series = null;
    m_shortcut = shortcutID;
    m_shortcutEditMode = format;
    m_logger = logger;
    m_editMode = mode;
  }

  /**
   * @param studyID
   *          String
   * @param seriesID
   *          String
   * @param logger
   *          Syslog
   * @param mode
   *          EditMode
   */
  public EditStudy(String studyID, String seriesID, Syslog logger, EditMode mode) {
    m_study = studyID;
    m_series = seriesID;
    m_shortcut = null;
    // NONE keeps edit on m_study and skips all shortcut handling.
    m_shortcutEditMode = ShortcutMode.NONE;
    m_logger = logger;
    m_editMode = mode;
  }

  /**
   * @param tag
   *          String
   * @param value
   *          String
   * @param fm
   *          IMFieldManager
   * @param props
   *          Properties
   * @param soft
   *          boolean
   */
  private void addMod(String tag, String value, IMFieldManager fm,
    Properties props, boolean soft) {
    // Appends one field to the MOD text and MERGE_CFG text kept in props. The field manager's flag
    // decides: null or empty becomes A, N drops the field completely (even for a soft edit, since
    // that check comes first), and soft forces R. Example: tag PANM with an empty flag and soft
    // false gives A, so the merge line is "PANM H"; the same call with soft true gives "PANM S".
    m_logger.syslog(Syslog.LOG_DEBUG, "AddMod " + tag + " := [" + value + "] [isSoft = " + soft
      + "]");
    // Neuen Tag in Mod-Datei und Merge-Config eintragen
    String modFlag = fm.getModFlag(tag);
    if (modFlag == null || "".equals(modFlag)) {
      modFlag = "A";
    }
    m_logger.syslog(Syslog.LOG_DEBUG, "ModFlag " + tag + " := [" + modFlag + "]");
    if ("N".equals(modFlag)) {
      return;
    }
    if (soft) {
      modFlag = "R";
    }

    String mergeCfg = props.getProperty("MERGE_CFG", "");
    String mod = props.getProperty("MOD", "");

    // Only R maps to S (soft); every other flag, including the default A, maps to H.
    mergeCfg += tag + " " + ("R".equals(modFlag) ? "S" : "H") + "\n";
    mod += fm.createModFileEntry(tag, value);
    m_logger.syslog(Syslog.LOG_DEBUG, "SetMod := [" + mod + "] [" + mergeCfg + "]");
    props.setProperty("MERGE_CFG", mergeCfg);
    props.setProperty("MOD", mod);
  }

  /**
   * @return java.lang.String
   * @param props
   *          IMProperties
   * @param tag
   *          java.lang.String
   * @param fm
   *          IMFieldManager
   */
  private String getValue(IMProperties props, String tag, IMFieldManager fm,
    String prefix) {
    // Reads a field's value from global variables named prefix(element), where prefix is s or h. A
    // tag mapped to several elements joined by _ yields their values joined by _; for A_B with
    // only prefix(A)=x set, the loop builds "_x_", which becomes "x_". With neither set, "__"
    // becomes "_" and then "". Any exception, such as a null element string, leaves the result as
    // built so far, "" if it failed at the start.
    String res = "";
    String elements = fm.getDicomTag(tag);
    try {
      if (elements.indexOf("_") == -1) {
        res = props.getProperty(prefix + "(" + elements + ")", "");
      }
      else {
        StringTokenizer st = new StringTokenizer(elements, "_");
        while (st.hasMoreTokens()) {
          String nextElement = st.nextToken();
          res += "_" + props.getProperty(prefix + "(" + nextElement + ")", "");
        }
        if (!"".equals(res)) {
          res = res.substring(1);
        }
        if ("_".equals(res)) {
          res = "";
        }
      }
    }
    catch (Throwable ex) {
    }
    return res;
  }

  /**
   * @param tag
   *          String
   * @param value
   *          String
   * @param fm
   *          IMFieldManager
   * @param props
   *          Properties
   * @param session
   *          IMSession
   */
  private void addChangeProperties(String tag, String value,
    IMFieldManager fm, Properties props, IMSession session) {
    // Values exrtahieren
    String displayData = props.getProperty("DISPLAY", "");
    String logData = props.getProperty("LOG", "");
    String objUpdate = props.getProperty("UPDATE_Dcstudy", "");
    String serUpdate = props.getProperty("UPDATE_Dcobject", "");
    // At study level a modality change is recorded as MODY so that it lands in the service request
    // fields.
    String updateUnit = tag;
    if ("MODA".equals(updateUnit) && (m_series == null)) {
      updateUnit = "MODY"; // Modality will automatically result in a change of
      // Service request
    }

    Set tableNames = fm.getTableNames(updateUnit);
    // A unit with no table names gets no SQL, display or log entry, but addMod has already put it
    // in the mod file.
    if (tableNames.isEmpty()) {
      return;
    }
    // Each clause is prefixed with a comma so fields can be chained; edit strips the first
    // character. Example: two fields give ",A=...,B=...", which becomes "A=...,B=...".
    String upd = fm.createUpdateClause(updateUnit, value);
    m_logger.syslog(Syslog.LOG_DEBUG, "UPDATE " + updateUnit + "[" + value + "] = [" + upd
      + "]");
    if (upd != null && !"".equals(upd)) {
      if (tableNames.contains("Dcstudy")) {
        objUpdate += "," + upd;
      }
      if (tableNames.contains("Dcobject")) {
        serUpdate += "," + upd;
      }

    }
    // Displaytext und Logtext erzeugen
    String tagName = fm.getHeaderName(updateUnit);
    // Display text is HTML with one line per field; log text is tag:="value" pairs separated by
    // spaces.
    displayData += tagName + " := "
      + fm.display(value, updateUnit, null, DISPLAY_PROPERTIES, session)
      + "<BR>";
    logData += tagName + ":=\""
      + fm.display(value, updateUnit, null, DISPLAY_PROPERTIES, session)
      + "\" ";

    // A changed SYDT or SCHD also writes a DATE clause to the study update, whatever tables the
    // unit itself maps to.
    if ("SYDT".equals(updateUnit)) {
      objUpdate += "," + fm.createUpdateClause("DATE", value);
    }
    else
      if ("SCHD".equals(updateUnit)) {
        objUpdate += "," + fm.createUpdateClause("DATE", value);
      }
    // Patient and modality are stored apart for log(); spaces become underscores because the log
    // line is split on spaces.
    if ("PANM".equals(updateUnit) && !"".equals(value)) {
      props.setProperty("PATIENT", value);
      props.setProperty("LOG_PATIENT", Helper.replace(value, " ", "_"));
    }
    if (("MODY".equals(updateUnit) || "MODA".equals(updateUnit))
      && !"".equals(value)) {
      props.setProperty("LOG_MODALITY", Helper.replace(value, " ", "_"));
    }
    props.setProperty("UPDATE_Dcstudy", objUpdate);
    props.setProperty("UPDATE_Dcobject", serUpdate);
    props.setProperty("DISPLAY", displayData);
    props.setProperty("LOG", logData);
  }

  /**
   * @param from
   *          Properties
   * @param to
   *          Properties
   */
  private void copyPropertyValues(Properties from, Properties to) {
    // Copies every key from one set into the other and overwrites keys already there, so
    // caller-supplied values win over computed ones of the same name. A null source copies
    // nothing, and any error stops the copy silently, keeping the keys copied so far.
    if (from == null) {
      return;
    }
    try {
      Enumeration enu = from.propertyNames();
      while (enu.hasMoreElements()) {
        String key = (String) enu.nextElement();
        to.setProperty(key, from.getProperty(key));
      }
    }
    catch (Throwable ignored) {
    } // ignore errors
  }

  /**
   * Hier wird ein properties objekt &uuml;bergeben, das die IMglobal
   * variablen (s(tag) = xxxx, h(tag) = xxxx) enth&auml;lt. Daraus muss
   * nun dieses Objekt MOD, MERGE CFG, UPDATE_Dcobject, UPDATE_Dcstudy, DISPlAY
   * und LOG erzeugen.
   * 
   * @return Properties
   * @param global
   *          IMProperties
   * @param fm
   *          IMFieldManager
   * @param requestProps
   *          Properties
   * @param session
   *          IMSession
   */
  private Properties parseTagProperties(IMProperties global,
    IMFieldManager fm, Properties requestProps, IMSession session) {
    // Builds the change set from s(...) and h(...) variables; a non-empty soft value takes
    // precedence, and the hard value is used only when no soft value exists.
    Properties res = new Properties();
    String fields[] = fm.getFields();
    if (fields == null) {
      // No field list means nothing can be parsed; the public edit treats this null as failure.
      return null;
    }
    for (int i = 0; i < fields.length; i++) {
      String tag = fields[i];
      String sValue = getValue(global, tag, fm, "s");
      String hValue = getValue(global, tag, fm, "h");

      if (sValue != null && !"".equals(sValue)) {
        addMod(tag, sValue, fm, res, true);
        addChangeProperties(tag, sValue, fm, res, session);
      }
      else
        if (hValue != null && !"".equals(hValue)) {
          addMod(tag, hValue, fm, res, false);
          addChangeProperties(tag, hValue, fm, res, session);
        }
    }
    // Copied last, so query parameters override any computed MOD, MERGE_CFG or UPDATE_ keys.
    copyPropertyValues(requestProps, res);
    return res;
  }

  /**
   * Pr&uuml;fe welche Felder editiert werden sollen und speichere diese in der
   * Mod-Datei und Mergecfg. Erzeuge entsprechende Update Statements.
   * 
   * @return Properties
   * @param session
   *          IMSession
   */
  public Properties parseRequest(IMSession session, String[] fields,
    IMFieldManager fl, Properties requestProps) throws IMException {
    Properties res = new Properties();

    // One request flag makes every field in this request soft; httpIface marks sessions from the
    // HTTP interface.
    boolean isSoft = "true".equals(session.request.getParameter("cSoftEdit"));
    boolean isIface = false;
    if (session.sessionVariables != null) {
      isIface = "true".equals(session.sessionVariables.getProperty("httpIface",
        "false"));
    }
    String editErrors = "";
    for (int i = 0; i < fields.length; i++) {
      String tag = fields[i];
      String newValue = null;
      try {
        // A null value means the field is left unchanged. Interface sessions get a second try
        // through the generic type for "".
        newValue = fl.convertInputField(session.request, tag);
        if (newValue == null && isIface) {
          newValue = IMType.getTypeFor("").convertInputField(session.request,
            tag);
        }
      }
      catch (IMException ex) {
        // Conversion errors are collected with each field's header name, and the loop goes on so
        // that all errors are reported together.
        editErrors += fl.getHeaderName(tag) + ":\n" + ex.getMessage() + "\n";
      }
      if (newValue != null) {
        addMod(tag, newValue, fl, res, isSoft);
        addChangeProperties(tag, newValue, fl, res, session);
      }
    } ;
    // The request values are copied even when an error follows, but the throw below discards res.
    copyPropertyValues(requestProps, res);
    if (!"".equals(editErrors)) {
      throw new IMException(editErrors);
    }
    return res;
  }

  /**
   * @return Properties
   * @param props
   *          Properties
   */
  private Properties edit(Properties props, IMFieldManager fl, Properties resp,
    IMSession session, String editFile) {
    m_logger.syslog(Syslog.LOG_DEBUG, "EDIT :: " + m_study + " [Shortcut: " + m_shortcut + "]");
    // SHORTCUT and SHORTCUT_DETACH edit the shortcut's UID; NONE and STUDY edit m_study.
    String editStudyUID = (m_shortcutEditMode.isEditShortcut()) ? m_shortcut
      : m_study;
    boolean doUnlock = true;
    if (session.sessionVariables != null) {
      // The lock is released at the end unless the session variable unlock is exactly "false".
      doUnlock = !"false".equals(session.sessionVariables.getProperty("unlock"));
    }
    try {
      // A study marked DontEdit=yes aborts before any locking. If the state cannot be loaded, that
      // is ignored and editing goes on.
      StoreState stto = new StoreState(m_study);
      stto.load();
      if ("yes".equals(stto.getAttribute("DontEdit"))) {
        debug("Study is not editable!");
        return null;
      }
    }
    catch (Throwable ignored) {
    } // Study was not in statestore

    IMLock lock = null;
    if (m_study == null) {
      lock = new IMLock("r_neworder", session);
    }
    else {
      lock = IMLock.createLocalStudyLock(m_study, session);
    }
    // Only existing studies must already hold the lock; on failure the lock details go into resp
    // for the caller.
    if (m_study != null && !lock.checkLock()) {
      resp.setProperty("IMLock", "FAILED");
      lock.getLockInfo(resp);
      debug("The study is not locked!");
      return null;
    }
    // Kontrolle laeuft, stelle Update Statement her
    String serUpdate = props.getProperty("UPDATE_Dcobject", "");
    String objUpdate = props.getProperty("UPDATE_Dcstudy", "");
    String modFile = props.getProperty("MOD", "");
    // Unlike the other keys this has no default, so a null leaves out the -c merge config option
    // later.
    String mergeCfg = props.getProperty("MERGE_CFG");

    m_logger.syslog(Syslog.LOG_DEBUG, "Updates :: " + serUpdate + " | " + objUpdate);
    m_logger.syslog(Syslog.LOG_DEBUG, "Mod :: " + modFile);
    m_logger.syslog(Syslog.LOG_DEBUG, "Mergecfg :: " + mergeCfg);
    boolean ok = true;

    if (!"".equals(serUpdate)) {
      ok = false;
      try {
        // Drops the leading comma added by addChangeProperties.
        String sql = serUpdate.substring(1);
        String tableName = IMEnv.getEnv("OBJECTTBL");
        String query = "update " + tableName + " set " + sql
          + " where STYIUID=?";
        if (m_series != null) {
          query += " and SERIUID=?";
        }
        m_logger.syslog(Syslog.LOG_DEBUG, "Update OBJECT query: " + query);
        PreparedStatement pst = IMEnv.getDB().prepareStatement(query);
        pst.setString(1, editStudyUID);
        if (m_series != null) {
          pst.setString(2, m_series);
        }
        // Any failure here returns null before the study update, the script and the unlock.
        pst.executeUpdate();
        pst.close();
        ok = true;
      }
      catch (Throwable th) {
        m_logger.syslog(Syslog.LOG_DEBUG, Helper.toString(th));
      }
      m_logger.syslog(Syslog.LOG_DEBUG, "edit::OK1 :" + ok);
      if (!ok) {
        return null;
      }
    }

    if (!"".equals(objUpdate)) {
      ok = false;
      try {
        String sql = objUpdate.substring(1);
        String tableName = IMEnv.getEnv("STUDYTBL");
        String query = "update " + tableName + " set " + sql
          + " where STYIUID=?";
        m_logger.syslog(Syslog.LOG_DEBUG, "Update STUDY query: " + query);

        PreparedStatement pst = IMEnv.getDB().prepareStatement(query);
        // Zuerst die eigentliche Study eintragen
        int idx = 1;
        // The same statement is executed again with the shortcut UID for STUDY mode, so both study
        // rows get identical values.
        pst.setString(idx++, editStudyUID);
        pst.executeUpdate();
        if (m_shortcutEditMode == ShortcutMode.STUDY && m_shortcut != null) {
          idx = 1;
          pst.setString(idx++, m_shortcut);
          pst.executeUpdate();
        }
        pst.close();
        ok = true;
      }
      catch (Throwable th) {
        m_logger.syslog(Syslog.LOG_DEBUG, Helper.toString(th));
      }
      m_logger.syslog(Syslog.LOG_DEBUG, "edit::OK2 :" + ok);
      if (!ok) {
        return null;
      }
    }

    // The script runs when there is mod text or a separate edit file; table-only changes skip it.
    if (!"".equals(modFile) || editFile != null) {
      ok = false;
      try {
        String mod_file = null;
        String merge_cfg_file = null;
        // Run Edit processor
        Vector cmdvec = new Vector();
        if (!"".equals(modFile)) {
          // Time plus a counter keeps names unique between concurrent edits; the study path writes
          // the mod file as ISO text.
          mod_file = IMEnv.getEnv("TMP") + "/editmod."
            + System.currentTimeMillis() + "." + Helper.getCounter();
          Helper.writeTextFileISO(mod_file, modFile);
        }
        // Study edits use processedit.sh with the optional merge config, mod file and edit file,
        // the user, the target UID, -n -r and the edit-mode flag.
        if (m_series == null) {
          // Study
          if (mergeCfg != null) {
            merge_cfg_file = IMEnv.getEnv("TMP") + "/editcfg."
              + System.currentTimeMillis() + "." + Helper.getCounter();
            Helper.writeTextFile(merge_cfg_file, mergeCfg);
          }
          cmdvec.add(IMEnv.getEnv("IFACE_HOME") + "/processedit.sh");
          if (merge_cfg_file != null) {
            cmdvec.add("-c");
            cmdvec.add(merge_cfg_file);
          }
          if (mod_file != null) {
            cmdvec.add("-f");
            cmdvec.add(mod_file);
          }
          cmdvec.add("-u");
          cmdvec.add(session.regID);
          cmdvec.add("-s");
          cmdvec.add(editStudyUID);
          cmdvec.add("-n");
          cmdvec.add("-r");
          if (editFile != null) {
            cmdvec.add("-m");
            cmdvec.add(editFile);
          }
          if (m_editMode == EditMode.HARD) {
            cmdvec.add("-H");
          }
          else
            if (m_editMode == EditMode.SOFT) {
              cmdvec.add("-S");
            }
        }
        else {
          // Series
          cmdvec.add(IMEnv.getEnv("IFACE_HOME") + "/seriesedit.sh");
          if (mod_file != null) {
            cmdvec.add("-f");
            cmdvec.add(mod_file);
          }
          cmdvec.add("-u");
          cmdvec.add(session.regID);
          cmdvec.add("-s");
          cmdvec.add(m_study);
          cmdvec.add("-e");
          cmdvec.add(m_series);
          cmdvec.add("-n");
          cmdvec.add("-r");
        }
        m_logger.syslog(Syslog.LOG_DEBUG, cmdvec.toString());
        // exec does not wait for the script, so ok only means that the process started.
        Runtime.getRuntime().exec((String[]) cmdvec.toArray(new String[0]), null);
        ok = true;
      }
      catch (Throwable exe) {
        m_logger.syslog(Syslog.LOG_DEBUG, "EXCEPTION " + exe.toString());
      }
    }
    // Marks the shortcut's config with EditShortcut=true in its data directory.
    if (m_shortcutEditMode == ShortcutMode.SHORTCUT_DETACH) {
      m_logger.syslog(Syslog.LOG_DEBUG, "edit::detach shortcut");
      String dir = RepositoryHandler.getLocation(RepositoryHandler.DATA,
        m_shortcut);
      String extFn = dir + "/.info/shortcut.cfg";
      IMProperties p2 = IMEnv.getConfigProperties(extFn);
      p2.setProperty("EditShortcut", "true");
      p2.recWrite(extFn);
    }
    m_logger.syslog(Syslog.LOG_DEBUG, "edit::start sync task");
    // Synchronization starts even when the script failed to launch; only the unlock and the return
    // value depend on ok.
    StudySynchronizer.startTask(editStudyUID, false);
    if (m_shortcutEditMode == ShortcutMode.STUDY && m_shortcut != null) {
      StudySynchronizer.startTask(m_shortcut, false);
    }
    m_logger.syslog(Syslog.LOG_DEBUG, "edit::OK3 :" + ok);
    if (!ok) {
      return null;
    }
    // On success the same props object is returned, now confirmed as applied.
    if (doUnlock) {
      lock.unlock();
    }
    return props;
  }

  /**
   * @return Properties
   * @param props
   *          Properties
   */
  private Properties createOrder(Properties props, IMFieldManager fl,
    Properties resp, IMSession session) {
    m_logger.syslog(Syslog.LOG_DEBUG, "CreateOrder :: " + m_study);
    // Get MOD file
    // kontrolle laeuft, stelle Update Statement her
    String modFile = props.getProperty("MOD", "");
    m_logger.syslog(Syslog.LOG_DEBUG, "Mod :: " + modFile);
    // A new order needs mod text; without it nothing is created and null is returned.
    if ("".equals(modFile)) {
      return null;
    }
    boolean ok = false;
    try {
      String mod_file = IMEnv.getEnv("TMP") + "/editmod."
        + System.currentTimeMillis() + "." + Helper.getCounter();
      Helper.writeTextFile(mod_file, modFile);
      // processedit.sh in order mode (-o) with the mod file and user, run with only HOME in its
      // environment.
      String cmd[] = new String[6];
      String env[] = new String[1];
      cmd[0] = IMEnv.getEnv("IFACE_HOME") + "/processedit.sh";
      cmd[1] = "-f";
      cmd[2] = mod_file;
      cmd[3] = "-u";
      cmd[4] = session.regID;
      cmd[5] = "-o";
      env[0] = "HOME=" + IMEnv.getEnv("HOME");
      Helper.runCommand(cmd, env);
      Helper.writeTextFile(mod_file, null);
      ok = true;
    }
    catch (Throwable exe) {
      m_logger.syslog(Syslog.LOG_DEBUG, "EXCEPTION " + exe.toString());
    }
    m_logger.syslog(Syslog.LOG_DEBUG, "CreateOrder::OK :" + ok);
    if (!ok) {
      return null;
    }
    return props;
  }

  /**
   * @param props
   *          Properties
   * @param isMerge
   *          boolean
   * @param user
   *          String
   * @param plus
   *          String
   */
  private void log(Properties props, boolean isMerge, String user, String plus) {
    // Writes one space-separated syslog line: INFO, STUDY or SERIES, merge or edit, user, series,
    // study, patient, modality, six dashes, the URL-encoded change text and a final dash. Spaces
    // in IDs become underscores and missing values show as -.
    String where = (m_series == null) ? "STUDY" : "SERIES";
    String what = (isMerge) ? "merge" : "edit";
    String study = m_study.replace(' ', '_');
    String series = (m_series == null) ? "-" : m_series.replace(' ', '_');
    String patient = "-";
    String modality = "-";
    String logData = (plus == null) ? "" : plus;
    try {
      // If props is null the lookups throw, and the catch leaves patient and modality as - and the
      // log text as the extra info alone.
      patient = props.getProperty("LOG_PATIENT", "-");
      modality = props.getProperty("LOG_MODALITY", "-");
      logData += props.getProperty("LOG", "");
    }
    catch (Throwable ignored) {
    } // ignore errors
    if ("".equals(logData)) {
      logData = "-";
    }
    else {
      // Encoding keeps the change text, which contains spaces and quotes, as one field.
      logData = Helper.URLEncode(logData);
    }

    m_logger.syslog(
      Syslog.LOG_INFO,
      "INFO " + where + " " + what + " " + user + " " + series + " " + study
        + " " + patient + " " + modality + " - - - - - - " + logData + " -");
  }

  /**
   * @return String
   * @param session
   *          IMSession
   * @param fieldList
   *          String[]
   */
  private String createPostData(IMSession session, String[] fieldList) {
    // Form body that forwards the raw request to the owning server, which parses the fields
    // itself.
    StringBuffer post = new StringBuffer();
    post.append("study=").append(Helper.URLEncode(m_study));
    if (m_series != null) {
      post.append("&series=").append(Helper.URLEncode(m_series));
    }
    if (m_editMode == EditMode.SOFT) {
      post.append("&cEditMode=Soft");
    }
    else
      if (m_editMode == EditMode.HARD) {
        post.append("&cEditMode=Hard");
      }
    // Speziell fuer den IFace
    if (session.sessionVariables != null) {
      String unlock = session.sessionVariables.getProperty("unlock");
      if (unlock != null) {
        post.append("&unlock=").append(unlock);
      }
      // Speziell fuer den IFace
      if ("true".equals(session.sessionVariables.getProperty("httpIface",
        "false"))) {
        post.append("&httpIface=true");
      }
    }
    String editFields = "";
    try {
      for (int idx = 0; idx < fieldList.length; idx++) {
        // Field names are joined by newlines; a null list throws here and is ignored, leaving out
        // cEditFields.
        editFields += "\n" + fieldList[idx];
      }
    }
    catch (Throwable ignored) {
    }
    if (!"".equals(editFields)) {
      post.append("&cEditFields=").append(
        Helper.URLEncode(editFields.substring(1)));
    }
    String softIface = session.request.getParameter("cSoftEdit");
    if (null != softIface) {
      post.append("&cSoftEdit=").append(Helper.URLEncode(softIface));
    }
    // Alle uebrigen Parameter aus der Request hinzunehmen (ausser cEditFields,
    // die wurden bereits eingebunden!)
    Enumeration enu = session.request.getParameterNames();
    while (enu.hasMoreElements()) {
      String name = (String) enu.nextElement();
      String values[] = session.request.getParameterValues(name);
      if (values == null || "cEditFields".equals(name)) {
        continue; // ignorieren
      }
      for (int idx = 0; idx < values.length; idx++) {
        post.append("&").append(name).append("=").append(
          Helper.URLEncode(values[idx]));
      }
    }
    if (post.length() == 0) {
      return null;
    }
    return post.toString();
  }

  /**
   * @return String
   * @param props
   *          Properties
   * @param extraLogInfo
   *          String
   */
  private String createPostData(Properties props, String extraLogInfo) {
    StringBuffer post = new StringBuffer();
    // Merge-mode body: study and series IDs, shortcut, edit mode, extra log info, and each
    // property as tag_<name>.
    post.append("cMode=merge&study=").append(Helper.URLEncode(m_study));
    if (m_series != null) {
      post.append("&series=").append(Helper.URLEncode(m_series));
    }
    if (m_shortcut != null) {
      post.append("&cShortcut=").append(Helper.URLEncode(m_shortcut));
      post.append("&cShortcutMode=" + m_shortcutEditMode.getValue());
    }
    if (m_editMode == EditMode.SOFT) {
      post.append("&cEditMode=Soft");
    }
    else
      if (m_editMode == EditMode.HARD) {
        post.append("&cEditMode=Hard");
      }
    if (extraLogInfo != null) {
      post.append("&cExtraMsg=").append(Helper.URLEncode(extraLogInfo));
    }
    Enumeration enu = props.propertyNames();
    while (enu.hasMoreElements()) {
      String name = (String) enu.nextElement();
      String value = props.getProperty(name);
      // getProperty returns null for non-String values, and those entries are skipped.
      if (value == null) {
        continue; // ignorieren
      }
      post.append("&tag_").append(name).append("=").append(
        Helper.URLEncode(value));
    }
    return post.toString();
  }

  /**
   * @return MultipartRequest
   * @param props
   *          Properties
   * @param extraLogInfo
   *          String
   * @param editFile
   *          String
   */
  private MultipartRequest createMultipartPostData(Properties props,
    String extraLogInfo, String editFile) {
    // Carries the same parameters as the form body, but can also attach the edit file.
    MultipartRequest mp = new MultipartRequest();

    // third argument: 0 = plain parameter, 1 = file
    mp.addParam("cMode", "merge", 0);
    mp.addParam("study", m_study, 0);
    if (m_series != null) {
      mp.addParam("series", m_series, 0);
    }
    if (m_shortcut != null) {
      mp.addParam("cShortcut", m_shortcut, 0);
      mp.addParam("cShortcutMode", m_shortcutEditMode.getValue(), 0);
    }
    if (m_editMode == EditMode.SOFT) {
      mp.addParam("cEditMode", "Soft", 0);
    }
    else
      if (m_editMode == EditMode.HARD) {
        mp.addParam("cEditMode", "Hard", 0);
      }
    if (extraLogInfo != null) {
      mp.addParam("cExtraMsg", extraLogInfo, 0);
    }
    if (editFile != null) {
      // The edit file goes in as a file part named cMModFile; every other entry is a plain
      // parameter.
      mp.addParam("cMModFile", editFile, 1);
    }
    Enumeration enu = props.propertyNames();
    while (enu.hasMoreElements()) {
      String name = (String) enu.nextElement();
      String value = props.getProperty(name);
      if (value == null) {
        continue; // ignorieren
      }
      mp.addParam("tag_" + name, value, 0);
    }
    return mp;
  }

  /**
   * Nun werden die einzelnen Editschritte hintereinander ausgef&uuml;hrt.
   * 
   * @param objUpdate
   *          IMProperties
   * @param fieldManager
   *          IMFieldManager
   * @param extraLogInfo
   *          String
   * @param session
   *          IMSession
   * @param result
   *          Properties
   * @param editFile
   *          String
   * @param queryParams
   *          Properties
   * @return Properties
   */
  public Properties edit(IMProperties objUpdate, IMFieldManager fieldManager,
    String extraLogInfo, IMSession session, Properties result, String editFile,
    Properties queryParams) {
    // Parsed first even for remote studies, since a remote success returns these parsed values to
    // the caller.
    Properties tagProps = parseTagProperties(objUpdate, fieldManager,
      queryParams, session);
    if (tagProps == null) {
      return null;
    }
    Properties results = null;
    // Ermittele IP von Studie
    String ip = null;
    try {
      // Any failure to locate the study's server aborts with null.
      ip = Dotcom.getProxyIP(session, m_study, false);
    }
    catch (Throwable ex) {
      return null;
    }
    if (ip == null) {
      // Soll lokaler Server sein
      results = edit(tagProps, fieldManager, result, session, editFile);
      // Logged as a merge, with the extra info put before the change text; results may be null
      // here when the edit failed.
      log(results, true, session.regID, extraLogInfo);
      return results;
    }
    // Die Daten gehen an den anderen Server, der Rest wird dort ausgefuehrt
    if (editFile != null) {
      // The remote server gets the raw global variables, not the parsed set, and parses them
      // itself.
      MultipartRequest mp = createMultipartPostData(objUpdate, extraLogInfo,
        editFile);
      if (Proxy.getMultipartURL(session, ip, "/cases/savechanges.jsp", mp,
        result)) {
        results = tagProps;
      }
    }
    else
      if (Proxy.proxyRepURL(session, ip, "/cases/savechanges.jsp",
        createPostData(objUpdate, extraLogInfo), result)) {
        results = tagProps;
      }
    return results;
  }

  /**
   * Methode edit
   * 
   * @return Properties
   */
  public Properties edit(IMProperties objUpdate, IMFieldManager fieldManager,
    String extraLogInfo, IMSession session, Properties result) {
    // Edit with no edit file and no query parameters.
    return edit(objUpdate, fieldManager, extraLogInfo, session, result, null,
      null);
  }

  /**
   * Methode createOrder
   * 
   * @return Properties
   */
  public Properties createOrder(String[] fields, IMFieldManager fm,
    IMSession session, Properties result, Properties reqParam)
    throws IMException {
    // Conversion errors from parseRequest propagate; unlike edit, no server lookup is done, so
    // orders are always created here.
    Properties objUpdate = parseRequest(session, fields, fm, reqParam);
    return createOrder(objUpdate, fm, result, session);
  }

  /**
   * Methode createOrder
   * 
   * @return Properties
   */
  public Properties createOrder(String[] fields, IMFieldManager fm,
    IMSession session, Properties result) throws IMException, SQLException {
    // Order creation with no extra request parameters.
    return createOrder(fields, fm, session, result, null);
  }

  /**
   * Methode edit
   * 
   * @return Properties
   */
  public Properties edit(String[] fields, IMFieldManager fm,
    IMSession session, Properties result, Properties reqParam)
    throws IMException, SQLException {
    // Parsing runs first, so invalid input throws before anything is applied locally or sent to
    // another server.
    Properties objUpdate = parseRequest(session, fields, fm, reqParam);
    int state = 0;
    // Ermittele IP von Studie
    String ip = Dotcom.getProxyIP(session, m_study, false);
    if (ip == null) {
      // Soll lokaler Server sein
      result = edit(objUpdate, fm, result, session, null);
      log(result, false, session.regID, null);
      return result;
    }
    // Die Daten gehen an den anderen Server, der Rest wird dort ausgefuehrt
    if (Proxy.proxyRepURL(session, ip, "/cases/savechanges.jsp", createPostData(
      session, fields), result)) {
      state = 1;
    }
    if (state == 1) {
      return objUpdate;
    }
    return null;
  }

  /**
   * Methode edit
   * 
   * @return Properties
   */
  public Properties edit(String[] fields, IMFieldManager fm,
    IMSession session, Properties result) throws IMException, SQLException {
    // Edit with no extra request parameters to merge into the change set.
    return edit(fields, fm, session, result, null);
  }

}
