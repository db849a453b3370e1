package mellevex.imtables;

import mellevex.tables.TableProperties;

/**
 * The colours, pages and images of the worklist table.
 */
public class WorklistProperties extends TableProperties {
}
