package mellevex.tables;

/**
 * An action offered in a cell of a table row.
 */
public abstract class Action
{
   /** The HTML of the action for the row whose cell value is value. */
   public abstract String getHtml(String value);
}
