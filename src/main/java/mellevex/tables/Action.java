package mellevex.tables;

/**
 * An action offered in a cell of a table row.
 */
public class Action {
}
