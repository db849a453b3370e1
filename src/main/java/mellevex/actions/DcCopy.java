/*
 * Places each listed study into a target folder, either as a shortcut or as a real copy.
 * createParamInput renders the shortcut checkbox, the folder selector and a mapping form.
 * processParamInput turns the submitted fields into TARGETFOLDER and SHORTCUT in m_prop and writes
 * the coercion text. runActions reads those properties back for every study, so the form must be
 * processed before a run sees the chosen settings.
 */
package mellevex.actions;

import mellevex.imsession.IMSession;
import mellevex.jsputil.DicomToolbox;
import mellevex.jsputil.FolderToolbox;
import mellevex.jsputil.IMAdminToolbox;
import mellevex.util.Helper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/** Copy list action. */
public class DcCopy extends DcAction {

  @Override
  public String createParamInput(IMSession session) {
    StringBuffer work = new StringBuffer();
    String targetFolder = m_prop.getProperty( "TARGETFOLDER" );
    String defaultShortcut = m_prop.getProperty( "SHORTCUT" );

    work.append( "</TR><TR bgcolor=\"#E0E0E0\"><TD align=right>Shortcut:</TD>"
        + "<TD><INPUT type=\"checkbox\" name=\"cShortcut\" value=\"true\" " );

    try {
      // Only users with the CA right may choose a real copy instead of a shortcut.
      if( !IMAdminToolbox.hasRightForUser( m_user, "CA" ) ) {
        // Browsers do not submit a disabled checkbox, so processParamInput cannot count on
        // cShortcut arriving in these cases.
        work.append( " disabled checked " );
      }
      else if( targetFolder == null || "Worklist".equals( targetFolder ) || "".equals( targetFolder ) )  {
        // Copy performed to Worklist: not configurable, always shortcut
        work.append( " disabled checked " );
      }
      else if( "true".equals( defaultShortcut ) )  {
        work.append( " checked " );
      }
    }
    catch( java.sql.SQLException ex ) {
      Helper.DEBUG( "Copy Action", "User rights couldn't be detected: " + Helper.toString( ex ) );
      // When rights cannot be read, the box is locked to shortcut, the same as for a user without
      // the right.
      work.append( " disabled checked " );
    }

    work.append( ">\n</TD></TR><TR bgcolor=\"#E0E0E0\">" );

    work.append( "<TD align=right>Target:</TD><TD>" ).append( "<SELECT name=\"cTargetFolder\"" );
    try {
      if( IMAdminToolbox.hasRightForUser( m_user, "CA" ) ) {
        // The script addresses the form as operForm, the name also passed to the mapping form
        // below. Choosing Worklist disables and checks the shortcut box; any other folder enables
        // it.
        work.append( " onChange=\"if( options[selectedIndex].value != 'Worklist' ) {" +
            "document.forms.operForm.cShortcut.disabled=false;} " +
            "else {document.forms.operForm.cShortcut.disabled=true;" +
            "document.forms.operForm.cShortcut.checked=true;}\"" );
      }
    }
    catch( java.sql.SQLException ex ) {
      Helper.DEBUG( "Copy Action", "User rights couldn't be detected: " + Helper.toString( ex ) );
    }

    work.append( ">" );

    // Worklist is always the first option and is preselected when no target is stored, matching
    // the null-target fallback in processParamInput and runActions.
    work.append( "<OPTION VALUE=\"Worklist\"" );
    if( targetFolder == null || "Worklist".equals( targetFolder ) || "".equals( targetFolder ) )
      work.append( " selected " );
    work.append( ">Worklist" );

    List fl = FolderToolbox.getFolders( m_user );
    for( int i = 0; i < fl.size(); i++ ) {
      String s = (String) fl.get( i );
      if( s != null ) {
        String v = Helper.htmlEncode( s );
        work.append( "<OPTION VALUE=\"" + v + "\"" );
        // The unencoded name is compared with the stored target, while the encoded one is shown;
        // null entries from getFolders are skipped.
        if( s.equals( targetFolder ) )
          work.append( " selected " );
        work.append( ">" + v );
      }
    }
    work.append( "</TD></TR>" );

    work.append( DicomToolbox.getMappingForm( session, getName(), "operForm", false, true, getCoercionFileName() ) );

    return work.toString();
  }

  @Override
  public void processParamInput(Map<String, String[]> p) {
    String[] param = p.get( "cTargetFolder" );
    // Only a single non-empty value is kept; a missing, empty or multi-valued cTargetFolder
    // removes TARGETFOLDER, which later means Worklist.
    if( param != null && param.length == 1 && param[0] != null && !"".equals( param[0] ) )
      m_prop.setProperty( "TARGETFOLDER", param[0] );
    else
      m_prop.remove( "TARGETFOLDER" );

    String targetFolder = m_prop.getProperty( "TARGETFOLDER" );
    // A Worklist target always stores SHORTCUT=true. Otherwise an unchecked box sends no
    // parameter: a user with the CA right gets SHORTCUT=false and a real copy, one without it
    // (whose box is disabled and checked) SHORTCUT=true; unknown rights remove SHORTCUT.
    if( targetFolder == null || "Worklist".equals( targetFolder ) || "".equals( targetFolder ) ) {
      m_prop.setProperty( "SHORTCUT", "true" );
    }
    else {
      param = p.get( "cShortcut" );
      if( param != null && param.length == 1 && param[0] != null ) {
        m_prop.setProperty( "SHORTCUT", param[0] );
      }
      else {
        try {
          m_prop.setProperty( "SHORTCUT", "" + !IMAdminToolbox.hasRightForUser( m_user, "CA" ) );
        }
        catch( java.sql.SQLException ex ) {
          m_prop.remove( "SHORTCUT" );
        }
      }
    }
    String[] content = p.get( "content" );
    if( content == null )
      Helper.DEBUG( "processParamInput", "content == null" );
    else {
      Helper.DEBUG( "processParamInput", "content.length = " + content.length );
      if( content.length >= 1 )
        Helper.DEBUG( "processParamInput", "content[ 0 ] = " + content[0] );
    }
    // Non-null entries are joined one per line, e.g. ["a","b"] becomes "a\nb\n". Without content,
    // the existing coercion file is left untouched.
    if( content != null && content.length >= 1 ) {
      StringBuffer work = new StringBuffer();
      for( int i = 0; i < content.length; i++ ) {
        if( content[i] != null )
          work.append( content[i] + "\n" );
      }
      Helper.writeTextFile( getCoercionFileName(), work.toString() );
    }
  }

  @Override
  public String getExtension() {
    return "copy";
  }

  @Override
  public String getName() {
    return "Copy";
  }

  @Override
  public void runActions(IMSession session, String sopIdList) throws IOException, SQLException {
    Helper.DEBUG( "Copy Action", "Running with file: " + getCoercionFileName() );
    boolean shortcut = "true".equals( m_prop.getProperty( "SHORTCUT" ) );
    // A real copy needs the CA right again at run time; without it nothing at all is added, not
    // even shortcuts. A failed rights lookup throws SQLException to the caller.
    if( !shortcut && !IMAdminToolbox.hasRightForUser( m_user, "CA" ) ) {
      Helper.DEBUG( "Copy Action", "User " + m_user + " has no Copy or Admin right, no copying performed!" );
      return;
    }
    // Ids are newline-separated and StringTokenizer skips empty tokens, so "id1\n\nid2" yields two
    // addToFolder calls.
    StringTokenizer st = new StringTokenizer( sopIdList, "\n" );
    while( st.hasMoreTokens() ) {
      String tmpId = st.nextToken();
      String targetFolder = m_prop.getProperty( "TARGETFOLDER" );
      if( "".equals( targetFolder ) || "Worklist".equals( targetFolder ) )
        targetFolder = null;
      // A Worklist or unset target forces shortcut on, so a stored SHORTCUT=false never makes a
      // real copy there.
      if( targetFolder == null )
        shortcut = true;
      FolderToolbox.addToFolder( session, targetFolder, tmpId, !shortcut, getCoercionFileName() );
    }
  }

  @Override
  public String getFID() {
    return "ACPY";
  }

  /**
   * The mapping form, the file written by processParamInput and the copies made in runActions all
   * share this one name, derived from the study file name.
   */
  private String getCoercionFileName() {
    return getStudyFileName() + ".coercion";
  }
}
