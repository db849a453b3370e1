package mellevex.tables;

/**
 * A cell offering actions on the row.
 */
public class ActionCell
{
   String m_colid;
   Action[] m_actions;

   /** The actions of the cell get the row's value of colid. */
   public ActionCell(String colid, Action[] actions)
   {
      m_colid = colid;
      m_actions = actions;
   }

   /** The HTML of the cell's content in the row. */
   String getHtml(Result row)
   {
      StringBuffer sb = new StringBuffer();
      for (Action a : m_actions)
         sb.append(a.getHtml(row.getValue(m_colid)));
      return sb.toString();
   }
}
