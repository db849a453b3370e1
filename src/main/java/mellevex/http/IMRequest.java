package mellevex.http;

import mellevex.lists.ListDescriptor;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

/**
 * The request of a page, with the values the pages pass on.
 */
public class IMRequest {
  HttpServletRequest m_request;
  /** the value of cContext */
  public String m_context;

  public IMRequest( HttpServletRequest request ) {
    m_request = request;
    m_context = request.getParameter( "cContext" );
  }

  /** The request value of that name, or null. */
  public String getVal( String name ) {
    return m_request.getParameter( name );
  }

  /** The state of the list the request is showing. */
  public ListDescriptor getListDescriptor() throws SQLException {
    return new ListDescriptor( m_request );
  }
}
