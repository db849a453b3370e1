/*
 * Runs the main methods of three scheduler copy scripts against rows with ids 990001 to 990003 and
 * reads the copied columns back as strings joined by ";". After each test those ids are deleted
 * from six tables. Bad colid arguments must leave the data unchanged and print a message.
 */
package mellevex.scheduler;

import mellevex.imsession.IMEnv;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.*;

/** The scheduler copy scripts through main, on patients, orders, insurers, facilities and devices. */
public class CopyScriptsTest {
  /**
   * Appended after a key column, this limits every query and delete to the test's own ids.
   */
  static final String MINE = " between 990001 and 990003";
  /**
   * Ordering by ORDID keeps the joined result in a fixed order.
   */
  static final String ORDERS = "select ORDPATNAME from SchedulerOrder where ORDID" + MINE + " order by ORDID";

  static void sql( String... statements ) throws Exception {
    try( Statement st = IMEnv.getDB().createStatement() ) {
      for( String s : statements )
        st.execute( s );
    }
  }

  /**
   * Joins the first column of every row with ";". A SQL NULL comes back from getString as null,
   * and StringBuffer appends it as "null".
   */
  static String column( String q ) throws Exception {
    StringBuffer sb = new StringBuffer();
    try( Statement st = IMEnv.getDB().createStatement(); ResultSet rs = st.executeQuery( q ) ) {
      while( rs.next() )
        sb.append( rs.getString( 1 ) ).append( ';' );
    }
    return sb.toString();
  }

  @AfterEach
  void cleanUp() throws Exception {
    // Pairs of a table name and its key column; the loop steps by two.
    String[] keys = { "SchedulerPatient", "PATID", "SchedulerOrder", "ORDID", "SchedulerPatientInsurer", "PINSID",
      "SchedulerOrderInsurer", "OINSID", "SchedulerFacility", "FACID", "SchedulerDevice", "DEVID" };
    for( int i = 0; i < keys.length; i += 2 )
      sql( "delete from " + keys[i] + " where " + keys[i + 1] + MINE );
  }

  void insertPatientsAndOrders() throws Exception {
    // Patient 990001 has two orders, one named 'old' and one NULL; patient 990002 has one named
    // 'old'.
    sql( "insert into SchedulerPatient (PATID,PATNAME) values (990001,'Doe^Jane'),(990002,'Roe^Ann')",
      "insert into SchedulerOrder (ORDID,PATID,ORDPATNAME) values "
        + "(990001,990001,'old'),(990002,990001,NULL),(990003,990002,'old')" );
  }

  @Test
  void patientToOrder() throws Exception {
    insertPatientsAndOrders();
    // Every order takes its patient's name, so both kinds of old value are overwritten.
    CopyFromPatientToOrder.main( new String[] { "0PNA", "0ZPN" } );
    assertEquals( "Doe^Jane;Doe^Jane;Roe^Ann;", column( ORDERS ) );
  }

  @Test
  void patientInsurerToOrderInsurer() throws Exception {
    // Order insurers take the policy number of the patient insurer with the same PATID and INSID.
    // Order insurer 990001 has INSID 2 and gets P1-2, 990002 gets P1-1, and 990003 gets P2-1.
    sql( "insert into SchedulerPatientInsurer (PINSID,PATID,INSID,PINSPOLNO) values "
        + "(990001,990001,1,'P1-1'),(990002,990001,2,'P1-2'),(990003,990002,1,'P2-1')",
      "insert into SchedulerOrderInsurer (OINSID,ORDID,PATID,INSID) values "
        + "(990001,990001,990001,2),(990002,990001,990001,1),(990003,990003,990002,1)" );
    CopyFromPatientInsurerToOrderInsurer.main( new String[] { "0JPN", "0KPN" } );
    assertEquals( "P1-2;P1-1;P2-1;",
      column( "select OINSPOLNO from SchedulerOrderInsurer where OINSID" + MINE + " order by OINSID" ) );
  }

  @Test
  void operatingHours() throws Exception {
    // The facilities have only open and close times. The device also has a DEVFROM3 of 'x', which
    // the copy must overwrite.
    sql( "insert into SchedulerFacility (FACID,FACOPENFROM,FACOPENTO) values (990001,'0800','1700'),"
        + "(990002,'0700','1200')",
      "insert into SchedulerDevice (DEVID,DEVOPENFROM,DEVOPENTO,DEVFROM3) values (990001,'0900','1600','x')" );
    CopyOperatingHours.main( new String[0] );
    // %1$s repeats the one argument, so a single format gives the FAC or DEV column list.
    String days = "concat_ws(' ',%1$sFROM1,%1$sFROM2,%1$sFROM3,%1$sFROM4,%1$sFROM5,%1$sFROM6,%1$sFROM7,"
      + "%1$sTO1,%1$sTO2,%1$sTO3,%1$sTO4,%1$sTO5,%1$sTO6,%1$sTO7)";
    assertEquals( "0800 0800 0800 0800 0800 0800 0800 1700 1700 1700 1700 1700 1700 1700;"
      + "0700 0700 0700 0700 0700 0700 0700 1200 1200 1200 1200 1200 1200 1200;",
      column( "select " + String.format( days, "FAC" ) + " from SchedulerFacility where FACID" + MINE + " order by FACID" ) );
    assertEquals( "0900 0900 0900 0900 0900 0900 0900 1600 1600 1600 1600 1600 1600 1600;",
      column( "select " + String.format( days, "DEV" ) + " from SchedulerDevice where DEVID" + MINE ) );
  }

  @Test
  void wrongColidsChangeNothing() throws Exception {
    insertPatientsAndOrders();
    // System.out is captured to read what main prints and is put back in the finally below.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut( new PrintStream( printed, true ) );
    try {
      // An empty second colid prints a PROBLEM line and returns without throwing.
      CopyFromPatientToOrder.main( new String[] { "0PNA", "" } );
      assertTrue( printed.toString().contains( "CopyFromPatientToOrder PROBLEM: please give the 2 colids" ) );
      // An unknown colid throws a RuntimeException after printing an EXCEPTION line.
      assertThrows( RuntimeException.class, () -> CopyFromPatientToOrder.main( new String[] { "0XXX", "0ZPN" } ) );
      assertTrue( printed.toString().contains( "CopyFromPatientToOrder EXCEPTION: " ) );
    } finally {
      System.setOut( out );
    }
    // Neither failed run changed any order name.
    assertEquals( "old;null;old;", column( ORDERS ) );
  }
}
