package mellevex.tables;

/**
 * The current row of a table result.
 */
public interface Result
{
   /** The value of the colid in the current row, or null when the row has none. */
   String getValue(String colid);
}
