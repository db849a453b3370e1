/*
 * Purges each listed study, either deleting it or, with MarkOnly, only dropping its object-file
 * references in the external store. createParamInput renders the MarkOnly and KeepReport
 * checkboxes from m_prop. processParamInput writes the submitted choices back, and runAction1
 * reads them for each study.
 */
package mellevex.actions;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.jsputil.IMAdminToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.util.ReferenceCounter;
import mellevex.util.RepositoryHandler;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;
import java.util.Vector;

/** Delete list action. */
public class DcDelete extends DcAction
{
  @Override
  public String createParamInput( IMSession session )
  {
    StringBuffer work = new StringBuffer();
    // The MarkOnly row appears only when the session's registered rights contain 'A' and the
    // archive setting is "external".
    int access = session.regRights.indexOf( 'A' );
    if(access > -1 && "external".equals( IMEnv.getConfigProperty( IMEnv.ARCHIVE_CONF, "Archive" ) ))
    { work.append( "<TR bgcolor=\"#E0E0E0\">\n" );
      work.append( "<TD align=right>Mark as deletable only:</TD>"+
                    "<TD><INPUT type=\"checkbox\" name=\"cMarkOnly\" value=\"true\"");
      if("true".equals( m_prop.getProperty( "MarkOnly" ) ))
        work.append( " CHECKED" );
      work.append( ">\n</TD></tr>\n" );
    }
    work.append( "<TR bgcolor=\"#E0E0E0\">\n" );
    work.append( "<TD align=right>Keep report:</TD>"+
                    "<TD><INPUT type=\"checkbox\" name=\"cKeepReport\" value=\"true\"");
    if("true".equals( m_prop.getProperty( "KeepReport" ) ))
      work.append( " CHECKED" );
    work.append( ">\n</TD></tr>\n" );

    return work.toString();
  }

  @Override
  public void processParamInput( Map<String, String[]> p )
  {
    // An unchecked box sends nothing and removes its flag; MarkOnly only where the form shows it.
    String[] param = p.get( "cMarkOnly" );
    // A submitted cMarkOnly other than "true" leaves the stored flag unchanged. An absent one
    // removes it only if the user could have seen the row, so a hidden row keeps an earlier
    // MarkOnly.
    if(param != null && param.length > 0 )
    { if( "true".equals( param[0] ) )
         m_prop.setProperty( "MarkOnly", "true" );
    }
    else if( isMarkOnlyShown() )
      m_prop.remove( "MarkOnly" );

    param = p.get( "cKeepReport" );
    // As with MarkOnly, a value other than "true" keeps the stored KeepReport; only an absent box
    // clears it.
    if(param != null && param.length > 0 )
    { if("true".equals( param[0] ) )
        m_prop.setProperty( "KeepReport", "true" );
    }
    else
      m_prop.remove( "KeepReport" );
  }

  /** Whether the form shows the MarkOnly row to the list's user: the 'A' right and an external archive. */
  private boolean isMarkOnlyShown()
  { try
    { return IMAdminToolbox.hasRightForUser( m_user, "A" )
             && "external".equals( IMEnv.getConfigProperty( IMEnv.ARCHIVE_CONF, "Archive" ) );
    }
    catch( SQLException ex )
    { return false;
    }
  }

  @Override
  public String getExtension()
  { return( "del" ); }

  @Override
  public String getName()
  { return( "Purge" ); }

  @Override
  public String getReqRights()
  { return( "D" ); }

  @Override
  public String getEnableWarning()
  { return( "Warning: enabling " + getName() + " action for this list will keep" +
            " deleting/marking for deletion every file that matches the filter criteria" +
            " of this list. If used incorrectly, this can result in" +
            " permanent data loss." );
  }
  
  @Override
  public void runAction1(IMSession session, String sopId) throws IOException, SQLException, IMException {
    if( "true".equals( m_prop.getProperty( "MarkOnly" ) ))
    { //Mark studies as deletable
      // Each file in the study's data directory loses one reference in the store named
      // "commit_dev_" plus the ExternalStore setting; e.g. ExternalStore "X" gives "commit_dev_X".
      String path = RepositoryHandler.getLocation( RepositoryHandler.DATA, sopId );
      String files[] = new File( path ).list();
      // File.list returns null when the path is not a readable directory, and then nothing is
      // marked. Names starting with "." are skipped.
      if(files != null)
      { String store = "commit_dev_" + IMEnv.getConfigProperty( IMEnv.ARCHIVE_CONF, "ExternalStore" );
        for( int i = 0; i < files.length; i++ )
          if(!files[i].startsWith( "." ))
            ReferenceCounter.removeReference( "OBJECTFILE", sopId + "/" + files[i], store );
      }
    }
    else
    { Vector<String> param = null;
      // KeepReport passes the single option "!report" to deleteStudies; without it the option list
      // is null.
      if(("true".equals( m_prop.getProperty( "KeepReport" ) )))
      { param = new Vector<String>();
        param.add( "!report" );
      }
      StudyToolbox.deleteStudies( new String[]{sopId}, m_user, false, param );
    }
  }

  @Override
  public String getFID()
  { return( "ADEL" ); }

}
