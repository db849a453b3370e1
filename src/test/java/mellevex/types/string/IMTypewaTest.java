/*
 * Checks the wa type, whose values have the form "level&layout". Its display text maps warning, or
 * a bare layout, to yes. displayField links error text to the scheduler's SeeValidator page when
 * the session has usetabs set and the row holds the layout's key; in every other case shown it
 * falls back to plain text. createModFileTag writes a tag, LO and value option line, and an empty
 * string for a null value.
 */
package mellevex.types.string;

import static org.junit.jupiter.api.Assertions.*;

import mellevex.imsession.IMSession;
import mellevex.tables.Result;
import mellevex.types.IMType;

import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class IMTypewaTest {
  /**
   * The mock request fixes the URL, port and cContext that the link's cBack parameter carries
   * back, percent-encoded.
   */
  static IMSession session( boolean usetabs ) throws Exception {
    MockHttpServletRequest r = new MockHttpServletRequest( "GET", "/cases/list.jsp" );
    r.setServerPort( 8080 );
    r.addParameter( "cContext", "wl1" );
    IMSession s = new IMSession( r, null );
    s.sessionVariables.setProperty( "usetabs", String.valueOf( usetabs ) );
    return s;
  }

  /**
   * Pairs the arguments into keys and values and serves them through getProperty. It needs an even
   * count, because a lone last key would index past the end.
   */
  static Result row( String... kv ) {
    Properties p = new Properties();
    for( int i = 0; i < kv.length; i += 2 )
      p.setProperty( kv[i], kv[i + 1] );
    return p::getProperty;
  }

  @Test
  void showsTextLinkAndModTag() throws Exception {
    IMTypewa t = (IMTypewa)IMType.getTypeFor( "wa" );
    assertEquals( "yes", t.displayText( "warning&schOrder" ) );
    assertEquals( "yes", t.displayText( "schOrder" ) );
    assertEquals( "error", t.displayText( "error&schOrder" ) );
    assertEquals( "no", t.displayText( "no" ) );

    String back = "http%3A%2F%2Flocalhost%3A8080%2Fcases%2Flist.jsp%3FcContext%3Dwl1";
    // A schPatient layout links to patients.jsp by the row's 0PAI; the link's ampersands are
    // written as &amp; and the value P 7 stays unencoded.
    assertEquals( "<A href=\"/scheduler/patients.jsp?cOp=SeeValidator&amp;cLayout=schPatient"
      + "&amp;c0PAI=P 7&amp;cBack=" + back + "\">error</A>",
      t.displayField( "error&schPatient", "WARN", row( "0PAI", "P 7" ), null, session( true ) ) );
    // an order row without 0ZID is found by SONR
    assertTrue( t.displayField( "warning&schOrder.Cancel", "WARN", row( "SONR", "42" ), null,
      session( true ) ).startsWith( "<A href=\"/scheduler/orders.jsp?cOp=SeeValidator&amp;"
        + "cLayout=schOrder.Cancel&amp;c0ZID=42&amp;cBack=" ) );

    assertEquals( "-t \"(0010,1000)\" -r LO -v \"error&schOrder\"\n",
      t.createModFileTag( "0010,1000", "", "error&schOrder" ) );
    assertEquals( "", t.createModFileTag( "0010,1000", "", null ) );
  }

  @Test
  void fallsBackToText() throws Exception {
    IMTypewa t = new IMTypewa();
    Result r = row( "0DID", "CT1" );
    // The first case has usetabs off, and the second has no row; both give plain text even though
    // the layout has a key.
    assertEquals( "error", t.displayField( "error&schDevice", "WARN", r, null, session( false ) ) );
    assertEquals( "error", t.displayField( "error&schDevice", "WARN", null, null, session( true ) ) );
    assertEquals( "no", t.displayField( "no", "WARN", r, null, session( true ) ) );
    // the row lacks the layout's key, or the layout has no validator
    assertEquals( "error", t.displayField( "error&schFacility", "WARN", r, null, session( true ) ) );
    assertEquals( "error", t.displayField( "error&schOther", "WARN", r, null, session( true ) ) );
  }
}
