package mellevex.tables;

import java.util.Vector;

/**
 * The fields (columns) a table can show.
 */
public abstract class FieldManager
{
   /** The colids of the table's columns. */
   public abstract Vector<String> getFields(String table);

   /** The database column of a colid; null when it has none. */
   public abstract String getDbName(String colid);

   /** The header name of a colid. */
   public abstract String getHeaderName(String colid);
}
