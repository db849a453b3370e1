/*
 * Builds a LooseMatching from a config file, the colids shown for each match and the id colid, and
 * runs getMatchingObjects on request parameters. The result holds matching ids in [0] and their
 * display strings in [1]. Three patients are inserted before all tests, after leftovers are
 * deleted.
 */
package mellevex.scheduler;

import mellevex.http.IMRequest;
import mellevex.imsession.IMEnv;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.*;

/** LooseMatching of scheduler patients with the shipped colid lines of schPatientMatching.cfg. */
public class LooseMatchingTest {

  static void sql( String s ) throws Exception {
    try( Statement st = IMEnv.getDB().createStatement() ) {
      st.execute( s );
    }
  }

  @BeforeAll
  static void insert() throws Exception {
    delete();
    // The two Doe^Jane patients share a name and birth date and differ only in MRN.
    sql( "insert into SchedulerPatient (PATID,PATNAME,PATBDATE,PATMRN) values "
      + "(990011,'Doe^Jane','19700101','M1'),(990012,'Doe^Jane','19700101','M2'),(990013,'Roe^Ann','19700101','M3')" );
  }

  @AfterAll
  static void delete() throws Exception {
    sql( "delete from SchedulerPatient where PATID between 990011 and 990013" );
  }

  static String[][] match( String config, String... nameValues ) {
    // Matches are shown as name then MRN, and 0PAI supplies the id.
    return match( new LooseMatching( config, new String[] { "0PNA", "0PMR" }, "0PAI" ), nameValues );
  }

  static String[][] match( LooseMatching matching, String... nameValues ) {
    MockHttpServletRequest request = new MockHttpServletRequest();
    for( int i = 0; i < nameValues.length; i += 2 )
      request.addParameter( nameValues[i], nameValues[i + 1] );
    return matching.getMatchingObjects( new IMRequest( request ), "SchedulerPatient" );
  }

  @Test
  void matchesOnAFilledLine() {
    // With the MRN empty, name and birth date find both Doe^Jane rows. The name is shown given
    // name first, joined to the MRN by " \ ".
    String[][] found = match( "schPatientMatching.cfg", "0PNA", "Doe^Jane", "0PBD", "19700101", "0PMR", "" );
    assertArrayEquals( new String[] { "990011", "990012" }, found[0] );
    assertArrayEquals( new String[] { "Jane Doe \\ M1", "Jane Doe \\ M2" }, found[1] );

    // With MRN M3, the only match is the M3 patient, even though the name sent differs from hers.
    found = match( "schPatientMatching.cfg", "0PNA", "Doe^Jane", "0PMR", "M3" );
    assertArrayEquals( new String[] { "990013" }, found[0] );
    assertArrayEquals( new String[] { "Ann Roe \\ M3" }, found[1] );
  }

  /** The extra clause narrows a filled line; a line with an empty field is still skipped. */
  @Test
  void extraClauseOnlyWithAFilledLine() {
    // The display colids are reversed, so the MRN comes first in the display string.
    String[][] found = match( new LooseMatching( "schPatientMatching.cfg", new String[] { "0PMR", "0PNA" }, "0PAI",
      "PATBDATE='19700101'", null ), "0PNA", "Doe^Jane", "0PMR", "M3" );
    assertArrayEquals( new String[] { "990013" }, found[0] );
    assertArrayEquals( new String[] { "M3 \\ Ann Roe" }, found[1] );
  }

  @Test
  void nothingFilledOrNoConfiguration() {
    // Only a birth date gives null in both arrays; an unknown config gives null for the whole
    // result.
    String[][] found = match( "schPatientMatching.cfg", "0PBD", "19700101" );
    assertNull( found[0] );
    assertNull( found[1] );
    assertNull( match( "noSuchMatching.cfg", "0PMR", "M3" ) );
  }
}
