/*
 * Checks MergeStudies: the access check, the per-study problems, the merge itself, and the outcome
 * when a study cannot be locked. Studies come from Fixture and carry its unique prefix P. Each
 * test creates its rows through study, and end deletes them after every test. lock reads and
 * rewrites a study's lock file under VAR/locks. req is the request the session is built on, and
 * the merge options are set on it before doMerge.
 */
package mellevex.jsputil;

import static mellevex.imtables.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.io.File;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class MergeStudiesTest {
  MockHttpServletRequest req = new MockHttpServletRequest();
  /**
   * Both are filled by checkMerge; orders is expected to receive the studies that have orders.
   */
  Vector<String> orders = new Vector<String>(), proposed = new Vector<String>();

  MergeStudies merge( String user, String... uids ) throws Exception {
    Vector<String> v = new Vector<String>();
    // Tests pass short names, and the prefix P is added here.
    for( String u : uids )
      v.add( P + u );
    return new MergeStudies( v, session( user, req ) );
  }

  String lock( String uid, String text ) {
    // Returns what the lock file held before it is overwritten.
    String old = Helper.readTextFile( VAR + "/locks/" + P + uid );
    Helper.writeTextFile( VAR + "/locks/" + P + uid, text );
    return old;
  }

  @AfterEach
  void end() throws Exception {
    clean();
  }

  @Test
  void mergeTwoStudies() throws Exception {
    study( "a", "a", 0, null );
    study( "b", "b", 0, null );
    MergeStudies m = merge( "merger", "a", "b" );
    assertTrue( m.checkAccessList() && m.checkMerge( orders, proposed ) );
    req.setParameter( "cPrimary", P + "b" );
    req.setParameter( "cKeepReports", "true" );
    assertTrue( m.doMerge() );
    // After doMerge, both studies carry a lock starting with #SYSTEM#.
    assertTrue( lock( "a", null ).startsWith( "#SYSTEM#\n" ) && lock( "b", null ).startsWith( "#SYSTEM#\n" ) );
    String rec = "";
    new File( VAR + "/merge" ).mkdirs();
    // The record may appear after doMerge returns, so the loop polls up to 50 rounds 100 ms apart
    // (five seconds), rereading every file in VAR/merge until one names both studies.
    for( int i = 0; i < 50 && !rec.contains( P + "a " + P + "b" ); i++, Thread.sleep( 100 ) )
      for( File f : new File( VAR + "/merge" ).listFiles() )
        rec += Helper.readTextFile( f.getPath() );
    assertTrue( rec.matches( "(?s).*args: \\S+/merge\\.\\d+\\.\\d+\nLOG_USER=merger\n[^!]*Studies=" + P + "a " + P + "b\n.*" ), rec );
    // PrimaryStudy and KeepReports come from the cPrimary and cKeepReports parameters.
    assertTrue( rec.contains( "PrimaryStudy=" + P + "b\n" ) && rec.contains( "KeepReports=true" ), rec );
    m.printTable( P + "a " + P + "b", true, P + "b" );
    String html = out.toString();
    assertTrue( html.indexOf( "Primary Study" ) < html.indexOf( "Patient Name" ), html );
    assertTrue( html.contains( "value=\"" + P + "b\" checked>" ) && html.contains( "value=\"" + P + "a\">" ), html );
  }

  @Test
  void accessList() throws Exception {
    study( "c", "c", 0, null );
    study( "d", "d", 0, null );
    // SYUI in the .access file limits the user "limited" to study c.
    Helper.writeTextFile( VAR + "/lists/limited/.access", "SYUI=" + P + "c" );
    assertTrue( merge( "limited", "c" ).checkAccessList() );
    MergeStudies m = merge( "limited", "c", "d" );
    Helper.writeTextFile( VAR + "/lists/limited/.access", null );
    assertFalse( m.checkAccessList() );
    assertEquals( "You have no right to merge some studies", m.getErrorMessage() );
  }

  @Test
  void mergeChecks() throws Exception {
    study( "l", "l", 0, null );
    // The lock is 300000 ms old, so the message says 5 minutes and shows Doe^John as John Doe.
    lock( "l", "Doe^John\n" + ( System.currentTimeMillis() - 300000 ) );
    // s has h as its source study, so s is reported as a shortcut and h as having one.
    study( "s", "h", 0, null );
    study( "h", "h", 0, null );
    // With MAINST -1, o is expected in orders and sets HasOrder.
    study( "o", "o", -1, null );
    study( "r", "r", 0, "DontEdit=yes" );
    MergeStudies m = merge( "merger", "l", "s", "h", "o" );
    assertFalse( m.checkMerge( orders, proposed ) );
    lock( "l", null );
    // TreeMap sorts the problems so the string is stable.
    assertEquals( "{HasOrder=true, " + P + "h=Study has shortcut(s)<BR>, " + P + "l=Study is locked by John Doe for 5 minutes<BR>, "
      + P + "s=Study is a shortcut<BR>}", new TreeMap<Object, Object>( m.m_studyProblem ).toString() );
    assertEquals( "[" + P + "o]", orders.toString() );
    assertTrue( proposed.contains( P + "s" ) );
    orders.clear();
    m = merge( "merger", "r" );
    assertFalse( m.checkMerge( orders, proposed ) );
    assertEquals( "{" + P + "r=Study is read-only<BR>}", m.m_studyProblem.toString() );

    // With a target of type C, StudyOwner=no in the storestate marks w as owned by another server;
    // the row is deleted before the asserts so that a failure does not leave it behind.
    IMEnv.getDB().createStatement().executeUpdate( "insert into Dctargets (ID, TYPE) values ('mtest', 'C')" );
    study( "w", "w", 0, "StudyOwner=no" );
    study( "x", "x", 0, "StudyOwner=yes" );
    m = merge( "merger", "w", "x" );
    boolean ok = m.checkMerge( orders, proposed );
    IMEnv.getDB().createStatement().executeUpdate( "delete from Dctargets where ID='mtest'" );
    assertFalse( ok );
    assertEquals( "{" + P + "w=Study is owned by another dotcom server<BR>}", m.m_studyProblem.toString() );
  }

  @Test
  void lockFailureUnlocks() throws Exception {
    // No rows exist for f, and the failed lock is expected to leave f without a lock file.
    MergeStudies m = merge( "merger", "f", "f/x" );
    assertFalse( m.doMerge() );
    assertEquals( "One of the studies could not be locked", m.getErrorMessage() );
    assertNull( lock( "f", null ) );
  }
}
