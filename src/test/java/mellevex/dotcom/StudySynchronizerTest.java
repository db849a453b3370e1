/*
 * Runs StudySynchronizer against the local OtherServer, which records each request to
 * syncStudy.jsp and can be told how to answer the next one. setUp inserts a database-only parent
 * target and one row in each of the three study tables, and tearDown removes them. Both tests
 * share these rows. Request counts are taken relative to what the shared server has already
 * received.
 */
package mellevex.dotcom;

import static org.junit.jupiter.api.Assertions.*;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.util.Helper;
import mellevex.util.RepositoryHandler;
import otherserver.OtherServer;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import org.junit.jupiter.api.*;

/** Sync of a study's rows to the parent (the other-server stand-in) and the queued task. */
class StudySynchronizerTest {
  /**
   * The time-based UID keeps rows from earlier runs apart.
   */
  static final String UID = "test.sync." + System.currentTimeMillis(), SYNC = "/dotcom/syncStudy.jsp";
  static final String[] TABLES = { "Dcstudy", "Dcobject", "Dcreport" };
  static OtherServer server;

  /**
   * Binds UID to the single placeholder when there is one; any other value has to be written into
   * the statement.
   */
  static void sql( String sql ) throws Exception {
    PreparedStatement ps = IMEnv.getDB().prepareStatement( sql );
    if( sql.contains( "?" ) )
      ps.setString( 1, UID );
    ps.execute();
  }

  static void sync( boolean force ) throws Exception {
    StudySynchronizer.syncQuery( "TESTPARENT", UID, force );
  }

  @BeforeAll
  static void setUp() throws Exception {
    server = OtherServer.get();
    sql( "insert into Dctargets (ID, HOST, TYPE, DBONLY) values ('TESTPARENT', 'localhost', 'P', 'Y')" );
    // The doubled quote is SQL escaping and stores PNAME as O'Neil.
    sql( "insert into Dcstudy (STYIUID, FOLDER, PNAME, NUMOFOBJ) values (?, 'F1', 'O''Neil', 2)" );
    sql( "insert into Dcobject (STYIUID, SOPIUID, FNAME) values (?, 'o1', 'o1.dcm')" );
    sql( "insert into Dcreport (STYIUID, PBRIUID) values (?, 'r1')" );
  }

  @AfterAll
  static void tearDown() throws Exception {
    sql( "delete from Dctargets where ID='TESTPARENT'" );
    for( String t : TABLES )
      sql( "delete from " + t + " where STYIUID=?" );
  }

  @Test
  void syncSendsChangedRowsOnce() throws Exception {
    int n = server.received( SYNC ).size();
    sync( false );
    String rows = "";
    for( String t : TABLES )
      rows += Files.readString( new File( server.getRoot(), "sync/" + UID + "/" + t ).toPath() );
    // Expected format: a header of column names, then values in single quotes, with an apostrophe
    // escaped as \', null written bare and an empty SRCSTUDY as ''.
    assertTrue( rows.startsWith( "STYIUID,FOLDER,SRCSTUDY,FOLDERLF,STAT,PNAME," ) && rows.contains( "\n'" + UID
      + "','F1','',null,null,'O\\'Neil',null" ) && rows.contains( "'o1',null,'o1.dcm'" ) && rows.contains( "','r1'" ), rows );
    // Nothing has changed, so this call is expected to send nothing: the forced call below is
    // request n + 1.
    sync( false );
    File marker = new File( RepositoryHandler.getLocation( RepositoryHandler.DATA, UID ), ".info/doAutoRetrieve" );
    Helper.writeTextFile( marker.getPath(), "" );
    // A doAutoRetrieve marker makes the forced sync send cAutoRetrieve=true, and the marker is
    // then deleted.
    sync( true );
    assertEquals( "true", server.received( SYNC ).get( n + 1 ).get( "cAutoRetrieve" ) );
    assertFalse( marker.exists() );
    sql( "update Dcstudy set FOLDER='F2' where STYIUID=?" );
    server.answerNext( SYNC, 200, "#RESULT: FAILED" );
    assertEquals( "Database Only server failed", assertThrows( IMException.class, () -> sync( false ) ).getMessage() );
    server.answerNext( SYNC, 500, "down" );
    assertEquals( "Internal Server Error", assertThrows( IMException.class, () -> sync( false ) ).getMessage() );
    assertThrows( IMException.class, () -> StudySynchronizer.syncQuery( "NOTARGET", UID, true ) );
    sync( false );
    // Five requests in all: the first sync, the forced one, the two failed ones and the last one,
    // which resends the FOLDER change; the unchanged call and the unknown target add none.
    assertEquals( n + 5, server.received( SYNC ).size() );
  }

  @Test
  void taskQueuedOnFailureForDbOnlyParent() throws Exception {
    File queue = new File( IMEnv.getEnv( "TASKD_NET_QUEUE" ) );
    String task = "dotcom.StudySynchronizerTask -f -s\"" + UID + "\"\n";
    // Clears leftover matching entries so the later counts start at zero.
    count( queue, task );
    server.answerNext( SYNC, 500, "down" );
    StudySynchronizer.runTask( UID, true );
    assertEquals( 1, count( queue, task ) );
    // runTask queued one retry for the database-only parent; once the parent is not database-only,
    // startTask is expected to queue nothing.
    sql( "update Dctargets set DBONLY='N' where ID='TESTPARENT'" );
    StudySynchronizer.startTask( UID, true );
    assertEquals( 0, count( queue, task ) );
  }

  static int count( File queue, String task ) {
    int n = 0;
    // listFiles returns null when the queue directory is missing; the "" + turns a null read into
    // "null" so startsWith cannot throw, and a file counts only once it is deleted, which also
    // leaves the queue empty.
    for( File f : queue.listFiles() == null ? new File[0] : queue.listFiles() )
      n += ( "" + Helper.readTextFile( f.getPath() ) ).startsWith( task ) && f.delete() ? 1 : 0;
    return n;
  }
}
