/*
 * Tests SqlTables, which creates or alters database tables to match their description in Dctypes,
 * Dcfields, Dctables and Dcfldndx. configure writes descriptions for tables whose names start with
 * Tst, and cleanUp removes both those rows and the tables. Each test calls SqlTables.run on table
 * names, or runs its main in a separate JVM, and then checks the resulting "show create table"
 * text, row values and the log of scripts it ran.
 */
package cases;

import mellevex.imsession.IMEnv;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.*;

/** cases.SqlTables on test tables (Tst*) that the test configures itself. */
public class SqlTablesTest {
  /**
   * SqlTables records here the names of the scripts it runs; createsThenBringsInLine compares the
   * file's whole content.
   */
  static final File LOG = new File( IMEnv.getEnv( "VAR" ), "databasescripts.log" );

  static void sql( String... statements ) throws Exception {
    try( Statement st = IMEnv.getDB().createStatement() ) {
      for( String s : statements )
        st.execute( s );
    }
  }

  /**
   * Returns the last column of the first row, which for "show create table" is the DDL and not the
   * table name; null when there is no row.
   */
  static String query( String q ) throws Exception {
    try( Statement st = IMEnv.getDB().createStatement(); ResultSet rs = st.executeQuery( q ) ) {
      return rs.next() ? rs.getString( rs.getMetaData().getColumnCount() ) : null;
    }
  }

  static int run( String... tables ) {
    // The status returned by SqlTables: 0 when the tables match their description, -1 as seen when
    // a column holding data had to be kept.
    return new SqlTables().run( tables, 0 );
  }

  @BeforeAll
  static void configure() throws Exception {
    // Starts from no leftover test rows or tables, so the inserts below do not meet rows from an
    // earlier, interrupted run.
    cleanUp();
    // Type TQ is a VARCHAR(10) with default 'abc'; TSNW is described in Dcfields but not yet
    // placed in TstSql, so a later insert into Dctables adds it as a new column.
    sql( "insert into Dctypes values ('TQ','VARCHAR',10,'abc')",
      "insert into Dcfields (COLID,DBNAME,VR,ISNOTNULL,MAXLEN) values ('TSID','SID','IS','Y',0),"
        + "('TSNA','SNAME','LO','Y',20),('TSNW','SNEW','TQ','N',0),('TSNU','SNUM','IS','N',0)",
      "insert into Dctables values ('TSID','TstSql','Y'),('TSNA','TstSql','N'),('TSNU','TstSql','N'),"
        + "('SYUI','TstStudy','N'),('SYUI','TstObject','N'),('SOUI','TstObject','N'),"
        + "('IROW','TstObject','N'),('ICOL','TstObject','N')",
      "insert into Dcfldndx values ('TstSql','iSNAME','SNAME','INDEX'),('TstSql','uSNUM','SNUM','UNIQUE'),"
        + "('TstSql','nSID','SID',NULL)" );
  }

  @AfterAll
  static void cleanUp() throws Exception {
    // Also deletes any Dctables rows the tests add for Tst tables, since they all match the Tst%
    // pattern.
    sql( "drop table if exists TstSql, TstStudy, TstObject, TstGroups", "delete from Dctypes where VR='TQ'",
      "delete from Dcfields where COLID in ('TSID','TSNA','TSNW','TSNU')",
      "delete from Dctables where TABLENAME like 'Tst%'", "delete from Dcfldndx where TABLENAME='TstSql'" );
    LOG.delete();
  }

  @Test
  void createsThenBringsInLine() throws Exception {
    assertEquals( 0, run( "TstSql" ) );
    String ddl = query( "show create table TstSql" );
    // The expected column order SID, SNAME, SNUM follows Dctables, and a not-null IS column
    // becomes an auto-increment int.
    int id = ddl.indexOf( "`SID` int(11) NOT NULL AUTO_INCREMENT" );
    int name = ddl.indexOf( "`SNAME` varchar(20) NOT NULL DEFAULT ''" );
    assertTrue( id > 0 && name > id && ddl.indexOf( "`SNUM` int(11) DEFAULT NULL" ) > name, ddl );
    // Besides the three declared indexes, a unique key xSID on SID is expected.
    assertTrue( ddl.contains( "UNIQUE KEY `xSID` (`SID`)" ) && ddl.contains( "UNIQUE KEY `uSNUM` (`SNUM`)" )
      && ddl.contains( "KEY `iSNAME` (`SNAME`)" ) && ddl.contains( "KEY `nSID` (`SID`)" ), ddl );

    // a new column, a longer one, another type, another index, and a column only in MariaDB
    sql( "insert into Dctables values ('TSNW','TstSql','N')", "update Dcfields set MAXLEN=30 where COLID='TSNA'",
      "update Dcfields set VR='SH' where COLID='TSNU'", "update Dcfldndx set NDX='SNAME,SNUM' where NAME='iSNAME'",
      "alter table TstSql add OLDC int", "insert into TstSql (SNAME, OLDC) values ('a', 5)" );
    // The other changes are still applied, as the DDL checked next shows; only the dropping of
    // OLDC is held back.
    assertEquals( -1, run( "TstSql" ), "OLDC holds a value: kept" );
    ddl = query( "show create table TstSql" );
    assertTrue( ddl.contains( "`SNAME` varchar(30) NOT NULL DEFAULT '',\n  `SNEW` varchar(10) DEFAULT 'abc',\n"
      + "  `SNUM` varchar(16) DEFAULT NULL" ), ddl );
    assertTrue( ddl.contains( "KEY `iSNAME` (`SNAME`,`SNUM`)" ) && ddl.contains( "`OLDC`" ), ddl );
    // The removal script for OLDC is logged first, then the creation of the new TSNW column.
    assertEquals( "removeTstSql_OLDC.sh\ncreateTSNW.sh\n", Files.readString( LOG.toPath() ) );

    // Once OLDC is empty, the next run drops it and returns 0, and a run on a table already in
    // line returns 0 again.
    sql( "update TstSql set OLDC=NULL" );
    assertEquals( 0, run( "TstSql" ) );
    assertFalse( query( "show create table TstSql" ).contains( "OLDC" ) );
    assertEquals( 0, run( "TstSql" ) );
  }

  /** The archive table's object counts, taken from the study folders when the column is added. */
  @Test
  void archiveCountsComeFromTheFolders() throws Exception {
    // One study folder holding one file and one subfolder; the expected count of 1 shows that
    // subfolders are not counted.
    File study = new File( IMEnv.getEnv( "ARCHIVE_DIR" ), "TstA/tst.a1" );
    study.mkdirs();
    Files.writeString( new File( study, "o1" ).toPath(), "" );
    new File( study, "sub" ).mkdir();
    // Dropping NUMOFOBJ makes the run add it again, filling it from the folders; tst.a2 has no
    // folder, so it gets 0.
    sql( "alter table Dcarchive drop column NUMOFOBJ",
      "insert into Dcarchive (STYIUID, ARCHDIR) values ('tst.a1','TstA'),('tst.a2','TstA')" );
    try {
      assertEquals( 0, run( "Dcarchive" ) );
      assertEquals( "1", query( "select NUMOFOBJ from Dcarchive where STYIUID='tst.a1'" ) );
      assertEquals( "0", query( "select NUMOFOBJ from Dcarchive where STYIUID='tst.a2'" ), "no folder" );
    } finally {
      // Removes the test rows even when an assertion fails; the column itself has already been
      // restored by the run.
      sql( "delete from Dcarchive where STYIUID like 'tst.a%'" );
    }
  }

  @Test
  void unknownTableIsSkipped() throws Exception {
    // A table without a description is skipped: the status is still 0 and no table is created.
    assertEquals( 0, run( "TstNone" ) );
    assertNull( query( "show tables like 'TstNone'" ) );
  }

  /** The program without arguments, with the study, object and report tables set to test tables. */
  @Test
  void mainConvertsAddedColumnsAndSeedsGroups() throws Exception {
    // Creates the study and object test tables first; at this point TstStudy holds only ID and
    // STYIUID.
    assertEquals( 0, run( "TstStudy", "TstObject" ) );
    assertTrue( query( "show create table TstStudy" ).contains( "(\n  `ID` bigint(20) NOT NULL AUTO_INCREMENT,\n"
      + "  `STYIUID` varchar(64) NOT NULL DEFAULT '',\n  UNIQUE KEY `xID` (`ID`)" ) );
    // Describes three more study columns and the groups table only now, so the program run below
    // must add and fill them in tables that already hold rows.
    sql( "insert into TstStudy (STYIUID) values ('u1'),('u2')",
      "insert into TstObject (STYIUID,SOPIUID,IROWS,ICOLUMNS) values ('u1','s2',1,1),('u1','s1',1,1),('u1','s0',0,0)",
      "insert into Dctables values ('PRIO','TstStudy','N'),('NOBJ','TstStudy','N'),('MINS','TstStudy','N'),"
        + "('GRID','TstGroups','N'),('GRRI','TstGroups','N')" );
    // Runs main in a new JVM with the same class path, because the table names are read from
    // environment variables that this process cannot change.
    ProcessBuilder pb = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java", "-cp",
      System.getProperty( "java.class.path" ), "cases.SqlTables" ).inheritIO();
    pb.environment().put( "STUDYTBL", "TstStudy" );
    pb.environment().put( "OBJECTTBL", "TstObject" );
    pb.environment().put( "REPORTTBL", "TstGroups" ); // so that the third default table is the groups table
    pb.environment().put( "GROUPSTBL", "TstGroups" );
    assertEquals( 0, pb.start().waitFor() );
    assertEquals( "2", query( "select count(*) from TstStudy where PRIORITY=20" ) );
    // u1 has three objects; s0, with zero rows and columns, is not taken as MINSOPIUID even though
    // it sorts before s1.
    assertEquals( "3 s1", query( "select concat(NUMOFOBJ,' ',MINSOPIUID) from TstStudy where STYIUID='u1'" ) );
    // A study without objects keeps NUMOFOBJ null and gets this fixed MINSOPIUID.
    assertEquals( "ZZZZZZZ", query( "select MINSOPIUID from TstStudy where STYIUID='u2' and NUMOFOBJ is null" ) );
    assertEquals( "7", query( "select count(*) from TstGroups" ) );
    assertEquals( "Hopdsbclxev", query( "select RIGHTS from TstGroups where ID='Scheduler'" ) );
  }
}
