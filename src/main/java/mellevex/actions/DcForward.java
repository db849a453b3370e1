/*
 * Sends each listed study to one or more configured targets. createParamInput queries the target
 * table for selectable ids and renders them with update, report-only and thumbnail checkboxes.
 * processParamInput stores the choices in m_prop: TARGET as space-separated ids, the other flags
 * as "yes" or absent. runActions splits TARGET again and looks up each target's type before
 * forwarding. Target ids are space-delimited throughout, so an id containing a space would be
 * split in two.
 */
package mellevex.actions;

import mellevex.dcprocessing.StudyForwarder;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.util.Helper;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/** Forward list action. */
public class DcForward extends DcAction
{
  @Override
  public String createParamInput( IMSession session )
  { Statement stmt = null;
    String query = null;
    StringBuffer work = new StringBuffer();
    boolean isDbOnly = false;
    try
    { isDbOnly = IMEnv.getDotcomConfig().getSelfDevice().isDbOnly();
    }
    catch( IMException ex )
    { Helper.ERRORLOG( "DcForward.createParamInput", ex.getMessage() );
    }
    // Padding with spaces lets indexOf match whole ids only. With TARGET "A1 B", option "A"
    // searches for " A " in " A1 B " and is not selected.
    String paddedTargets = " " + m_prop.getProperty( "TARGET", "" ) + " ";
    work.append( "</TR><TR bgcolor=\"#E0E0E0\">\n" +
                 "<TD align=right>Targets:</TD>"+
                 "<TD><SELECT multiple size=3 name=cTarget>\n" );
    // Any failure here, including the query, becomes a RuntimeException that carries the query
    // text.
    try
    { stmt = IMEnv.getDB().createStatement();
      // A db-only device lists only types W and V. Otherwise type H is excluded and type D is kept
      // only with service StrP, with the left join supplying SERVICE.
      query = "SELECT distinct ID FROM " + IMEnv.getEnv( "TARGETTBL" ) +
              " left join "+ IMEnv.getEnv( "DEVSERVTBL" ) + " ON ID=DEVICE " +
              "WHERE " + (isDbOnly ? "TYPE='W' OR TYPE='V'" : "TYPE<>'H' AND (TYPE<>'D' OR SERVICE='StrP')") + " order by ID";
      ResultSet rs = stmt.executeQuery( query );
      while( rs.next() )
      { String s = rs.getString( "ID" );
        String v = Helper.htmlEncode( s );
        String selected = (paddedTargets.indexOf( " " + s + " " ) == -1) ? "" : " SELECTED";
        work.append( "<OPTION " + selected + ">" + v + "\n" );
      }
      stmt.close();
    }
    catch( Throwable e )
    { throw new RuntimeException( query + " caused: " + Helper.toString( e ) );
    }

    work.append( "</SELECT></TD>\n" );
    
    if (!isDbOnly) {
        boolean doUpdates = !"yes".equals( m_prop.getProperty( "NOUPDATES" ) );
        boolean reportOnly = "yes".equals( m_prop.getProperty( "REPORTONLY" ) );

        work.append( "</TR><TR bgcolor=\"#E0E0E0\">\n" +
                     "<TD align=right>Updates:</TD>" +
                     "<TD><INPUT type=\"checkbox\" value=\"yes\" name=\"cUpdate\"" + (doUpdates ? " checked" : "") + ">" );
        work.append( "</TR><TR bgcolor=\"#E0E0E0\">\n" +
                     "<TD align=right>Report only:</TD>" +
                     "<TD><INPUT type=\"checkbox\" value=\"yes\" name=\"cReportOnly\"" + (reportOnly ? " checked" : "") + ">" );
    }
    
    boolean prefetchLite = m_prop.getProperty( "PREFETCHLITE", "" ).equals( "yes" );
    work.append( "</TR><TR bgcolor=\"#E0E0E0\">\n" +
                 "<TD align=right>Thumbnails only (Viewer only)</TD>" +
                 "<TD><INPUT type=\"checkbox\" value=\"yes\" name=\"cPrefetchLite\"" + (prefetchLite ? " checked" : "") + ">" );
    
    return work.toString();
  }

  @Override
  public void processParamInput( Map<String, String[]> p )
  { String[] param = p.get( "cTarget" );
    if(param != null && param.length != 0 )
    { StringBuffer work = new StringBuffer();
      for( int i = 0; i < param.length; i++ )
        work.append( ' ' ).append( param[i] );
      // Values are joined with a leading space that substring(1) drops, e.g. ["A","B"] gives "A
      // B". An absent cTarget keeps the stored TARGET.
      m_prop.setProperty( "TARGET", work.substring( 1 ) );
    }
    // The checkbox is positive while the property is negative: a checked box removes NOUPDATES and
    // updates are sent. In db-only mode the update and report-only boxes are not rendered, so
    // NOUPDATES is stored and REPORTONLY removed.
    param = p.get( "cUpdate" );
    // An absent or empty cUpdate stores NOUPDATES=yes; an unchecked box removes its flag.
    if( param == null || param.length == 0 || param[0] == null || "".equals( param[0] ) )
      m_prop.setProperty( "NOUPDATES", "yes" );
    else
      m_prop.remove( "NOUPDATES" );
    param = p.get( "cReportOnly" );
    if( param != null && param.length > 0 )
      m_prop.setProperty( "REPORTONLY", "yes" );
    else
      m_prop.remove( "REPORTONLY" );
    param = p.get( "cPrefetchLite" );
    if( param != null && param.length > 0 )
      m_prop.setProperty( "PREFETCHLITE", "yes" );
    else
      m_prop.remove( "PREFETCHLITE" );
  }

  @Override
  public String getExtension()
  { return( "fwd" ); }

  @Override
  public String getName()
  { return( "Forward" ); }

  @Override
  public String getReqRights()
  { return( "F" ); }

  @Override
  public void runActions(IMSession session, String sopIdList) throws IOException {
    StringTokenizer st = new StringTokenizer( sopIdList, "\n" );
    while( st.hasMoreTokens() )
    { String tmpId = st.nextToken();
      // The settings are re-read for every study; an empty TARGET yields no tokens and forwards
      // nothing.
      String targets = m_prop.getProperty( "TARGET", "" );
      boolean updates = !(m_prop.getProperty( "NOUPDATES", "" ).equals( "yes") );
      boolean reportOnly = "yes".equals( m_prop.getProperty( "REPORTONLY" ) );
      StringTokenizer st1 = new StringTokenizer( targets, " " );
      while( st1.hasMoreTokens() )
      { String t = st1.nextToken();
        ResultSet res = null;
        String query = null;
        // Each target's TYPE is looked up by id. An id missing from the table prints "Host is
        // unknown!" to the session output. SQL errors are printed per target, so the loop goes on
        // with the next target.
        query = "select TYPE from " + IMEnv.getEnv( "TARGETTBL" ) + " where ID=?";
        try( PreparedStatement stmt = IMEnv.getDB().prepareStatement( query ) )
        { stmt.setString( 1, t );
          res = stmt.executeQuery();
          if(!res.first())
            session.out.println( "Host is unknown!" );
          // Do not forward to targets of type W or V.
          else if( !res.getString( 1 ).toUpperCase().startsWith( "W" )
              && !res.getString( 1 ).toUpperCase().startsWith( "V" ) ) {
              
              // Report-only forwarding passes the single option "report"; otherwise options stays
              // null.
              Vector<String> options = null;
              if (reportOnly) {
                  options = new Vector<String>();
                  options.add( "report" );
              }
              StudyForwarder.forwardStudy( tmpId, t, m_user, updates, options );
          }
        }
        catch( SQLException sqle )
        { session.out.println( Helper.throwable2String( sqle ) );
        }
      } // while targets
    } // while studies
  }

  @Override
  public String getFID()
  { return( "AFWD" ); }

}
