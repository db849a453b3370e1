package mellevex.util;

import java.util.Properties;

/**
 * The properties read from a configuration file.
 */
public class IMPropsConfiguration {
  public Properties getProperties() {
    throw new UnsupportedOperationException( "Hashed repository folders, two-file configuration, loose matching: DirHash, DualPropsConfigReader, LooseMatching" );
  }
}
