/*
 * Builds small DICOM files byte by byte, reads them back and checks the values a DataExtractor
 * derives for database columns, then checks how ImageDicomFile.moveTemp2Processed sorts one
 * object's files among the temp, processed and cache directories. el encodes one element from a
 * "gggg,eeee,VR=value" string through le. write wraps those elements in a preamble and meta header
 * and reads the file back. state writes the study's storestate file and loads it, and its result
 * is passed to getExtractor, so it must run first.
 */
package mellevex.dicom;

import static org.junit.jupiter.api.Assertions.*;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;
import mellevex.util.RepositoryHandler;
import mellevex.util.StoreState;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

class DataExtractorTest {
  /**
   * Made unique per run from the clock, so studies and storestate files from earlier runs do not
   * collide.
   */
  static final String UID = "1.2.826.0.4." + System.currentTimeMillis();

  /**
   * Writes the low n bytes of v, least significant first: le(o, 0x1115, 2) writes 0x15 then 0x11,
   * and le(o, -1, 4) writes four 0xFF bytes, which is the undefined length.
   */
  static void le( ByteArrayOutputStream o, long v, int n ) {
    for( int i = 0; i < n; i++ )
      o.write( (int) ( v >> 8 * i ) );
  }

  /** "gggg,eeee,VR=value", or SEQ: a sequence of undefined length with one item. */
  static void el( ByteArrayOutputStream o, boolean explicit, String s ) {
    if( s.equals( "SEQ" ) ) {
      le( o, 0x8, 2 ); le( o, 0x1115, 2 );
      // An explicit SQ has two reserved zero bytes before its 4-byte length, like OW.
      if( explicit ) { o.writeBytes( "SQ".getBytes() ); le( o, 0, 2 ); }
      // Per the DICOM standard, fffe,e000 opens an item, fffe,e00d ends it and fffe,e0dd ends the
      // sequence; undefined-length item and sequence close with these markers instead of a byte
      // count.
      le( o, -1, 4 ); le( o, 0xfffe, 2 ); le( o, 0xe000, 2 ); le( o, -1, 4 );
      el( o, explicit, "0008,1150,UI=1.2" );
      le( o, 0xfffe, 2 ); le( o, 0xe00d, 2 ); le( o, 0, 4 );
      le( o, 0xfffe, 2 ); le( o, 0xe0dd, 2 ); le( o, 0, 4 );
      return;
    }
    // The positions are fixed: the group is at 0-3, the element at 5-8, the VR at 10-11 and the
    // value from 13 on.
    String vr = s.substring( 10, 12 ), v = s.substring( 13 );
    // Values must have even length, so an odd one gets a trailing space: "1.2" is written as the 4
    // bytes "1.2 ".
    byte[] b = ( v.length() % 2 == 0 ? v : v + " " ).getBytes();
    le( o, Integer.parseInt( s.substring( 0, 4 ), 16 ), 2 );
    le( o, Integer.parseInt( s.substring( 5, 9 ), 16 ), 2 );
    // Implicit encoding writes no VR and a 4-byte length; explicit OW needs two reserved bytes and
    // a 4-byte length, and every other VR used here a 2-byte length.
    if( !explicit )
      le( o, b.length, 4 );
    else if( vr.equals( "OW" ) ) {
      o.writeBytes( "OW".getBytes() ); le( o, 0, 2 ); le( o, b.length, 4 );
    } else {
      o.writeBytes( vr.getBytes() ); le( o, b.length, 2 );
    }
    o.writeBytes( b );
  }

  static DicomFile write( String name, boolean explicit, String... els ) throws Exception {
    ByteArrayOutputStream meta = new ByteArrayOutputStream(), o = new ByteArrayOutputStream();
    // The meta group is always explicit and goes into its own buffer first, because its size is
    // written ahead of it; the transfer syntax UID gets the .1 suffix only for explicit files, so
    // it matches how the dataset is encoded.
    el( meta, true, "0002,0010,UI=1.2.840.10008.1.2" + ( explicit ? ".1" : "" ) );
    o.write( new byte[128] );
    o.writeBytes( "DICM".getBytes() );
    // le(o, 2, 4) writes tag 0002,0000 in one call (bytes 02 00 00 00), followed by VR UL, length
    // 4 and the meta size.
    le( o, 2, 4 ); o.writeBytes( "UL".getBytes() ); le( o, 4, 2 ); le( o, meta.size(), 4 );
    o.writeBytes( meta.toByteArray() );
    for( String s : els )
      el( o, explicit, s );
    // Files land in TMP under a fixed name, so each test uses names of its own.
    File f = new File( IMEnv.getEnv( "TMP" ), name );
    java.nio.file.Files.write( f.toPath(), o.toByteArray() );
    return DicomFile.read( f.getPath(), true );
  }

  static StoreState state( String uid, String content ) throws Exception {
    // The storestate file under .info must exist before load reads it.
    Helper.writeTextFile( RepositoryHandler.getLocation( RepositoryHandler.DATA, uid ) + "/.info/storestate", content );
    StoreState st = new StoreState( uid );
    st.load();
    return st;
  }

  @Test
  void singleFile() throws Exception {
    // The series date 20230101 in 0008,0021 is expected to lose to the study date and time, and
    // NOOFFRAMES is expected to be 1 for pixel data without 0028,0008.
    DicomFile f = write( "single.dcm", true, "0008,0020,DA=20240305", "0008,0030,TM=101500", "0008,0060,CS=CT",
      "0008,0021,DA=20230101", "0010,0010,PN=Doe^Jane", "0020,000D,UI=" + UID, "7FE0,0010,OW=xxxx" );
    DataExtractor x = DicomFile.getExtractor( new DicomFile[] { f }, state( UID, "SourceStudy=1.2.99\n" ) );
    x.calcTheDateTime();
    assertEquals( "CT", x.getValueForDbName( "MODALITY" ) );
    assertEquals( "1", x.getValueForDbName( "NOOFFRAMES" ) );
    assertEquals( UID, x.getValueForDbName( "STYIUID" ) );
    assertEquals( "Doe^Jane", x.getValueForDbName( "PNAME" ) );
    assertEquals( "20240305", x.getValueForDbName( "THEDATE" ) );
    assertEquals( "101500", x.getValueForDbName( "THETIME" ) );
    // SRCSTUDY is expected from the SourceStudy line of the storestate.
    assertEquals( "1.2.99", x.getValueForDbName( "SRCSTUDY" ) );
    assertEquals( "S", x.getValueForDbName( "FOLDERLF" ) );
  }

  /** A multi-frame image and an implicit VR object without pixel data, no study date. */
  @Test
  void multiFile() throws Exception {
    // The implicit file puts the sequence before PN, so the name is only found if the
    // undefined-length sequence is stepped over.
    DicomFile[] f = { write( "multi.dcm", true, "0008,0022,DA=20240306", "0008,0032,TM=090000",
        "0008,0060,CS=MR", "0020,000D,UI=" + UID, "0028,0008,IS=3", "7FE0,0010,OW=xxxx" ),
      write( "implicit.dcm", false, "0008,0021,DA=20240306", "0008,0031,TM=083000", "0008,0060,CS=SR",
        "0008,0023,DA=20240307", "0008,0033,TM=070000", "SEQ", "0010,0010,PN=Roe^Ann" ) };
    // With an empty storestate, SRCSTUDY is expected to fall back to the study UID.
    DataExtractor x = DicomFile.getExtractor( f, state( UID, "" ) );
    x.calcTheDateTime();
    assertEquals( "MR", x.getValueForDbName( "MODALITY" ) );
    assertEquals( "Roe^Ann", x.getValueForDbName( "PNAME" ) );
    // Neither file has a study date. 20240306 083000 is the earliest of the pairs 20240306 090000,
    // 20240306 083000 and 20240307 070000, so date and time are compared as a pair and the later
    // date with the earlier time is not chosen.
    assertEquals( "20240306", x.getValueForDbName( "THEDATE" ) );
    assertEquals( "083000", x.getValueForDbName( "THETIME" ) );
    assertEquals( UID, x.getValueForDbName( "SRCSTUDY" ) );
    assertNull( x.getValueForDbName( "FOLDERLF" ) );
    // 3 is expected from 0028,0008, and 0 for the object without pixel data.
    assertEquals( "3", f[0].getValueForDbName( "NOOFFRAMES" ) );
    assertEquals( "0", f[1].getValueForDbName( "NOOFFRAMES" ) );
  }

  static TreeSet<String> names( String dir ) {
    // Sorted, so the toString comparison does not depend on directory order.
    return new TreeSet<String>( Arrays.asList( new File( dir ).list() ) );
  }

  @Test
  void moveTemp2Processed() throws Exception {
    // The ".9" suffix keeps this study apart from the UID the other tests use.
    String uid = UID + ".9", id = "1.2.3.4", tmp = IMEnv.getEnv( "TMP" ) + "/" + uid;
    String proc = RepositoryHandler.createDirectory( RepositoryHandler.PROCESSED, uid, false );
    String cache = RepositoryHandler.createDirectory( RepositoryHandler.CACHE, uid, false );
    // 1.2.3.45.jpg and 1.2.3.4.5.jpg share only a prefix with id and are expected to survive; the
    // other old files belong to id.
    for( String n : new String[] { "/1.2.3.4.jpg", "/1.2.3.45.jpg", "/1.2.3.4t.raw" } )
      Helper.writeTextFile( proc + n, "old" );
    for( String n : new String[] { "/1.2.3.4_2.jpg", "/1.2.3.4.sph", "/1.2.3.4.5.jpg" } )
      Helper.writeTextFile( cache + n, "old" );
    for( String n : new String[] { "", "t.raw", ".desc", "t.cw1", ".jpg" } )
      Helper.writeTextFile( tmp + "/" + id + n, "new" );
    ImageDicomFile.moveTemp2Processed( uid, id, new File( tmp ) );
    assertEquals( "[1.2.3.4, 1.2.3.4.desc, 1.2.3.45.jpg, 1.2.3.4t.cw1, 1.2.3.4t.raw]", names( proc ).toString() );
    assertEquals( "new", Helper.readTextFile( proc + "/1.2.3.4t.raw" ) );
    assertEquals( "[1.2.3.4.5.jpg, 1.2.3.4.jpg]", names( cache ).toString() );
    assertEquals( "new", Helper.readTextFile( cache + "/1.2.3.4.jpg" ) );
    assertEquals( 0, names( tmp ).size() );
  }
}
