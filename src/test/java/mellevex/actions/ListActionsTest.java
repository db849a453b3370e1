/*
 * Tests the list actions DcCopy, DcDelete and DcForward on two studies that setUp creates in the
 * database and in the study repository. User U's group has more rights than user N's, so each test
 * compares what the two are allowed to do. action builds an action from posted parameters, and
 * runActions then receives the newline-separated UID list. The results are checked through row
 * counts, repository and device folders, reference files and the HTML forms that createParamInput
 * returns.
 */
package mellevex.actions;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import org.junit.jupiter.api.*;
import org.springframework.mock.web.*;

import java.io.*;
import java.nio.file.*;
import java.sql.*;
import java.util.*;

import static org.junit.jupiter.api.Assertions.*;

/** The list actions Copy, Purge and Forward on two studies in the database and the repository. */
class ListActionsTest {
  /**
   * R is a UID prefix unique to this run, and U a user and group prefix; N starts with U, so the
   * "like U%" deletes in tearDown also remove N's rows.
   */
  static final String R = "1.2.999." + System.currentTimeMillis() + ".", U = "t" + System.nanoTime() % 1000000, N = U + "n";
  static final String[] S = { R + 1, R + 2 };
  /**
   * BOTH is the newline-separated list of both studies, as runActions expects it.
   */
  static final String VAR = IMEnv.getEnv( "VAR" ), BOTH = S[0] + "\n" + S[1] + "\n";
  StringWriter m_out = new StringWriter();

  /**
   * Binds every argument as a string; statements not starting with "select" return their update
   * count, and selects return the first column of the first row as an int.
   */
  static int sql( String q, String... a ) throws Exception {
    PreparedStatement ps = IMEnv.getDB().prepareStatement( q );
    for( int i = 0; i < a.length; i++ )
      ps.setString( i + 1, a[i] );
    if( !q.startsWith( "select" ) )
      return ps.executeUpdate();
    ResultSet rs = ps.executeQuery();
    rs.next();
    return rs.getInt( 1 );
  }

  /**
   * Sorted file names in a device's folder, joined by spaces, so the forward assertions do not
   * depend on listing order.
   */
  static String ls( String dir ) {
    String[] names = new File( VAR + "/devices/" + dir ).list();
    Arrays.sort( names );
    return String.join( " ", names );
  }

  static Path data( String uid ) {
    return Paths.get( VAR, "repository/data", uid );
  }

  @BeforeEach
  void setUp() throws Exception {
    // Each user belongs to a group of its own name: U's group has rights ACDF and N's has R.
    sql( "insert into Dcgroups (ID,RIGHTS) values (?,'ACDF'),(?,'R')", U, N );
    sql( "insert into Dcaccess (ID,AGROUP) values (?,?),(?,?)", U, U, N, N );
    // Three targets of types D, S and W; only the D target is given the StrP service.
    sql( "insert into Dctargets (ID,HOST,TYPE) values (?,'h1','D'),(?,'h2','S'),(?,'h3','W')", U + "D", U + "S", U + "W" );
    sql( "insert into Dcdevserv (DEVICE,SERVICE) values (?,'StrP')", U + "D" );
    for( String s : S ) {
      // Each original is its own source study, sits in no folder and has patient name DOE.
      sql( "insert into Dcstudy (STYIUID,FOLDER,SRCSTUDY,PNAME) values (?,'',?,'DOE')", s, s );
      // Each study gets an image object stored in file "i" and a report object of the configured
      // report class stored in file "r", which Dcreport links to its study.
      sql( "insert into Dcobject (STYIUID,SOPIUID,SOPCLUID,FNAME) values (?,?,'1.2',?),(?,?,?,'r')",
        s, s + ".1", "i", s, s + ".2", IMEnv.getEnv( "PBREPORT_SOPCLASS" ) );
      sql( "insert into Dcreport (STYIUID,PBRIUID) values (?,?)", s, s + ".2" );
      // The repository files hold the study UID as their content.
      Files.createDirectories( data( s ) );
      for( String n : new String[] { "i", "r" } )
        Files.writeString( data( s ).resolve( n ), s );
    }
  }

  @AfterEach
  void tearDown() throws Exception {
    // Copies get new UIDs, so they are found through their folder (starting with U) or their
    // source study (starting with R).
    sql( "delete from Dcstudy where STYIUID like ? or FOLDER like ? or SRCSTUDY like ?", R + "%", U + "%", R + "%" );
    // Copied objects keep SOPIUIDs starting with R, as the count of 8 in copy shows, so the prefix
    // delete catches them too.
    for( String t : new String[] { "Dcobject where SOPIUID", "Dcreport where PBRIUID" } )
      sql( "delete from " + t + " like ?", R + "%" );
    for( String t : new String[] { "Dctargets where ID", "Dcdevserv where DEVICE", "Dcaccess where ID", "Dcgroups where ID" } )
      sql( "delete from " + t + " like ?", U + "%" );
  }

  IMSession session( String user ) throws Exception {
    MockHttpServletRequest req = new MockHttpServletRequest();
    // The remote user is the name the actions use for rights and settings.
    req.setRemoteUser( user );
    return new IMSession( req, new MockJspWriter( m_out ) );
  }

  /** The action of user for a list, with the parameters as posted (values joined by "|"). */
  static <T extends DcAction> T action( T a, String user, String... params ) {
    // A list name from nanoTime keeps saved settings apart between actions, unless a test reuses
    // the name on purpose.
    a.init( user, "l" + System.nanoTime() );
    Map<String, String[]> p = new HashMap<String, String[]>();
    // Parameters come in name/value pairs, and "|" splits one value into several: "UD|US" gives
    // two targets, while the trailing "|" in "0010,0010=ANON|" yields one value, since split drops
    // trailing empty strings.
    for( int i = 0; i < params.length; i += 2 )
      p.put( params[i], params[i + 1].split( "\\|" ) );
    a.processParamInput( p );
    return a;
  }

  @Test
  void copy() throws Exception {
    DcCopy c = action( new DcCopy(), U, "cTargetFolder", "F", "content", "0010,0010=ANON|" );
    c.runActions( session( U ), BOTH );
    // Real copies go to U's folder "U/F" with the edited name, and each copy is its own source
    // study.
    assertEquals( 2, sql( "select count(*) from Dcstudy where FOLDER=? and PNAME='ANON' and SRCSTUDY=STYIUID", U + "/F" ) );
    // 4 original objects plus 4 copied ones.
    assertEquals( 8, sql( "select count(*) from Dcobject where SOPIUID like ?", R + "%" ) );
    // Reopening the same list name checks that the saved folder and content come back selected in
    // the form.
    c.saveSettings();
    String list = c.m_list;
    ( c = new DcCopy() ).init( U, list );
    String form = c.createParamInput( session( U ) );
    assertTrue( form.contains( "<OPTION VALUE=\"F\" selected" ) && form.contains( "value=\"0010,0010=ANON\"" ) && form.contains( "onChange" ) );
    assertFalse( form.contains( "disabled checked" ) );

    // With a shortcut, the new rows keep the name DOE and point to the originals as their source.
    action( new DcCopy(), U, "cTargetFolder", "F", "cShortcut", "true" ).runActions( session( U ), BOTH );
    assertEquals( 2, sql( "select count(*) from Dcstudy where FOLDER=? and PNAME='DOE' and SRCSTUDY in (?,?)", U + "/F", S[0], S[1] ) );
    // N has only right R, and the new action already has SHORTCUT set to true.
    c = action( new DcCopy(), N, "cTargetFolder", "Worklist" );
    assertEquals( "true", c.m_prop.getProperty( "SHORTCUT" ) );
    c.runActions( session( N ), BOTH );
    assertEquals( 2, sql( "select count(*) from Dcstudy where FOLDER='' and SRCSTUDY in (?,?) and STYIUID<>SRCSTUDY", S[0], S[1] ) );
    // Shortcuts add study rows but no objects, so the count stays at 8.
    assertEquals( 8, sql( "select count(*) from Dcobject where SOPIUID like ?", R + "%" ) );
    // no real copy without C or A, and a form that allows none: its disabled, checked box makes shortcuts
    c = action( new DcCopy(), N, "cTargetFolder", "F" );
    // Without SHORTCUT, N's copy creates nothing in any folder of N.
    c.m_prop.remove( "SHORTCUT" );
    c.runActions( session( N ), BOTH );
    assertEquals( 0, sql( "select count(*) from Dcstudy where FOLDER like ?", N + "/%" ) );
    action( new DcCopy(), N, "cTargetFolder", "F" ).runActions( session( N ), BOTH );
    assertEquals( 2, sql( "select count(*) from Dcstudy where FOLDER=? and STYIUID<>SRCSTUDY", N + "/F" ) );
    assertEquals( 8, sql( "select count(*) from Dcobject where SOPIUID like ?", R + "%" ) );
    form = action( new DcCopy(), N, "cTargetFolder", "F" ).createParamInput( session( N ) );
    // N's form shows the shortcut box disabled and checked, with no onChange handler.
    assertTrue( form.contains( "disabled checked" ) && !form.contains( "onChange" ) );
  }

  @Test
  void purge() throws Exception {
    // Only U's form offers the mark-only option.
    assertTrue( action( new DcDelete(), U ).createParamInput( session( U ) ).contains( "cMarkOnly" ) );
    assertFalse( action( new DcDelete(), N ).createParamInput( session( N ) ).contains( "cMarkOnly" ) );
    Path ref = Paths.get( VAR, "references/OBJECTFILE", S[0], "i" );
    Files.createDirectories( ref.getParent() );
    // References of two stores to object file "i" of the first study, one per line, as kept under
    // $VAR/references.
    Files.writeString( ref, "commit_dev_ARCHIVE\nother\n" );
    action( new DcDelete(), U, "cMarkOnly", "true" ).runActions( session( U ), BOTH );
    // Mark-only removes just the commit_dev_ARCHIVE reference and leaves both study rows in place.
    assertEquals( "other\n", Files.readString( ref ) );
    assertEquals( 2, sql( "select count(*) from Dcstudy where STYIUID like ?", R + "%" ) );

    // unchecked boxes clear the flags that were set
    DcDelete d = action( new DcDelete(), U, "cMarkOnly", "true", "cKeepReport", "true" );
    // A post without checkboxes clears the flags that the first post set.
    d.processParamInput( new HashMap<String, String[]>() );
    assertEquals( "{}", d.m_prop.toString() );

    // Keeping reports removes the study and object rows and the repository folders, but leaves
    // both Dcreport rows.
    action( new DcDelete(), U, "cKeepReport", "true" ).runActions( session( U ), BOTH );
    assertEquals( 0, sql( "select count(*) from Dcstudy where STYIUID like ?", R + "%" ) );
    assertEquals( 0, sql( "select count(*) from Dcobject where SOPIUID like ?", R + "%" ) );
    assertEquals( 2, sql( "select count(*) from Dcreport where STYIUID like ?", R + "%" ) );
    assertFalse( Files.exists( data( S[0] ) ) || Files.exists( data( S[1] ) ) );
  }

  @Test
  void forward() throws Exception {
    DcForward f = action( new DcForward(), U, "cTarget", U + "D|" + U + "S" );
    // Several targets are stored as one space-separated TARGET value.
    assertEquals( U + "D " + U + "S", f.m_prop.getProperty( "TARGET" ) );
    // NOUPDATES is set by default and cleared once cUpdate is posted.
    assertEquals( "yes", f.m_prop.getProperty( "NOUPDATES" ) );
    f.processParamInput( Map.of( "cUpdate", new String[] { "yes" } ) );
    assertNull( f.m_prop.getProperty( "NOUPDATES" ) );
    f.processParamInput( Map.of( "cPrefetchLite", new String[] { "yes" } ) );
    String form = f.createParamInput( session( U ) );
    assertTrue( form.contains( "SELECTED>" + U + "S" ) && form.contains( ">" + U + "W" ) && form.contains( "cReportOnly" )
      && form.contains( "name=\"cUpdate\">" ) && form.contains( "name=\"cPrefetchLite\" checked>" ) );
    // Both files of both studies arrive under the device folders of the D and S targets.
    f.runActions( session( U ), BOTH );
    for( String t : new String[] { "D", "S" } )
      for( String s : S )
        assertEquals( "i r", ls( U + t + "/" + s ) );

    // The type W target and the unknown X make the action print "Host is unknown!", and nothing is
    // written for W.
    action( new DcForward(), U, "cTarget", U + "W|" + U + "X", "cReportOnly", "yes" ).runActions( session( U ), S[0] );
    assertTrue( m_out.toString().startsWith( "Host is unknown!" ) );
    assertFalse( new File( VAR + "/devices/" + U + "W" ).exists() );
    // Once W has type D, forwarding to it works, and report-only sends only the report file "r".
    sql( "update Dctargets set TYPE='D' where ID=?", U + "W" );
    action( new DcForward(), U, "cTarget", U + "W", "cReportOnly", "yes" ).runActions( session( U ), S[0] );
    assertEquals( "r", ls( U + "W/" + S[0] ) );
  }
}
