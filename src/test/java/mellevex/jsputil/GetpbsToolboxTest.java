/*
 * Checks the "# Name: value" header lines that GetpbsToolbox prints for a study, for a shortcut
 * study, and for the previous and next links taken from a worklist. rows inserts study A with two
 * images and one non-image object whose files get fixed times, plus B, which points at A through
 * SRCSTUDY. print builds a session for getpbs.jsp and returns what printPerStudyPart wrote. drop
 * removes A, B and the rows the prev/next test adds, all of which start with A.
 */
package mellevex.jsputil;

import static org.junit.jupiter.api.Assertions.*;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.imtables.IMSQLFieldManager;
import mellevex.imtables.WorklistResult;
import mellevex.imtables.WorklistTableParams;
import mellevex.tables.TableDescriptor;
import mellevex.util.RepositoryHandler;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockJspWriter;

class GetpbsToolboxTest {
  /**
   * nanoTime keeps A unique between runs, and the remainder keeps the UID short.
   */
  static final String A = "9.8." + System.nanoTime() % 100000000, B = A + ".2";
  /**
   * A fixed time, so the expected URLs can be written out.
   */
  static final long T = 1700000000000L;

  static void sql( String q, Object... args ) throws Exception {
    PreparedStatement ps = IMEnv.getDB().prepareStatement( q );
    // JDBC parameters count from 1, so args[i] fills position i + 1.
    for( int i = 0; i < args.length; i++ )
      ps.setObject( i + 1, args[i] );
    ps.executeUpdate();
  }

  static void file( String name, long time ) throws Exception {
    File f = new File( RepositoryHandler.getLocation( RepositoryHandler.DATA, A ), name );
    f.getParentFile().mkdirs();
    Files.writeString( f.toPath(), name );
    // The time is set after writing, since writing the file updates it.
    f.setLastModified( time );
  }

  /** Study A with two images and a non-image object on disk, marked changed; B a shortcut of A. */
  @BeforeAll
  static void rows() throws Exception {
    // B carries A as its SRCSTUDY, which makes it a shortcut of A.
    sql( "insert into Dcstudy (STYIUID, FOLDER, SRCSTUDY, PID, MODALITY, CHANGED) values (?, 'W', ?, 'P9', 'MR', 'Y'), (?, 'W', ?, 'P9', 'CT', null)", A, A, B, A );
    sql( "insert into Dcobject (STYIUID, SOPIUID, FNAME, IROWS, ICOLUMNS) values (?, '1', 's/1', 8, 8), (?, '2', 's/2', 8, 8), (?, '3', 'sr', 0, 0)", A, A, A );
    sql( "insert into Dcaccess (ID, USERNAME, AGROUP) values (?, ?, 'Radiologist')", A, "Rad " + A );
    // The file times lie around T, and the non-image file sr is the newest.
    file( "s/1", T - 5000 );
    file( "s/2", T );
    file( "sr", T + 5000 );
  }

  @AfterAll
  static void drop() throws Exception {
    sql( "delete from Dcstudy where STYIUID=? or STYIUID like ?", A, A + ".%" );
    sql( "delete from Dcobject where STYIUID=?", A );
    sql( "delete from Dcaccess where ID=?", A );
  }

  static IMSession session( StringWriter w, String flag ) throws Exception {
    MockHttpServletRequest r = new MockHttpServletRequest( "GET", "/cases/getpbs.jsp" );
    r.setRemoteUser( "viewer" );
    // The flag arrives as a request parameter set to "true".
    if( flag != null )
      r.setParameter( flag, "true" );
    return new IMSession( r, new MockJspWriter( w ) );
  }

  static String print( String uid, String flag ) throws Exception {
    StringWriter w = new StringWriter();
    IMSession s = session( w, flag );
    GetpbsToolbox.printPerStudyPart( s, uid, null );
    // Flushes the JSP writer so that w holds everything printed.
    s.out.flush();
    return w.toString();
  }

  @Test
  void headerLinesOfAStudyWithObjectsOnDisk() throws Exception {
    // nImgs=2 counts the objects with rows and columns, and t=T is the newest time among their
    // files, so sr at T + 5000 is expected not to count.
    String url = "http://localhost/cases/herpa.jsp?f=" + A + "&nImgs=2&t=" + T;
    assertEquals( "# Modality: MR\n# Packed: " + url + "\n# StudyURL: " + url
      + "\n# Changed: true\n# PackedNo: 2\n", print( A, null ) );

    // cEditReport is expected to add the patient ID and an edit URL.
    String edit = print( A, "cEditReport" );
    assertTrue( edit.contains( "# PatientID: P9\n" ), edit );
    assertTrue( edit.contains( "# EditReportURL: " + url + "&cEditReport=true\n" ), edit );

    assertTrue( GetpbsToolbox.getRadiologistsPart().contains( "Rad " + A ) );
    assertFalse( GetpbsToolbox.getTranscriptionistsPart().contains( "Rad " + A ) );
  }

  @Test
  void shortcutPrintsItsSourceStudyInBetween() throws Exception {
    // B has no object rows or files, so nImgs and t are both 0.
    String url = "http://localhost/cases/herpa.jsp?f=" + B + "&nImgs=0&t=0";
    // The source study lines come between StudyURL and PackedNo, and the source URL carries
    // cOpener with B.
    assertEquals( "# Modality: CT\n# Packed: " + url + "\n# StudyURL: " + url
      + "\n# SourceStudyURL: http://localhost/cases/herpa.jsp?f=" + A + "&nImgs=2&t=" + T + "&cOpener=" + B
      + "\n# SourceStudyChanged: true\n# SourceStudyPackedNo: 2\n# PackedNo: 0\n", print( B, null ) );
  }

  @Test
  void prevNextSkipRowsWhoseStateStartsWithMinus() throws Exception {
    // n1 and n3 have states starting with - and are expected to be skipped; the empty state of n4
    // is not.
    String[] states = { "A", "-D", "A", "-", "" };
    for( int i = 0; i < states.length; i++ )
      sql( "insert into Dcstudy (STYIUID, FOLDER, SRCSTUDY, STAT) values (?, 'W', ?, ?)", A + ".n" + i, A, states[i] );
    StringWriter w = new StringWriter();
    IMSession s = session( w, null );
    TableDescriptor td = new TableDescriptor( "/cases/index.jsp", false, false, false, false );
    td.setFieldManager( new IMSQLFieldManager( IMEnv.getEnv( "FIELDSTBL" ), IMEnv.getEnv( "TYPESTBL" ), new String[] { "Dcstudy" } ) );
    WorklistTableParams p = new WorklistTableParams( s, "viewer", false );
    Properties f = new Properties();
    f.setProperty( "SYUI", A + ".n0;" + A + ".n1;" + A + ".n2;" + A + ".n3;" + A + ".n4" );
    p.setFilters( f );
    td.setTableParams( p );
    WorklistResult wl = new WorklistResult( td, true );
    // From n2, the next row is n4 and the previous one n0; the unknown UID is expected to print
    // nothing, since the output holds only two lines.
    GetpbsToolbox.printPrevNextPart( s.out, wl, A + ".n2", "c", false );
    GetpbsToolbox.printPrevNextPart( s.out, wl, A + ".none", "c", false );
    s.out.flush();
    String url = "/cases/getpbs.jsp?cGr=" + A;
    assertEquals( "# NextURL: " + url + ".n4&cContext=c&cPrevNext=true&cClone=false\n# PrevURL: " + url
      + ".n0&cContext=c&cPrevNext=true&cClone=false\n", w.toString() );
  }
}
