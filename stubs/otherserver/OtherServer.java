/*
 * Stand-in for the other server of this product (the parent server or a peer hub), which is not
 * rebuilt here. It listens on 127.0.0.1:$HTTP_PORT, parses each request (query, form data,
 * multipart with files) and answers from it:
 *   /dotcom/syncStudy.jsp    stores the rows of each table in ROOT/sync/<cStudy>/<table> (the
 *                            fields line, then one line a row) and answers "#RESULT: OK"
 *   /dotcom/getObjects.jsp   answers a tar.gz of the folder ROOT/objects/<cStudy> without the
 *                            cExcept files (a plain file there is sent as it is), 404 without
 *   /dotcom/putObjects.jsp   unpacks the posted tar.gz files into ROOT/objects/<cStudy>
 *   /dotcom/obsoleteStudy.jsp marks the study obsolete: an empty file ROOT/obsolete/<cStudy>
 *   these and lockStudy.jsp, /cases/savechanges.jsp answer "#RESULT: OK" when their
 *                            parameters are there (not empty)
 * Files posted are kept in ROOT/files/<n>/; every request's parameters are kept in received().
 * Start:  . ./settings.sh && java stubs/otherserver/OtherServer.java [ROOT]   (ROOT: $TMP/otherserver)
 * Tests:  OtherServer.get() (stubs/ is a test source folder of the pom).
 */
package otherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OtherServer {
  static OtherServer s_server;
  static final Map<String, String[]> REQUIRED = Map.of(
    "/dotcom/syncStudy.jsp", new String[] { "cStudy", "cNumTables" },
    "/dotcom/getObjects.jsp", new String[] { "cStudy", "cSession" },
    "/dotcom/putObjects.jsp", new String[] { "cStudy" },
    "/dotcom/obsoleteStudy.jsp", new String[] { "cStudy", "cSession" },
    "/dotcom/lockStudy.jsp", new String[] { "cStudy", "cSession", "cOp" },
    "/cases/savechanges.jsp", new String[0] );

  File m_root;
  List<Map<String, String>> m_received = new ArrayList<>();
  Map<String, Object[]> m_next = new HashMap<>();

  public static void main( String[] args ) throws IOException {
    new OtherServer( Integer.parseInt( System.getenv( "HTTP_PORT" ) ),
      new File( args.length > 0 ? args[0] : System.getenv( "TMP" ) + "/otherserver" ) );
    System.out.println( "other server stand-in on 127.0.0.1:" + System.getenv( "HTTP_PORT" ) );
  }

  /** The stand-in on $HTTP_PORT holding $TMP/otherserver; started on the first call. */
  public static synchronized OtherServer get() throws IOException {
    if( s_server == null )
      s_server = new OtherServer( Integer.parseInt( System.getenv( "HTTP_PORT" ) ),
        new File( System.getenv( "TMP" ) + "/otherserver" ) );
    return s_server;
  }

  public OtherServer( int port, File root ) throws IOException {
    m_root = root;
    HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", port ), 0 );
    server.createContext( "/", x -> {
      try {
        handle( x );
      } catch( Exception e ) {
        reply( x, 500, e.toString() );
      }
    } );
    server.start();
  }

  public File getRoot() {
    return m_root;
  }

  /** The parameters of the requests a page got, oldest first (repeated names joined by \n). */
  public synchronized List<Map<String, String>> received( String page ) {
    List<Map<String, String>> l = new ArrayList<>();
    for( Map<String, String> p : m_received )
      if( page.equals( p.get( "PAGE" ) ) )
        l.add( p );
    return l;
  }

  /** The next request to page gets this answer instead (to try a server that fails). */
  public synchronized void answerNext( String page, int code, String body ) {
    m_next.put( page, new Object[] { code, body } );
  }

  synchronized void handle( HttpExchange x ) throws IOException, InterruptedException {
    String page = x.getRequestURI().getPath();
    Map<String, String> p = new LinkedHashMap<>();
    p.put( "PAGE", page );
    File files = new File( m_root, "files/" + m_received.size() );
    parseForm( p, x.getRequestURI().getRawQuery() );
    byte[] body = x.getRequestBody().readAllBytes();
    String type = x.getRequestHeaders().getFirst( "Content-Type" );
    if( type != null && type.startsWith( "multipart/form-data" ) )
      parseMultipart( p, body, type.substring( type.indexOf( "boundary=" ) + 9 ), files );
    else
      parseForm( p, new String( body, StandardCharsets.ISO_8859_1 ) );
    m_received.add( p );
    Object[] next = m_next.remove( page );
    if( next != null ) {
      reply( x, (Integer) next[0], (String) next[1] );
      return;
    }
    if( !REQUIRED.containsKey( page ) ) {
      reply( x, 404, "Not found" );
      return;
    }
    for( String name : REQUIRED.get( page ) )
      if( p.get( name ) == null || p.get( name ).isEmpty() ) {
        reply( x, 200, "#RESULT: FAILED " + name + " missing\n" );
        return;
      }
    if( p.size() < 2 ) {
      reply( x, 200, "#RESULT: FAILED nothing posted\n" );
      return;
    }
    if( page.endsWith( "syncStudy.jsp" ) ) {
      File dir = new File( m_root, "sync/" + p.get( "cStudy" ) );
      dir.mkdirs();
      for( int i = 0; i < Integer.parseInt( p.get( "cNumTables" ) ); i++ )
        Files.writeString( new File( dir, p.get( "cTableName" + i ) ).toPath(),
          p.get( "cFields" + i ) + "\n" + p.get( "cValues" + i ) );
    } else if( page.endsWith( "getObjects.jsp" ) ) {
      File f = new File( m_root, "objects/" + p.get( "cStudy" ) );
      if( f.isFile() ) {
        reply( x, 200, Files.readAllBytes( f.toPath() ) );
        return;
      }
      if( !f.isDirectory() ) {
        reply( x, 404, "No objects" );
        return;
      }
      List<String> cmd = new ArrayList<>( List.of( "tar", "czf", "-", "-C", f.getPath() ) );
      if( p.get( "cExcept" ) != null )
        for( String name : p.get( "cExcept" ).split( "\n" ) )
          cmd.add( "--exclude=" + name );
      cmd.add( "." );
      Process tar = new ProcessBuilder( cmd ).start();
      byte[] tgz = tar.getInputStream().readAllBytes();
      reply( x, tar.waitFor() == 0 ? 200 : 500, tgz );
      return;
    } else if( page.endsWith( "putObjects.jsp" ) ) {
      File dir = new File( m_root, "objects/" + p.get( "cStudy" ) );
      dir.mkdirs();
      for( String f : p.values() )
        if( f.startsWith( files.getPath() + "/" )
          && new ProcessBuilder( "tar", "xzf", f, "-C", dir.getPath() ).start().waitFor() != 0 ) {
          reply( x, 200, "#RESULT: FAILED " + f + " is not a tar.gz\n" );
          return;
        }
    } else if( page.endsWith( "obsoleteStudy.jsp" ) ) {
      new File( m_root, "obsolete" ).mkdirs();
      Files.writeString( new File( m_root, "obsolete/" + p.get( "cStudy" ) ).toPath(), "" );
    }
    reply( x, 200, "#RESULT: OK\n" );
  }

  static void put( Map<String, String> p, String name, String value ) {
    p.merge( name, value, ( a, b ) -> a + "\n" + b );
  }

  static void parseForm( Map<String, String> p, String form ) {
    if( form == null || form.isEmpty() )
      return;
    for( String pair : form.split( "&" ) ) {
      int eq = pair.indexOf( '=' );
      if( eq > 0 )
        put( p, URLDecoder.decode( pair.substring( 0, eq ), StandardCharsets.UTF_8 ),
          URLDecoder.decode( pair.substring( eq + 1 ), StandardCharsets.UTF_8 ) );
    }
  }

  /** The parts of a multipart body; a file part is saved in dir and its value is the path. */
  static void parseMultipart( Map<String, String> p, byte[] body, String boundary, File dir ) throws IOException {
    String s = new String( body, StandardCharsets.ISO_8859_1 );
    String delim = "--" + boundary.replace( "\"", "" );
    int pos = s.indexOf( delim );
    while( pos > -1 && !s.startsWith( "--", pos + delim.length() ) ) {
      int end = s.indexOf( "\r\n" + delim, pos );
      if( end < 0 )
        throw new IOException( "multipart body without its end" );
      String part = s.substring( pos + delim.length() + 2, end );
      int head = part.indexOf( "\r\n\r\n" );
      byte[] content = part.substring( head + 4 ).getBytes( StandardCharsets.ISO_8859_1 );
      String name = attribute( part.substring( 0, head ), "name" );
      String file = attribute( part.substring( 0, head ), "filename" );
      if( file != null ) {
        dir.mkdirs();
        File f = new File( dir, new File( file ).getName() );
        Files.write( f.toPath(), content );
        put( p, name, f.getPath() );
      } else
        put( p, name, new String( content, StandardCharsets.UTF_8 ) );
      pos = end + 2;
    }
  }

  static String attribute( String head, String key ) {
    Matcher m = Pattern.compile( "; " + key + "=\"([^\"]*)\"" ).matcher( head );
    return m.find() ? m.group( 1 ) : null;
  }

  static void reply( HttpExchange x, int code, String body ) throws IOException {
    reply( x, code, body.getBytes( StandardCharsets.UTF_8 ) );
  }

  static void reply( HttpExchange x, int code, byte[] body ) throws IOException {
    x.sendResponseHeaders( code, body.length == 0 ? -1 : body.length );
    x.getResponseBody().write( body );
    x.close();
  }
}
