package mellevex.imtables;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.tables.TableDescriptor;
import mellevex.util.Helper;

import java.io.StringWriter;
import java.sql.PreparedStatement;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockJspWriter;

/** Sessions, worklists and studies (in the database and on disk) for the tests; P is unique. */
public class Fixture {
  public static final String P = "t" + System.nanoTime() + ".", VAR = IMEnv.getEnv( "VAR" );
  public static StringWriter out = new StringWriter();

  public static IMSession session( String user, MockHttpServletRequest req ) throws Exception {
    req.setRemoteUser( user );
    return new IMSession( req, new MockJspWriter( out ) );
  }

  /** The worklist of user as the pages build it, with a SYUI filter unless syui is null. */
  public static TableDescriptor worklist( String user, String syui ) throws Exception {
    TableDescriptor td = new TableDescriptor( "/cases/index.jsp", false, false, false, false );
    td.setFieldManager( new IMSQLFieldManager( "Dcfields", "Dctypes", new String[] { "Dcstudy" } ) );
    WorklistTableParams p = new WorklistTableParams( session( user, new MockHttpServletRequest() ), user, false );
    if( syui != null )
      p.getFilters().setProperty( "SYUI", syui );
    td.setTableParams( p );
    td.setResult( new WorklistResult( td, true ) );
    return td;
  }

  /** A study row; with state, its store state on disk. */
  public static void study( String uid, String src, int mainst, String state ) throws Exception {
    PreparedStatement ps = IMEnv.getDB().prepareStatement( "insert into Dcstudy (STYIUID, SRCSTUDY, MAINST, PNAME) values (?,?,?,'Doe^Jane')" );
    ps.setString( 1, P + uid );
    ps.setString( 2, P + src );
    ps.setInt( 3, mainst );
    ps.executeUpdate();
    if( state != null )
      Helper.writeTextFile( VAR + "/repository/data/" + P + uid + "/.info/storestate", state );
  }

  public static void clean() throws Exception {
    PreparedStatement ps = IMEnv.getDB().prepareStatement( "delete from Dcstudy where STYIUID like ?" );
    ps.setString( 1, P + "%" );
    ps.executeUpdate();
  }
}
