package mellevex.tables;

/**
 * A cell above the table.
 */
public class TopCell {
}
