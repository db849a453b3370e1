package mellevex.tables;

/**
 * A cell above the table.
 */
public abstract class TopCell
{
   /** The HTML of the cell, a TD element. */
   public abstract String getHtml();
}
