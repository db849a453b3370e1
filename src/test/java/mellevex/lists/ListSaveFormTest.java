/*
 * Renders the HTML of the list save form for a session and a worklist table descriptor, with
 * different user rights, list types and request parameters. An empty string means no form is
 * offered. The request's cContext, cList and cFolder values and the list files under
 * VAR/lists/<user> decide between an owner select, a hidden owner field and no form.
 */
package mellevex.lists;

import static mellevex.imtables.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.imtables.WorklistProperties;
import mellevex.tables.TableDescriptor;
import mellevex.util.Helper;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class ListSaveFormTest {
  /**
   * JUnit creates one test instance per method by default, so each test starts with a fresh
   * request. Within listStates the parameters build up from step to step.
   */
  MockHttpServletRequest req = new MockHttpServletRequest();

  /**
   * With null rights the session keeps the rights from the database group; otherwise regRights is
   * overwritten.
   */
  String form( String user, String rights, int type ) throws Exception {
    IMSession s = session( user, req );
    if( rights != null )
      s.regRights = rights;
    TableDescriptor td = worklist( user, null );
    td.setTableProperties( new WorklistProperties() );
    return ListSaveForm.getListSaveForm( type, s, td );
  }

  static void sql( String q ) throws Exception {
    IMEnv.getDB().createStatement().executeUpdate( q );
  }

  @AfterAll
  static void end() throws Exception {
    // Removes the user and group that adminSavesNewList inserts.
    sql( "delete from Dcaccess where ID='lsadmin'" );
    sql( "delete from Dcgroups where ID='lsadmins'" );
  }

  @Test
  void adminSavesNewList() throws Exception {
    // The admin's rights AIO@ come from its group, because form gets null rights here.
    sql( "insert into Dcaccess (ID, AGROUP) values ('lsadmin', 'lsadmins')" );
    sql( "insert into Dcgroups (ID, RIGHTS) values ('lsadmins', 'AIO@')" );
    // The quote in cContext must come back as &quot; in the hidden field.
    req.setParameter( "cContext", "c\"1" );
    String f = form( "lsadmin", null, 0 );
    assertTrue( f.contains( "name=\"cContext\" value=\"c&quot;1\"" ), f );
    // An admin picks the owner: himself (selected), his group with # written as &#35;, and
    // @system.
    assertTrue( f.matches( "(?s).*<SELECT name=cListUser.*<OPTION value=\"lsadmin\" selected>lsadmin\n.*"
      + "<OPTION value=\"&#35;lsadmins\">#lsadmins\n.*<OPTION value=\"@system\">@system\n</select>.*" ), f );
    // Type 0 lists default, prefetch, prefetch-lite, .access and .archive, with "new" selected.
    assertTrue( f.matches( "(?s).*\"default\">Default\n.*\"prefetch\">.*\"prefetch-lite\">.*\".access\">.*\".archive\">.*"
      + "<OPTION value=\"new\" SELECTED>New\n</select>.*" ), f );
  }

  @Test
  void rightsAndListTypes() throws Exception {
    // Without A, the owner is a hidden field fixed to the user, and .access and .archive are left
    // out.
    String f = form( "lsuser", "IO@", 0 );
    assertTrue( f.contains( "<input type=\"hidden\" name=\"cListUser\" value=\"lsuser\">" ), f );
    assertTrue( f.contains( "prefetch" ) && !f.contains( ".access" ) && !f.contains( ".archive" ), f );
    // Type 1 still shows the owner select but offers none of prefetch, .access or .archive.
    f = form( "lsadmin2", "AIO@", 1 );
    assertTrue( f.contains( "<SELECT name=cListUser" ), f );
    assertFalse( f.contains( "prefetch" ) || f.contains( ".access" ) || f.contains( ".archive" ), f );
    // Rights AO@, which lack I, give no form at all.
    assertEquals( "", form( "lsadmin2", "AO@", 0 ) );
  }

  @Test
  void listStates() throws Exception {
    // A user name built with the fixture prefix P keeps its list folder apart from others.
    String o = "ls" + P;
    Helper.writeTextFile( VAR + "/lists/" + o + "/x", "" );
    Helper.writeTextFile( VAR + "/lists/" + o + "/y", "" );
    // Two existing lists named in cList give a form with the owner fixed.
    req.addParameter( "cList", "x", "y" );
    String f = form( o, "AI", 0 );
    assertTrue( f.contains( "name=\"cListUser\" value=\"" + o + "\"" ), f );
    // One existing list gives no form; an unknown list z or an empty cList gives the owner select.
    req.setParameter( "cList", "x" );
    assertEquals( "", form( o, "AI", 0 ) );
    req.setParameter( "cList", "z" );
    assertTrue( form( o, "AI", 0 ).contains( "<SELECT name=cListUser" ) );
    req.setParameter( "cList", "" );
    assertTrue( form( o, "AI", 0 ).contains( "<SELECT name=cListUser" ) );
    req.removeParameter( "cList" );
    assertTrue( form( o, "AI", 0 ).length() > 0 );
    // Once a default list exists, the form disappears when no cList is given.
    Helper.writeTextFile( VAR + "/lists/" + o + "/default", "" );
    assertEquals( "", form( o, "AI", 0 ) );
    // Under cFolder Worklist an unknown list still gets a form, but under cFolder mine it does
    // not.
    req.setParameter( "cFolder", "Worklist" );
    req.setParameter( "cList", "z" );
    assertTrue( form( o, "AI", 0 ).length() > 0 );
    req.setParameter( "cFolder", "mine" );
    assertEquals( "", form( o, "AI", 0 ) );
  }
}
