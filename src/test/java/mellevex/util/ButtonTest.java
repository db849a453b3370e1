/*
 * Prints each kind of button for a given User-Agent and compares the HTML. A browser with
 * scripting gets getButton, getInputButton and getImage script calls, with the image under
 * /art/b/. Lynx gets plain submit inputs instead, and no image at all. The plain Button link with
 * its IMG prints the same for both.
 */
package mellevex.util;

import static org.junit.jupiter.api.Assertions.*;

import mellevex.imsession.IMSession;

import java.io.StringWriter;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockJspWriter;

class ButtonTest {
  /** The buttons printed for a browser of that User-Agent. */
  static String print( String agent ) throws Exception {
    MockHttpServletRequest r = new MockHttpServletRequest();
    r.addHeader( "User-Agent", agent );
    StringWriter text = new StringWriter();
    IMSession s = new IMSession( r, new MockJspWriter( text ) );
    Button.printJsButton( s, "Save", "Save it" );
    Button.printJsInputButton( s, "Go", "go.gif", "Go on" );
    new Button( "list.jsp", "ok.png", "OK", false ).print( s.out );
    // getJsImage returns its text instead of writing it, so it is appended after the writer's
    // content.
    return text.toString() + Button.getJsImage( s, "Back.gif", 20, 16, "Back" );
  }

  @Test
  void printsEachForm() throws Exception {
    assertEquals( "<script language=\"JavaScript\">getButton(\"Save\", \"Save it\");</script>"
      + "<script language=\"JavaScript\">getInputButton(\"Go\", \"go.gif\", \"Go on\");</script>"
      + "<A href=\"list.jsp\" onMouseOver=\"window.status='OK'; return true;\">"
      + "<IMG src=\"ok.png\" border=0 alt=\"OK\"></A>\n"
      + "<script language=\"JavaScript\">getImage(\"/art/b/Back.gif\", 20, 16, \"Back\");</script>",
      print( "Mozilla/5.0 Firefox/115.0" ) );
  }

  @Test
  void lynxFormsForATextBrowser() throws Exception {
    assertEquals( "<input type=\"submit\" name=\"Save\" value=\"Save it\">"
      + "<input type=\"submit\" name=\"go.gif\" value=\"Go on\">"
      + "<A href=\"list.jsp\" onMouseOver=\"window.status='OK'; return true;\">"
      + "<IMG src=\"ok.png\" border=0 alt=\"OK\"></A>\n", print( "Lynx/2.8.9rel.1 libwww-FM/2.14" ) );
  }
}
