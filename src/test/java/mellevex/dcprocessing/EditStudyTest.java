/*
 * Tests EditStudy on one study whose rows are inserted before and removed after each test. Edits
 * are checked in the database, in the run records that the edit scripts leave under $VAR/iface, in
 * the log lines collected by a Syslog subclass, and in the lock and store-state files. Other cases
 * cover an edit refused for a lock, a DontEdit state or an invalid date, the creation of an order,
 * and an edit handed to another server.
 */
package mellevex.dcprocessing;

import static org.junit.jupiter.api.Assertions.*;

import mellevex.dcprocessing.EditStudy.EditMode;
import mellevex.dcprocessing.EditStudy.ShortcutMode;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.imtables.IMFieldManager;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.RepositoryHandler;
import mellevex.util.Syslog;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import otherserver.OtherServer;

class EditStudyTest {
  static final String VAR = IMEnv.getEnv( "VAR" );
  /**
   * JUnit creates a new instance for each test, so each test gets a UID of its own from nanoTime.
   */
  String m_uid = "1.2.9." + System.nanoTime();
  Vector<String> m_log = new Vector<String>();
  /**
   * Keeps only the message text in m_log instead of printing it, so tests can assert exact log
   * lines.
   */
  Syslog m_logger = new Syslog( "test", 0, "" ) {
    public void syslog( int severity, String msg ) {
      m_log.add( msg );
    }
  };
  /**
   * The same folder that StoreState uses for a UID, so files written under m_data/.info/storestate
   * are the store state that the edit reads.
   */
  String m_data = RepositoryHandler.getLocation( RepositoryHandler.DATA, m_uid );
  MockHttpServletRequest m_req = new MockHttpServletRequest();
  IMFieldManager m_fm;

  @BeforeEach
  void rows() throws Exception {
    // The study starts with name and description 'Old', and its two CT series S1 and S2 let a
    // series edit be checked against the untouched series.
    sql( "insert into Dcstudy (STYIUID, PNAME, STYDESCR) values (?, 'Old', 'Old')" );
    sql( "insert into Dcobject (STYIUID, SERIUID, OMODALITY) values (?, 'S1', 'CT'), (?, 'S2', 'CT')" );
    m_fm = new IMFieldManager( new String[] { "Dcstudy", "Dcobject" } );
    m_req.setRemoteUser( "editor" );
  }

  @AfterEach
  void clean() throws Exception {
    sql( "delete from Dcstudy where STYIUID=?" );
    sql( "delete from Dcobject where STYIUID=?" );
    sql( "delete from Dctargets where ID=?" );
    Helper.removeDirectoryRecursively( m_data );
    new File( VAR + "/locks/" + m_uid ).delete();
  }

  /**
   * Binds m_uid to every placeholder, so each ? in these statements stands for the test study's
   * UID.
   */
  void sql( String sql ) throws Exception {
    PreparedStatement ps = IMEnv.getDB().prepareStatement( sql );
    for( int i = 1; i <= ps.getParameterMetaData().getParameterCount(); i++ )
      ps.setString( i, m_uid );
    ps.executeUpdate();
  }

  /**
   * Reads the first column of the first row and expects a row to exist.
   */
  String value( String sql ) throws Exception {
    PreparedStatement ps = IMEnv.getDB().prepareStatement( sql );
    ps.setString( 1, m_uid );
    ResultSet rs = ps.executeQuery();
    rs.next();
    return rs.getString( 1 );
  }

  /** The stand-in's record of the run that names the marker. */
  static String record( String script, String marker ) throws Exception {
    // Creates the folder so that list does not return null before any run, then polls for up to
    // 100 rounds of 100 ms for a file that is not hidden and contains the marker.
    new File( VAR + "/iface/" + script ).mkdirs();
    for( int i = 0; i < 100; i++, Thread.sleep( 100 ) )
      for( String f : new File( VAR + "/iface/" + script ).list( ( d, n ) -> !n.startsWith( "." ) ) ) {
        String s = Helper.readTextFile( VAR + "/iface/" + script + "/" + f );
        if( s.contains( marker ) )
          return s;
      }
    // fail always throws; its generic return type only lets the method compile.
    return fail( "no " + script + " run for " + marker );
  }

  IMSession session() throws Exception {
    // No JSP writer is given, since these edits return their results in Properties.
    return new IMSession( m_req, null );
  }

  @Test
  void editStudyAndSeries() throws Exception {
    IMProperties tags = new IMProperties();
    tags.setProperty( "s(0010,0010)", "Doe^Jane" );
    // The letter before each tag becomes the field's mode, as the "PANM S" and "STDS H" lines
    // checked below show.
    tags.setProperty( "h(0008,1030)", "Knee" );
    EditStudy study = new EditStudy( m_uid, null, ShortcutMode.NONE, m_logger, EditMode.HARD );
    assertNotNull( study.edit( tags, m_fm, null, session(), new Properties() ) );
    assertEquals( "Doe^Jane", value( "select PNAME from Dcstudy where STYIUID=?" ) );
    assertEquals( "Knee", value( "select STYDESCR from Dcstudy where STYIUID=?" ) );
    String run = record( "processedit.sh", "-s " + m_uid );
    // -u editor comes from the request's remote user, and -H matches the HARD edit mode.
    assertTrue( run.matches( "(?s)ARGS: -c \\S+ -f \\S+ -u editor -s " + m_uid + " -n -r -H\n.*" ) );
    assertTrue( run.contains( "PANM S\nSTDS H\n" ) && run.contains( "-t \"(0010,0010)\" -v \"Doe^Jane\"\n" ) );
    // The change list in the log line is URL-encoded.
    assertTrue( m_log.contains( "INFO STUDY merge editor - " + m_uid + " Doe^Jane - - - - - - - "
      + Helper.URLEncode( "Patient Name:=\"Jane Doe\" Study Description:=\"Knee\" " ) + " -" ) );
    // The lock is released once the edit has finished.
    assertFalse( new File( VAR + "/locks/" + m_uid ).exists() );

    m_req.setParameter( "MODA", "MR" );
    // A DEFAULT series edit changes only series S1, as the next two checks show.
    assertNotNull( new EditStudy( m_uid, "S1", m_logger, EditMode.DEFAULT ).edit( new String[] { "MODA" }, m_fm,
      session(), new Properties() ) );
    assertEquals( "MR", value( "select OMODALITY from Dcobject where SERIUID='S1' and STYIUID=?" ) );
    assertEquals( "CT", value( "select OMODALITY from Dcobject where SERIUID='S2' and STYIUID=?" ) );
    run = record( "seriesedit.sh", "-s " + m_uid );
    assertTrue( run.startsWith( "ARGS: -f " ) && run.contains( " -u editor -s " + m_uid + " -e S1 -n -r\n" )
      && run.endsWith( "-t \"(0008,0060)\" -v \"MR\"\n" ) );
  }

  @Test
  void lockedReadOnlyOrInvalid() throws Exception {
    m_req.setParameter( "PANM", "New" );
    String[] fields = { "PANM" };
    Properties result = new Properties();
    // A lock file holds the owner and a time in milliseconds; a current time keeps this lock in
    // force, so the edit fails and reports the owner.
    Helper.writeTextFile( VAR + "/locks/" + m_uid, "other\n" + System.currentTimeMillis() );
    assertNull( new EditStudy( m_uid, m_logger ).edit( fields, m_fm, session(), result ) );
    assertEquals( "FAILED", result.getProperty( "IMLock" ) );
    assertEquals( "other", result.getProperty( "IMLockOwner" ) );
    new File( VAR + "/locks/" + m_uid ).delete();

    // DontEdit=yes in the store state makes the edit return null without changing the row.
    Helper.writeTextFile( m_data + "/.info/storestate", "DontEdit=yes\n" );
    assertNull( new EditStudy( m_uid, m_logger ).edit( fields, m_fm, session(), new Properties() ) );
    assertEquals( "Old", value( "select PNAME from Dcstudy where STYIUID=?" ) );

    m_req.setParameter( "PBDT_yr", "2020" );
    m_req.setParameter( "PBDT_mo", "13" );
    m_req.setParameter( "PBDT_dy", "01" );
    // Month 13 is rejected with a message that names the field label and the bad value.
    IMException e = assertThrows( IMException.class, () -> new EditStudy( m_uid, m_logger ).edit(
      new String[] { "PANM", "PBDT" }, m_fm, session(), new Properties() ) );
    assertEquals( "Birth Date:\nInvalid month: 13\n\n", e.getMessage() );
  }

  @Test
  void createOrder() throws Exception {
    m_req.setParameter( "PANM", "Order^" + m_uid );
    // A null UID with createOrder starts an order run (-o) that carries only the given field.
    assertNotNull( new EditStudy( null, m_logger ).createOrder( new String[] { "PANM" }, m_fm, session(),
      new Properties() ) );
    String run = record( "processedit.sh", "Order^" + m_uid );
    assertTrue( run.matches( "ARGS: -f \\S+ -u editor -o\n-f \\S+:\n-t \"\\(0010,0010\\)\" -v \"Order\\^" + m_uid
      + "\"\n" ) );
  }

  @Test
  void remoteStudy() throws Exception {
    OtherServer server = OtherServer.get();
    // A target whose ID is the study UID and whose host is localhost, named below as OwnerDevice,
    // so the edit is handed to the server that OtherServer.get() provides.
    sql( "insert into Dctargets (ID, HOST) values (?, 'localhost')" );
    Helper.writeTextFile( m_data + "/.info/storestate", "OwnerDevice=" + m_uid + "\n" );
    m_req.setParameter( "PANM", "Remote" );
    Properties result = new Properties();
    assertNotNull( new EditStudy( m_uid, null, m_logger, EditMode.SOFT ).edit( new String[] { "PANM" }, m_fm,
      session(), result ) );
    assertEquals( "OK", result.getProperty( "RESULT" ) );
    // The other server receives the study UID, the edit mode, the field list and the new value as
    // posted parameters.
    assertTrue( server.received( "/cases/savechanges.jsp" ).toString().contains(
      "study=" + m_uid + ", cEditMode=Soft, cEditFields=PANM, PANM=Remote}" ) );
  }
}
