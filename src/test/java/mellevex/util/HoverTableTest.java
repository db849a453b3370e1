/*
 * Builds a hover table hv with two messages and prints its script, its div and a link that shows
 * both messages. The position puts the popup 5 pixels right of the mouse and 2 below the element's
 * bottom edge. Firefox gets rows hidden and shown with visibility collapse, while MSIE gets
 * display none and inline.
 */
package mellevex.util;

import static org.junit.jupiter.api.Assertions.*;

import mellevex.imsession.IMSession;
import mellevex.util.HoverTable.OffsetType;

import java.io.StringWriter;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockJspWriter;

class HoverTableTest {
  static String print( String agent ) throws Exception {
    MockHttpServletRequest r = new MockHttpServletRequest();
    r.addHeader( "User-Agent", agent );
    StringWriter text = new StringWriter();
    IMSession s = new IMSession( r, new MockJspWriter( text ) );
    HoverTable h = new HoverTable( "hv",
      new HoverTable.Position( OffsetType.MOUSE, 5, OffsetType.ELEMENT_BOTTOMRIGHT, 2 ) );
    h.add( new HoverTable.Message( "m1", "/art/i/warn.gif", "red", "Locked" ) );
    // The second message has no icon or colour, so its text is printed bold only.
    h.add( new HoverTable.Message( "m2", null, null, "No report" ) );
    h.printJS( s );
    h.printHoverDiv( s );
    h.printLink( s, Arrays.asList( "m1", "m2" ), "2 notes" );
    return text.toString();
  }

  @Test
  void printsScriptDivAndLink() throws Exception {
    String html = print( "Mozilla/5.0 Firefox/115.0" );
    for( String part : new String[] { "var allTrs = new Array(\"m1\", \"m2\" );",
      "hp.style.left = x + 5",
      "hp.style.top = calcElementTop( elem ) + elem.offsetHeight + 2",
      "obj.style.visibility = \"collapse\";",
      "<div id=\"hv\"", "<tr id=\"m1\" style=\"visibility: collapse;\">",
      "&nbsp;&nbsp;<script language=\"JavaScript\">getImage(\"/art/i/warn.gif\", \"\");</script></TD>",
      "<b><font color=\"red\">Locked</font></b></BR>", "\"></TD>\n     <TD style=\"vertical-align: top;\"><b>No report</b>",
      "<a id=\"hvLink\" style=\"cursor: default;\" onMouseOver=\"ShowPopup(event, this, new Array('m1', 'm2'));\" "
        + "onMouseOut=\"HidePopup();\">2 notes</a><BR>" } )
      assertTrue( html.contains( part ), part );
    // The quote after hv keeps the link's id hvLink from matching, so equal first and last
    // positions mean exactly one element has that id.
    assertEquals( html.indexOf( "id=\"hv\"" ), html.lastIndexOf( "id=\"hv\"" ), "one element with the div's id" );
  }

  @Test
  void msieUsesDisplay() throws Exception {
    String html = print( "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)" );
    assertTrue( html.contains( "obj.style.display = \"inline\";" ) && html.contains( "obj.style.display = \"none\";" ) );
    // MSIE output must not contain collapse anywhere, in the script or in the rows.
    assertTrue( html.contains( "<tr id=\"m1\" style=\"display: none;\">" ) && !html.contains( "collapse" ) );
  }
}
