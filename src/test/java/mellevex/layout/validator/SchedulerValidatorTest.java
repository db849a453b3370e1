/*
 * Runs the device and facility validators on Properties records keyed by colid and reads back the
 * Properties they return (NonEditable, MandatoryError, PrimaryWarning) and the fields they fill
 * in. A fieldChange event with a colid makes a validator copy values, from the database or from a
 * field of the record, into other fields or rows. Facility 990001 and procedures 990001 and 990002
 * are inserted once before all tests and deleted after them.
 */
package mellevex.layout.validator;

import mellevex.imsession.IMEnv;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.*;

/** The device and facility validators on records, with a facility and a procedure in MariaDB. */
public class SchedulerValidatorTest {

  /**
   * All statements share one Statement, which the try-with-resources closes.
   */
  static void sql( String... statements ) throws Exception {
    try( Statement st = IMEnv.getDB().createStatement() ) {
      for( String s : statements )
        st.execute( s );
    }
  }

  @BeforeAll
  static void insert() throws Exception {
    // Deleting first keeps rows left behind by an aborted run from breaking the inserts.
    delete();
    sql( "insert into SchedulerFacility (FACID,FACOPENDAYS,FACOPENFROM,FACOPENTO,FACFROM1,FACTO1,FACTO5) "
        + "values (990001,'12345','0800','1700','0830','1630','1200')",
      "insert into SchedulerProcedure (PROCID,PROCTIME) values (990001,'30'),(990002,'')" );
  }

  @AfterAll
  static void delete() throws Exception {
    sql( "delete from SchedulerFacility where FACID=990001",
      "delete from SchedulerProcedure where PROCID in (990001,990002)" );
  }

  /**
   * Arguments alternate colid and value: record("0DNA", "x") sets 0DNA to x.
   */
  static Properties record( String... colidValues ) {
    Properties p = new Properties();
    for( int i = 0; i < colidValues.length; i += 2 )
      p.setProperty( colidValues[i], colidValues[i + 1] );
    return p;
  }

  /**
   * Joins the seven per-day fields prefix1 to prefix7 with spaces, writing "-" for each one that
   * is absent.
   */
  static String days( Properties p, String prefix ) {
    StringBuffer sb = new StringBuffer();
    for( int i = 1; i <= 7; i++ )
      sb.append( p.getProperty( prefix + i, "-" ) ).append( ' ' );
    return sb.toString().trim();
  }

  @Test
  void deviceRecordChecks() {
    // With open days 135 given, the from and to fields of days 2, 4, 6 and 7 are returned as
    // non-editable. The empty name and the missing facility and type are reported as mandatory
    // errors.
    Properties result = new DefaultschDeviceValidator().run( record( "0DOD", "135", "0DNA", "" ), null, null, null );
    assertEquals( "0DF2,0DT2,0DF4,0DT4,0DF6,0DT6,0DF7,0DT7", result.getProperty( "NonEditable" ) );
    assertEquals( "0DNA,0DFA,0DTY", result.getProperty( "MandatoryError" ) );
    assertEquals( "0DNA,0DFA,0DTY,0DAE", result.getProperty( "PrimaryWarning" ) );

    // A record with a name, facility, type and 0DAE gives an empty result.
    result = new DefaultschDeviceValidator().run( record( "0DNA", "CT 1", "0DFA", "990001", "0DTY", "CT", "0DAE", "CT1" ),
      null, null, null );
    assertTrue( result.isEmpty(), result.toString() );
  }

  @Test
  void deviceTakesTheFacilityHours() {
    Properties device = record( "0DNA", "CT 1", "0DFA", "990001", "0DF6", "0900", "0DID", "990001" );
    // Changing the facility copies its open days and hours into the device and its per-day times
    // as well. The device's own 0DF6 of 0900 ends as "-", since the facility has no FACFROM6.
    new DefaultschDeviceValidator().run( device, "fieldChange", "0DFA", null );
    assertEquals( "12345 0800 1700", device.getProperty( "0DOD" ) + " " + device.getProperty( "0DOF" ) + " "
      + device.getProperty( "0DOT" ) );
    assertEquals( "0830 - - - - - -", days( device, "0DF" ) );
    assertEquals( "1630 - - - 1200 - -", days( device, "0DT" ) );
    assertEquals( "CT 1", device.getProperty( "0DNA" ) );
  }

  @Test
  void deviceOpenAndCloseTimeGoToEveryDay() {
    Properties device = record( "0DOF", "0700", "0DOT", "1900", "0DT3", "1000" );
    // Changing the open time fills every day's from field but leaves the existing 0DT3 of 1000
    // alone.
    new DefaultschDeviceValidator().run( device, "fieldChange", "0DOF", null );
    assertEquals( "0700 0700 0700 0700 0700 0700 0700", days( device, "0DF" ) );
    assertEquals( "- - 1000 - - - -", days( device, "0DT" ) );
    // Changing the close time then overwrites all seven to fields, 0DT3 included.
    new DefaultschDeviceValidator().run( device, "fieldChange", "0DOT", null );
    assertEquals( "1900 1900 1900 1900 1900 1900 1900", days( device, "0DT" ) );
  }

  @Test
  void procedureRowsTakeTheProcedureTime() {
    Vector<Properties> rows = new Vector<Properties>();
    rows.add( record( "0EPI", "990001" ) );
    rows.add( record( "0EPI", "990002", "0ETI", "45" ) );
    rows.add( record( "0EPI", "990003" ) );
    // The rows are procedure rows. 990001 gets its PROCTIME of 30, 990002's empty PROCTIME leaves
    // the 45 in place, and 990003, not in the table, gets no 0ETI.
    new DefaultschDeviceValidator().run( record(), "fieldChange", "0EPI", rows );
    assertEquals( "30", rows.get( 0 ).getProperty( "0ETI" ) );
    assertEquals( "45", rows.get( 1 ).getProperty( "0ETI" ), "an empty procedure time is not copied" );
    assertNull( rows.get( 2 ).getProperty( "0ETI" ) );
  }

  @Test
  void facilityRecord() {
    Properties facility = record( "0FOD", "12345", "0FOF", "0800", "0FOT", "1700" );
    // Open days 12345 make days 6 and 7 non-editable, and the missing name 0FNA is both a
    // mandatory error and a primary warning.
    Properties result = new DefaultschFacilityValidator().run( facility, "fieldChange", "0FOF", null );
    assertEquals( "0FF6,0FT6,0FF7,0FT7", result.getProperty( "NonEditable" ) );
    assertEquals( "0FNA", result.getProperty( "MandatoryError" ) );
    assertEquals( "0FNA", result.getProperty( "PrimaryWarning" ) );
    assertEquals( "0800 0800 0800 0800 0800 0800 0800", days( facility, "0FF" ) );
    new DefaultschFacilityValidator().run( facility, "fieldChange", "0FOT", null );
    assertEquals( "1700 1700 1700 1700 1700 1700 1700", days( facility, "0FT" ) );
  }
}
