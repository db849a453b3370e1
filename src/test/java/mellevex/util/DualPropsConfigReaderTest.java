/*
 * Reads a key from the first of two properties files that has it, with a default when neither
 * does, and picks up a file's changes without building a new reader.
 */
package mellevex.util;

import static org.junit.jupiter.api.Assertions.*;

import mellevex.imsession.IMEnv;
import org.junit.jupiter.api.Test;

import java.io.File;

class DualPropsConfigReaderTest {
  @Test
  void firstFileWinsAndChangesAreSeen() {
    String dir = IMEnv.getEnv( "TMP" ) + "/dualprops-" + System.nanoTime();
    Helper.writeTextFile( dir + "/1.properties", "k=1\n" );
    Helper.writeTextFile( dir + "/2.properties", "k=2\nm=3\n" );
    DualPropsConfigReader r = new DualPropsConfigReader( dir + "/1.properties", dir + "/2.properties" );
    assertEquals( "1", r.getProperty( "k", "d" ) );
    assertEquals( "3", r.getProperty( "m", "d" ) );
    assertEquals( "d", r.getProperty( "z", "d" ) );
    // Copying into a TreeMap sorts the keys, so the string is stable.
    assertEquals( "{k=1, m=3}", new java.util.TreeMap<Object, Object>( r.getProperties() ).toString() );

    File f = new File( dir + "/1.properties" );
    long t = f.lastModified();
    Helper.writeTextFile( f.getPath(), "m=9\n" );
    // Moving the timestamp two seconds ahead makes the rewrite visible even when the file system
    // stores times too coarsely to tell two writes in the same second apart.
    f.setLastModified( t + 2000 );
    // File 1 no longer has k, so k now comes from file 2.
    assertEquals( "2", r.getProperty( "k", "d" ) );
    assertEquals( "9", r.getProperty( "m", "d" ) );
  }
}
