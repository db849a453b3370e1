/*
 * Builds a viewer worklist of two fixture studies, marks the second as highlighted by SYUI, and
 * checks TableProperties' default link colour, its spacer image tag, and which row gets highlight
 * colours.
 */
package mellevex.tables;

import static mellevex.imtables.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TablePropertiesTest {
  @Test
  void coloursImagesAndHighlightedRow() throws Exception {
    study( "p", "p", 0, null );
    study( "q", "q", 0, null );
    TableDescriptor td = worklist( "viewer", P + "p;" + P + "q" );
    // The studies are removed right after the query; the two rows are still read from td.m_result
    // below.
    clean();
    td.setHighlight( "SYUI", P + "q" );
    TableProperties tp = new TableProperties();
    assertEquals( "#0000bb", tp.getColor( "BodyLink", true ) );
    assertEquals( "src=\"/cases/art/spacer.gif\" width=\"2\" height=\"2\"", tp.getImageTagContent( "Spacer" ) );
    assertTrue( td.m_result.next() );
    // The first row is not highlighted, so it gets no colours; the second gets the StudyHiRow
    // background.
    assertNull( tp.getHighColors( td ) );
    assertTrue( td.m_result.next() );
    assertEquals( "StudyHiRow", tp.getHighColors( td ).getProperty( "BGCOLOR" ) );
  }
}
