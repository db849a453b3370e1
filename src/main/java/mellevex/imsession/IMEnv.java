package mellevex.imsession;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The environment of the server: settings, the database connection and the configuration files.
 */
public class IMEnv {
  /** Configuration files, by their names under $CONF. */
  public static final String GUI_CONF = "gui.properties";
  public static final String ARCHIVE_CONF = "archive.properties";
  static final String MESSAGES = "messages.properties";

  static Connection m_db = null;

  /** A setting, read from the process environment; null when it is not set. */
  public static String getEnv( String name ) {
    return System.getenv( name );
  }

  /**
   * The shared connection to the imagemedical database, opened again when it was closed.
   */
  public static synchronized Connection getDB() throws SQLException {
    if( m_db == null || m_db.isClosed() ) {
      String host = getEnv( "MYSQL_HOST" );
      if( host == null ) host = "localhost";
      String url = "jdbc:mysql://" + host + ":" + getEnv( "MYSQL_TCP_PORT" ) + "/imagemedical"
        + "?dontTrackOpenResources=true&jdbcCompliantTruncation=false";
      try {
        Class.forName( getEnv( "MYSQL_JDBC_DRIVER" ) );
      } catch( Throwable t ) {
        throw new SQLException( "No Environment for SQL connection!" );
      }
      m_db = DriverManager.getConnection( url, getEnv( "USER" ), null );
    }
    return m_db;
  }

  /** The text of key in the message resource, or the key itself when it has none. */
  public static String getLocalMessage( String key ) {
    return getConfigProperties( getEnv( "CONF" ) + "/" + MESSAGES ).getProperty( key, key );
  }

  /** One value of a configuration file under $CONF; null when it is not set. */
  public static String getConfigProperty( String file, String key ) {
    return getConfigProperties( getEnv( "CONF" ) + "/" + file ).getProperty( key );
  }

  /** The properties of a file; empty when the file cannot be read. */
  public static IMProperties getConfigProperties( String path ) {
    IMProperties p = new IMProperties();
    try( InputStream in = new FileInputStream( path ) ) {
      p.load( in );
    } catch( IOException e ) {
    }
    return p;
  }

  public static void debugLog( String msg ) {
    Helper.DEBUG( "IMEnv", msg );
  }

  /** The configuration of this server among the cooperating servers. */
  public static DotcomConfig getDotcomConfig() throws IMException {
    return DotcomConfig.getConfig();
  }
}
