/*
 * Exercises the DA date type, which keeps dates as digit strings such as 20240315, with zeros for
 * a missing month or day. The tests cover its display text, the HTML of its month, day and year
 * fields, turning request or yr/mo/dy values back into that string, padding, ordering, and
 * two-digit year completion. One test runs a second JVM whose user.home holds a dateformat.cfg, so
 * the format takes effect there and not in this JVM.
 */
package mellevex.types.date;

import static org.junit.jupiter.api.Assertions.*;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.types.IMType;
import mellevex.util.Helper;

import java.io.File;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class IMTypeDATest {
  /**
   * The year is the first four characters of Helper.getTimeDate(), so the expected year
   * completions follow the clock rather than a fixed year.
   */
  static final int YEAR = Integer.parseInt( Helper.getTimeDate().substring( 0, 4 ) );

  /** Run in a child JVM whose home holds a dateformat.cfg: prints the value in that format. */
  public static void main( String[] args ) {
    System.out.print( new IMTypeDA().displayText( args[0] ) );
  }

  @Test
  void showsInputsAndConvertsBack() throws Exception {
    IMType t = IMType.getTypeFor( "DA" );
    assertEquals( "Mar 15,2024", t.displayText( "20240315" ) );
    IMTypeDA da = (IMTypeDA)t;
    Properties refresh = new Properties();
    refresh.setProperty( "refresh", "true" );
    String html = da.input( "d", "20240315", false, null, refresh );
    assertTrue( html.contains( "name=\"d_mo\" id=\"d_mo\" onFocus=\"try {setDTFocused(" ) );
    assertTrue( html.contains( "value=\"03\" size=3 maxlength=2 onChange=\"try {setDTAltered('d');}" ) );
    assertTrue( html.contains( "name=\"d_yr\" id=\"d_yr\"" ) && html.contains( "value=\"2024\"" ) );
    assertFalse( da.inputShort( "d", "2024", false, null ).contains( "setDTAltered" ) );
    // With true, inputShort returns script lines that set the fields of form f; a year-only value
    // leaves month and day empty.
    assertEquals( "f.d_mo.value='';\nf.d_dy.value='';\nf.d_yr.value='2024';",
      da.inputShort( "d", "2024", true, null ) );

    MockHttpServletRequest r = new MockHttpServletRequest();
    r.addParameter( "d_mo", "3" );
    r.addParameter( "d_dy", "5" );
    r.addParameter( "d_yr", " 2024 " );
    // The request values 3, 5 and " 2024 " come back trimmed and zero-padded as 20240305.
    assertEquals( "20240305", t.convertInputField( r, "d" ) );

    assertEquals( "20240000", da.canonize( "2024" ) );
    // canonize pads short values with zeros to eight digits and cuts longer ones to eight, so
    // 2024031599 loses its trailing 99.
    assertEquals( "20240315", da.canonize( "2024031599" ) );
    // compare ranks a year alone as equal to that year with zero month and day, and puts null
    // before any date.
    assertEquals( 0, IMTypeDA.compare( "2024", "20240000" ) );
    assertTrue( IMTypeDA.compare( "20240101", "20231231" ) > 0 );
    assertTrue( IMTypeDA.compare( null, "2024" ) < 0 );
  }

  @Test
  void formatFromHomeConfig() throws Exception {
    File home = new File( IMEnv.getEnv( "TMP" ), "dahome" );
    new File( home, "var/conf" ).mkdirs();
    Helper.writeTextFile( home + "/var/conf/dateformat.cfg", "d.m.Y (M y)" );
    Process p = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java",
      "-Duser.home=" + home, "-cp", System.getProperty( "java.class.path" ),
      IMTypeDATest.class.getName(), "20240315" ).redirectErrorStream( true ).start();
    // The merged output is read to its end before waitFor, so the child cannot stall on a full
    // pipe.
    String out = new String( p.getInputStream().readAllBytes() );
    assertEquals( 0, p.waitFor() );
    // The pattern d.m.Y (M y) gives day and month in two digits, a four-digit year, a month
    // abbreviation and a two-digit year.
    assertEquals( "15.03.2024 (Mar 24)", out );
  }

  @Test
  void yearCompletion() throws Exception {
    String next = String.format( "%02d", ( YEAR + 1 ) % 100 );
    String later = String.format( "%02d", ( YEAR + 2 ) % 100 );
    // If YEAR were 2025, then 26 completes to 2026 but 27 completes to 1927, while 200512 keeps
    // only its first four digits.
    assertEquals( String.valueOf( YEAR + 1 ), IMTypeDA.yearCheckAndFill( next, false ) );
    assertEquals( "19" + later, IMTypeDA.yearCheckAndFill( later, false ) );
    assertEquals( "2005", IMTypeDA.yearCheckAndFill( "200512", false ) );
    assertEquals( "", IMTypeDA.yearCheckAndFill( "", false ) );
    // a day alone fills month 01 and the current year
    assertEquals( YEAR + "0105", convert( "", "", "5" ) );
    // A month alone gives just year and month, six digits with no day.
    assertEquals( YEAR + "03", convert( "", "3", "" ) );
    assertEquals( "", convert( "", "", "" ) );
  }

  @Test
  void reportsEveryInvalidPart() {
    IMException e = assertThrows( IMException.class, () -> convert( "ab", "13", "40" ) );
    // Every bad part is reported, not only the first; the year is right-aligned in four places.
    assertEquals( "Invalid year:   ab\nInvalid month: 13\nInvalid day: 40\n", e.getMessage() );
    e = assertThrows( IMException.class, () -> convert( "1699", "x", "0" ) );
    // Short month and day values are zero-padded in the message, and 1699 is rejected even though
    // it has four digits.
    assertEquals( "Invalid year: 1699\nInvalid month: 0x\nInvalid day: 00\n", e.getMessage() );
  }

  static String convert( String yr, String mo, String dy ) throws IMException {
    Properties p = new Properties();
    p.setProperty( "yr", yr );
    p.setProperty( "mo", mo );
    p.setProperty( "dy", dy );
    return new IMTypeDA().convertInput( p );
  }
}
