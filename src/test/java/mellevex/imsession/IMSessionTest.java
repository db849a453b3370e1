package mellevex.imsession;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class IMSessionTest {
  @Test
  void adminUserHasTheAdminRights() throws Exception {
    String user = "g3test" + System.nanoTime() % 1000000;
    PreparedStatement ps = IMEnv.getDB().prepareStatement(
      "insert into " + IMEnv.getEnv( "ACCESSTBL" ) + " (ID, AGROUP) values (?, 'Admin')" );
    ps.setString( 1, user );
    ps.executeUpdate();
    try {
      MockHttpServletRequest r = new MockHttpServletRequest( "GET", "/cases/getpbs.jsp" );
      r.setRemoteUser( user );
      IMSession s = new IMSession( r, null );
      assertEquals( user, s.regID );
      assertEquals( "ASBQDEFORTPHWopdsbclxe", s.regRights );
      assertTrue( s.hasRight( "O" ) && s.hasRight( "x" ) );
      assertFalse( s.hasRight( "v" ) );

      r.setRemoteUser( "nobody-" + user );
      assertEquals( "", new IMSession( r, null ).regRights );
    } finally {
      ps = IMEnv.getDB().prepareStatement( "delete from " + IMEnv.getEnv( "ACCESSTBL" ) + " where ID=?" );
      ps.setString( 1, user );
      ps.executeUpdate();
    }
  }
}
