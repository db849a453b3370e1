package mellevex.tables;

import mellevex.exception.IMException;
import mellevex.imtables.WorklistProperties;
import mellevex.imtables.WorklistResult;
import mellevex.imtables.WorklistTableParams;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Holds the parts of a table: fields, parameters, result, properties, extra columns and top
 * cells.
 */
public class TableDescriptor
{
   String m_page;
   FieldManager m_fieldManager;
   WorklistTableParams m_params;
   WorklistResult m_result;
   TableProperties m_properties;
   /** the extra columns before and after the fields */
   Vector<Column> m_firstColumns = new Vector<Column>();
   Vector<Column> m_lastColumns = new Vector<Column>();
   TopCell[] m_topCells = new TopCell[0];
   String m_highIDField;
   String m_highValue;

   /** The table of a page; the four flags of the page's table options are not needed here. */
   public TableDescriptor(String page, boolean b1, boolean b2, boolean b3, boolean b4)
   {
      m_page = page;
   }

   public void setFieldManager(FieldManager fm)
   {
      m_fieldManager = fm;
   }

   public FieldManager getFieldManager()
   {
      return m_fieldManager;
   }

   public void setTableParams(WorklistTableParams params)
   {
      m_params = params;
   }

   public WorklistTableParams getTableParams() throws SQLException
   {
      return m_params;
   }

   public void setResult(WorklistResult result)
   {
      m_result = result;
   }

   public Result getResult()
   {
      return m_result;
   }

   public void setTableProperties(WorklistProperties props) throws IOException, IMException
   {
      m_properties = props;
   }

   public TableProperties getTableProperties() throws SQLException
   {
      return m_properties;
   }

   /** Adds a column: "_FIRST" before the fields, any other position after them. */
   public void addExtraColumn(String position, Column column) throws IOException, IMException
   {
      if ("_FIRST".equals(position))
         m_firstColumns.add(column);
      else
         m_lastColumns.add(column);
   }

   public void setTopCells(TopCell[] cells) throws IOException, IMException
   {
      m_topCells = cells;
   }

   /** The row whose value of idField is value is shown highlighted. */
   public void setHighlight(String idField, String value)
   {
      m_highIDField = idField;
      m_highValue = value;
   }

   public String getHighIDField()
   {
      return m_highIDField;
   }

   public String getHighValue()
   {
      return m_highValue;
   }
}
