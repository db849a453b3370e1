/*
 * Runs Check.DoCheck against a fixture study k and a bare data folder n, and asserts each return
 * code. With rights O, an empty list gives -1, a list with an empty entry gives -2, an unknown
 * study gives -4 plus an Error text, and a folder without a study gives -5. Rights T give -3 or 0
 * depending on the two flags.
 */
package mellevex.util;

import static mellevex.imtables.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import mellevex.imsession.IMSession;
import mellevex.imtables.WorklistResult;

import java.io.File;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class CheckTest {
  @Test
  void codes() throws Exception {
    study( "k", "k", 0, null );
    new File( VAR + "/repository/data/" + P + "k" ).mkdirs();
    new File( VAR + "/repository/data/" + P + "n" ).mkdirs();
    WorklistResult rs = (WorklistResult) worklist( "checker", null ).getResult();
    // clean() runs only after the worklist result is taken, so the checks use rs as it was
    // fetched.
    clean();
    IMSession s = session( "checker", new MockHttpServletRequest() );
    Properties p = new Properties();
    s.regRights = "T";
    assertEquals( -3, Check.DoCheck( P + "k", null, s, rs, p, false, true ) );
    assertEquals( 0, Check.DoCheck( P + "k", null, s, rs, p, true, false ) );
    s.regRights = "O";
    assertEquals( -1, Check.DoCheck( new String[0], s, rs, p, false, false ) );
    assertEquals( -2, Check.DoCheck( new String[] { P + "k", "" }, s, rs, p, false, false ) );
    assertEquals( -4, Check.DoCheck( P + "gone", null, s, rs, p, false, false ) );
    assertEquals( "A nonexisting study (" + P + "gone) has been requested.", p.getProperty( "Error" ) );
    assertEquals( -5, Check.DoCheck( P + "n", null, s, rs, p, false, false ) );
    // Naming P+"k" as the second argument turns the -5 for folder n into 0.
    assertEquals( 0, Check.DoCheck( P + "n", P + "k", s, rs, p, false, false ) );
  }
}
