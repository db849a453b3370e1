package mellevex.imsession;

import mellevex.http.IMRequest;
import mellevex.jsputil.IMAdminToolbox;

import java.sql.SQLException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

/**
 * The web session of a user as a page sees it: the user, its rights, the request and the page
 * output.
 */
public class IMSession {
  public JspWriter out;
  public HttpServletRequest request;
  public IMRequest imRequest;
  /** the logged-in user */
  public String regID;
  /** the right letters of the user's group */
  public String regRights = "";
  public String regCookie;
  /** "scheme://host[:port]", the prefix of absolute URLs */
  public String httpx_host;
  public Properties sessionVariables = new Properties();
  public boolean bIsMSIE;
  public String _sid;

  /**
   * The session of the request's remote user, with the rights of that user's group from the
   * access and groups tables.
   */
  public IMSession( HttpServletRequest request, JspWriter out ) throws SQLException {
    this.request = request;
    this.out = out;
    imRequest = new IMRequest( request );
    regID = request.getRemoteUser();
    _sid = request.getSession( true ).getId();
    regCookie = _sid;
    int port = request.getServerPort();
    boolean defaultPort = port <= 0 || ( port == 80 && "http".equals( request.getScheme() ) )
      || ( port == 443 && "https".equals( request.getScheme() ) );
    httpx_host = request.getScheme() + "://" + request.getServerName() + ( defaultPort ? "" : ":" + port );
    String agent = request.getHeader( "User-Agent" );
    bIsMSIE = agent != null && ( agent.indexOf( "MSIE" ) > -1 || agent.indexOf( "Trident" ) > -1 );
    if( regID != null )
      regRights = IMAdminToolbox.getUserRights( regID );
  }

  /** True for a text browser. */
  public boolean isLynx() {
    String agent = ( request == null ) ? null : request.getHeader( "User-Agent" );
    return agent != null && agent.indexOf( "Lynx" ) > -1;
  }

  public boolean hasRight( String right ) {
    return regRights != null && regRights.indexOf( right ) > -1;
  }

  /** The user whose lists and settings the session shows: the logged-in user. */
  public String getProfileUser() {
    return regID;
  }
}
