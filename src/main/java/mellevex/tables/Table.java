/*
 * Renders a TableDescriptor as HTML onto the session's output: printTableTop writes the top cells,
 * printTableWithoutPageNavigation the header and rows. Each method builds its whole table in a
 * buffer and prints it once. Header and rows keep the same column order: the first extra columns,
 * then the fields of the table parameters, then the last extra columns.
 */
package mellevex.tables;

import mellevex.exception.IMException;
import mellevex.imsession.IMSession;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
 * Prints a table as HTML: its top cells, then its header and the rows of its result.
 */
public class Table
{
   TableDescriptor m_td;

   public Table(TableDescriptor td)
   {
      m_td = td;
   }

   /** Prints the top cells as a table of one row. */
   public void printTableTop(IMSession session) throws IOException, IMException
   {
      StringBuffer sb = new StringBuffer("<TABLE border=0 cellpadding=2 cellspacing=0 width=\"100%\"><TR>");
      for (TopCell c : m_td.m_topCells)
         sb.append(c.getHtml());
      sb.append("</TR></TABLE>\n");
      session.out.print(sb.toString());
   }

   /** Prints the header and every row of the result, the highlighted row in its colour. */
   public void printTableWithoutPageNavigation(IMSession session) throws IOException, IMException
   {
      TableProperties props = m_td.m_properties;
      Vector<String> fields = m_td.m_params.getFields();
      StringBuffer sb = new StringBuffer("<TABLE border=0 cellpadding=2 cellspacing=1 width=\"100%\">\n");
      sb.append("<TR bgcolor=\"" + props.getColor("StudyRowShadow") + "\">");
      for (Column c : m_td.m_firstColumns)
         sb.append(c.m_header.getHtml());
      for (String colid : fields)
         sb.append("<TH>" + Helper.htmlEncode(m_td.m_fieldManager.getHeaderName(colid)) + "</TH>");
      for (Column c : m_td.m_lastColumns)
         sb.append(c.m_header.getHtml());
      sb.append("</TR>\n");
      // Rewinds the result so the rows are read from the first one, even when the result was
      // walked before.
      m_td.m_result.reset();
      while (m_td.m_result.next())
      {
         // Asked for each row, since the result's current row decides it; null keeps the plain row
         // colour, otherwise the BGCOLOR it gives names the colour.
         Properties high = props.getHighColors(m_td);
         sb.append("<TR bgcolor=\"" + props.getColor(high == null ? "StudyRowBg" : high.getProperty("BGCOLOR")) + "\">");
         for (Column c : m_td.m_firstColumns)
            sb.append("<TD>" + c.m_cell.getHtml(m_td.m_result) + "</TD>");
         for (String colid : fields)
            sb.append("<TD>" + Helper.htmlEncode(m_td.m_result.getValue(colid)) + "</TD>");
         for (Column c : m_td.m_lastColumns)
            sb.append("<TD>" + c.m_cell.getHtml(m_td.m_result) + "</TD>");
         sb.append("</TR>\n");
      }
      sb.append("</TABLE>\n");
      session.out.print(sb.toString());
   }
}
