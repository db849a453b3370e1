package mellevex.tables;

/**
 * The fields (columns) a table can show.
 */
public class FieldManager {
}
