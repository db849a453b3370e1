package mellevex.util;

/**
 * Reads a properties file and reads it again when it changes on disk.
 */
public class IMPropsConfigReader {
  public IMPropsConfigReader( String fileName ) {
    throw new UnsupportedOperationException( "Hashed repository folders, two-file configuration, loose matching: DirHash, DualPropsConfigReader, LooseMatching" );
  }

  /** Reads the file again if it changed on disk. */
  public void checkAndLoad() {
    throw new UnsupportedOperationException( "Hashed repository folders, two-file configuration, loose matching: DirHash, DualPropsConfigReader, LooseMatching" );
  }

  public IMPropsConfiguration getConfiguration() {
    throw new UnsupportedOperationException( "Hashed repository folders, two-file configuration, loose matching: DirHash, DualPropsConfigReader, LooseMatching" );
  }
}
