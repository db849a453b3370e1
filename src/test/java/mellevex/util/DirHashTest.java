/*
 * Checks that DirHash keeps a relative folder under root as a symbolic link to
 * sys/getHashed(path). The tests cover creating the link, repeating the create, and removing the
 * link alone or together with the hashed folder. They also show that files already in plain
 * folders under root move into the hashed tree and stay readable at their old paths.
 */
package mellevex.util;

import static org.junit.jupiter.api.Assertions.*;

import mellevex.imsession.IMEnv;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

class DirHashTest {
  /**
   * System.nanoTime keeps each run's folders apart, so leftovers from earlier runs cannot affect
   * the assertions.
   */
  static final String BASE = IMEnv.getEnv( "VAR" ) + "/dirhash-" + System.nanoTime();

  static boolean isLink( String path ) {
    return Files.isSymbolicLink( Path.of( path ) );
  }

  @Test
  void createAndRemove() throws Exception {
    String root = BASE + "/r1", sys = BASE + "/s1";
    String hashed = DirHash.getHashed( "s/x" );
    // A trailing slash gives the same hash, so "s/x/" and "s/x" share one hashed folder.
    assertEquals( hashed, DirHash.getHashed( "s/x/" ) );
    assertNotEquals( hashed, DirHash.getHashed( "s/y" ) );

    DirHash.createDirectory( root, sys, "s/x" );
    assertTrue( isLink( root + "/s/x" ) );
    Helper.writeTextFile( root + "/s/x/f", "1" );
    assertEquals( "1", Helper.readTextFile( sys + "/" + hashed + "/f" ) );
    // Creating an existing link again keeps its content.
    DirHash.createDirectory( root, sys, "s/x" );
    assertEquals( "1", Helper.readTextFile( root + "/s/x/f" ) );

    // With false, only the link under root goes; the hashed folder and its file f remain until the
    // call with true.
    DirHash.removeDirectory( root, sys, "s/x", false );
    assertFalse( new File( root + "/s/x" ).exists() || isLink( root + "/s/x" ) );
    assertTrue( new File( sys + "/" + hashed + "/f" ).exists() );
    DirHash.removeDirectory( root, sys, "s/x", true );
    assertFalse( new File( sys + "/" + hashed ).exists() );

    // an unhashed folder is removed as it is
    Helper.writeTextFile( root + "/u/f", "1" );
    DirHash.removeDirectory( root, sys, "u", false );
    assertFalse( new File( root + "/u" ).exists() );
  }

  /** The files of an unhashed a/ move into the hashed tree and stay reachable under root/a. */
  @Test
  void moveExistingFolder() throws Exception {
    String root = BASE + "/r2", sys = BASE + "/s2";
    Helper.writeTextFile( root + "/a/f1", "1" );
    Helper.writeTextFile( root + "/a/b/f2", "2" );
    Helper.writeTextFile( root + "/a/d/e/f3", "3" );

    DirHash.createDirectory( root, sys, "a/b/c" );
    assertEquals( "1", Helper.readTextFile( root + "/a/f1" ) );
    assertEquals( "2", Helper.readTextFile( root + "/a/b/f2" ) );
    assertEquals( "3", Helper.readTextFile( root + "/a/d/e/f3" ) );
    // f2 from the plain a/b and f3 from a/d/e now sit in their own hashed folders.
    assertEquals( "2", Helper.readTextFile( sys + "/" + DirHash.getHashed( "a/b" ) + "/f2" ) );
    assertEquals( "3", Helper.readTextFile( sys + "/" + DirHash.getHashed( "a/d/e" ) + "/f3" ) );
    assertTrue( isLink( root + "/a/b/c" ) );
    assertTrue( new File( sys + "/" + DirHash.getHashed( "a/b/c" ) ).isDirectory() );

    // removing a/b with its hashed folder takes the hashed folder of a/b/c along
    DirHash.removeDirectory( root, sys, "a/b", true );
    assertFalse( new File( sys + "/" + DirHash.getHashed( "a/b" ) ).exists() );
    assertFalse( new File( sys + "/" + DirHash.getHashed( "a/b/c" ) ).exists() );
    assertFalse( isLink( root + "/a/b" ) );
    assertEquals( "3", Helper.readTextFile( root + "/a/d/e/f3" ) );
  }
}
