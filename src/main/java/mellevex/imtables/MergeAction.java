package mellevex.imtables;

import mellevex.tables.Action;
import mellevex.util.Helper;

import java.util.Properties;

/**
 * The merge table's action of a row: the choice of the primary study, or the row's problem.
 */
public class MergeAction extends Action {
  WorklistProperties m_props;
  Properties m_problems;
  String m_primary;

  /**
   * The problems are HTML texts by study UID; the primary study's choice is checked. The study
   * list and the reports choice are fields of the page's form, not of the rows.
   */
  public MergeAction( WorklistProperties props, String studyList, Properties problems, boolean keepReports, String primary ) {
    m_props = props;
    m_problems = problems;
    m_primary = primary;
  }

  @Override
  public String getHtml( String studyUid ) {
    String problem = m_problems.getProperty( studyUid );
    if( problem != null )
      return "<FONT color=\"" + m_props.getColor( "WarnText" ) + "\">" + problem + "</FONT>";
    return "<INPUT type=\"radio\" name=\"cPrimary\" value=\"" + Helper.htmlEncode( studyUid ) + "\""
      + ( studyUid.equals( m_primary ) ? " checked" : "" ) + ">";
  }
}
