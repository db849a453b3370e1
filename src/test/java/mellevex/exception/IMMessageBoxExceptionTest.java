/*
 * Checks the HTML pages that the exception classes build for errors and confirmations: placeholder
 * substitution in the message and title, the back link, the timed redirect and the title used when
 * none is given.
 */
package mellevex.exception;

import static org.junit.jupiter.api.Assertions.*;

import mellevex.util.MessageBox;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class IMMessageBoxExceptionTest {
  /**
   * The back link expected whenever no back URL is given; it goes back through the browser
   * history.
   */
  static final String BACK = "<A href=\"javascript:self.history.back();\" onMouseOver=\"window.status='Back'; "
    + "return true;\"><script language=\"JavaScript\">getButton(\"/art/b/Back.gif\", \"\")</script></A>";

  @Test
  void generalErrorPage() {
    Properties args = new Properties();
    args.setProperty( "STUDY", "1.2.3" );
    // {STUDY} in both the message and the title is filled from args, and the 3 becomes a 3000 ms
    // redirect to list.jsp.
    IMGeneralException e = new IMGeneralException( "Study {STUDY} is read-only", args, "debug",
      "Step {STUDY} failed", args, "list.jsp", 3 );
    assertEquals( "Step 1.2.3 failed", e.getHtmlTitle() );
    String html = e.getHtmlMessage( null );
    assertTrue( html.contains( "<H3><FONT COLOR=red>Study 1.2.3 is read-only</FONT></H3>" ) );
    assertTrue( html.contains( "<A href=\"list.jsp\" onMouseOver=\"window.status='Back';" ) );
    assertTrue( html.endsWith( "setTimeout( 'document.location=\"list.jsp\"', 3000);\n</script>\n" ) );

    // Without a back URL, the redirect goes back in history after 1000 ms and the title row reads
    // Error.
    html = new IMGeneralException( "Disk full", "", null, null, 1 ).getHtmlMessage( null );
    assertTrue( html.contains( "<TR><TH>Error</TH></TR>" ) && html.contains( BACK ) );
    assertTrue( html.contains( "setTimeout( 'self.history.back()', 1000);" ) );
  }

  @Test
  void confirmationPage() {
    IMConfirmationException e = new IMConfirmationException( "Delete 3 studies?", null, "Confirm", null, "delete.jsp" );
    assertEquals( "Confirm", e.getHtmlTitle() );
    String html = e.getHtmlMessage( null );
    assertTrue( html.contains( "<TR><TD align=center>Delete 3 studies?</TD></TR>" ) );
    // The OK button links to the confirm URL and is followed by the plain back link.
    assertTrue( html.contains( "<A href=\"delete.jsp\" onMouseOver=\"window.status=''; return true;\">"
      + "<script language=\"JavaScript\">getButton(\"OK\", \"\")</script></A>\n"
      + "<A href=\"javascript:self.history.back();\" onMouseOver" ) );
    // With no title given, the page title falls back to Error.
    assertEquals( "Error", new IMConfirmationException( "Go?", null, null, "list.jsp", "go.jsp" ).getHtmlTitle() );
  }

  @Test
  void untitledBoxFallsBackToGeneralTitle() {
    MessageBox box = new MessageBox( null, "60%" );
    box.setMessage( "Lock lost" );
    // A box without a title and no back URL gives the same Error title and back link.
    IMMessageBoxException e = new IMMessageBoxException( box, 0, null );
    assertEquals( "Error", e.getHtmlTitle() );
    assertTrue( e.getHtmlMessage( null ).contains( BACK ) );
  }
}
