package mellevex.tables;

/**
 * A column of a table: its header and its cells.
 */
public class Column
{
   SimpleHeader m_header;
   ActionCell m_cell;
   String m_colid;

   public Column(SimpleHeader header, ActionCell cell, String colid)
   {
      m_header = header;
      m_cell = cell;
      m_colid = colid;
   }
}
