/*
 * Drives the multi-hub correction steps of CorrectionTool against the local OtherServer. It covers
 * the progress script snippets, the lock check across hubs, fetching, putting and obsoleting study
 * objects, and changing the study owner. All steps after the first need the TESTHUB target row,
 * which the finally block deletes even when an assertion fails. The steps share uid and its tgz,
 * and the put step sends the archive made by the first fetch, so their order matters.
 */
package mellevex.dotcom.multihub;

import static org.junit.jupiter.api.Assertions.*;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.util.*;
import otherserver.OtherServer;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.*;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.*;

/** The multi-hub correction steps against the other-server stand-in. */
class CorrectionToolTest {
  @Test
  void correctionSteps() throws Exception {
    OtherServer server = OtherServer.get();
    String uid = "test.corr." + System.currentTimeMillis(), tmp = IMEnv.getEnv( "TMP" ) + "/" + uid;
    StringWriter page = new StringWriter();
    MockJspWriter out = new MockJspWriter( page );
    // Output goes to page through the mock JSP writer, so the HTML can be checked as one string.
    CorrectionTool.nextStep( out, "d1" );
    assertTrue( CorrectionTool.checkResult( out, null, "back.jsp", "d2" ) );
    assertFalse( CorrectionTool.checkResult( out, new MessageBox( "Oops", "60%" ), "back.jsp", "d3" ) );
    String js = "<script language=\"JavaScript\">\n", html = page.toString();
    // nextStep colours d1 black. A null result writes a green OK into d2 and returns true. A
    // MessageBox writes a red FAILED into d3 and returns false, followed by a table with its
    // message and a link to the back URL.
    assertTrue( html.startsWith( js + "changeStyleColor('d1', 'black');\n</script>\n" + js + "writeTD('d2','<font color="
      + "green>OK</font>');\n</script>\n" + js + "writeTD('d3','<font color=red>FAILED</font>');\n</script>\n<TABLE" )
      && html.matches( "(?s).*Oops.*href=\"back.jsp\".*</CENTER></BODY></HTML>\n" ), html );

    IMEnv.getDB().createStatement().execute( "insert into Dctargets (ID, HOST) values ('TESTHUB', 'localhost')" );
    try {
      IMSession s = new IMSession( new MockHttpServletRequest(), out );
      // With only the known hub, no lock problem is reported; with other IDs, each gets its own
      // line in the box and TESTHUB gets none.
      assertNull( CorrectionTool.systemLock( new StudyComparator( uid, new String[] { "TESTHUB" } ), s ) );
      String box = CorrectionTool.systemLock( new StudyComparator( uid, new String[] { "PEERX", "TESTHUB", "PEERY" } ), s ).getPrintable();
      assertTrue( box.contains( "at PEERX." ) && box.contains( "at PEERY." ) && !box.contains( "TESTHUB" ), box );

      File dir = new File( server.getRoot(), "objects/" + uid ), tgz = new File( tmp + ".tgz" );
      Helper.writeTextFile( dir + "/a.dcm", "a" );
      Helper.writeTextFile( dir + "/b.dcm", "b" );
      // b.dcm is in the set passed in and is expected to be left out, so the archive holds only
      // a.dcm.
      assertNull( CorrectionTool.getObjectsFrom( tgz, uid, "s1", "TESTHUB", true, false, Set.of( new ObjectData( "b.dcm" ) ), "u", null ) );
      assertEquals( "./\n./a.dcm\n", Helper.runCommandEx( new String[] { "tar", "tzf", tgz.getPath() }, null ).getOutput() );
      // dir + "x" makes a plain file beside the objects directory; it is served for uid + "x" and
      // tar rejects it.
      Helper.writeTextFile( dir + "x", "not a tar" );
      assertTrue( CorrectionTool.getObjectsFrom( new File( tmp + "x.tgz" ), uid + "x", "s", "TESTHUB", true, false, null, "u", null )
        .getPrintable().contains( "not a valid tar" ) );

      File state = new File( tmp + "/.info/storestate" );
      Helper.writeTextFile( state.getPath(), "OwnerDevice=LOCAL\nStudyOwner=yes\n" );
      assertNull( CorrectionTool.setOwnerTo( "TESTHUB", tmp ) );
      assertTrue( Helper.readTextFile( state.getPath() ).matches( "(?s).*OwnerDevice=TESTHUB.*" ) );
      // The owner is already TESTHUB, so the second call must not rewrite the file, which the kept
      // timestamp 0 shows.
      state.setLastModified( 0 );
      assertNull( CorrectionTool.setOwnerTo( "TESTHUB", tmp ) );
      assertEquals( 0, state.lastModified() );

      MultipartRequest mp = new MultipartRequest();
      // Without cStudy and cFile, the put is expected to fail with a message.
      assertNotNull( CorrectionTool.putObjectsTo( "TESTHUB", mp ) );
      mp.addParam( "cStudy", uid + ".put", 0 );
      mp.addParam( "cFile", tgz.getPath(), 1 );
      assertNull( CorrectionTool.putObjectsTo( "TESTHUB", mp ) );
      String put = server.received( "/dotcom/putObjects.jsp" ).get( 1 ).get( "cFile" );
      // mismatch returns -1 only when both files hold the same bytes.
      assertEquals( -1, Files.mismatch( tgz.toPath(), Path.of( put ) ) );
      // what was put is handed back
      assertNull( CorrectionTool.getObjectsFrom( tgz, uid + ".put", "s1", "TESTHUB", true, false, null, "u", null ) );
      assertEquals( "./\n./a.dcm\n", Helper.runCommandEx( new String[] { "tar", "tzf", tgz.getPath() }, null ).getOutput() );

      assertNull( CorrectionTool.obsoleteStudyAt( "TESTHUB", uid, "s1", true, "u", null ) );
      assertTrue( new File( server.getRoot(), "obsolete/" + uid ).exists() );
      // Empty studies and no user are expected to give a failure message.
      assertNotNull( CorrectionTool.obsoleteStudyAt( "TESTHUB", uid, "", false, null, null ) );
    } finally {
      IMEnv.getDB().createStatement().execute( "delete from Dctargets where ID='TESTHUB'" );
    }
  }
}
