/*
 * Renders a table's title as one TD cell, with the StudyRowShadow background and BlackText font
 * colors taken from the worklist properties.
 */
package mellevex.tables;

import mellevex.imtables.WorklistProperties;
import mellevex.util.Helper;

/**
 * The title above a table.
 */
public class TitleTopCell extends TopCell
{
   WorklistProperties m_props;
   String m_title;

   public TitleTopCell(WorklistProperties props, String title)
   {
      m_props = props;
      m_title = title;
   }

   @Override
   public String getHtml()
   {
      // Only the title is HTML-encoded; both colors go into the attributes as getColor returns
      // them.
      return "<TD bgcolor=\"" + m_props.getColor("StudyRowShadow") + "\"><FONT color=\""
         + m_props.getColor("BlackText") + "\" size=\"4\"><B>" + Helper.htmlEncode(m_title)
         + "</B></FONT></TD>";
   }
}
