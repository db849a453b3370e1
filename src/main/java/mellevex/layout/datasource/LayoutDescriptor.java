package mellevex.layout.datasource;

import mellevex.exception.IMException;

/**
 * Describes the layout types.
 */
public class LayoutDescriptor {
    /** True for the layout types that read the database: generic layouts. */
    public static boolean isLayoutTypeDBType(String layoutType) throws IMException {
        return "generic".equals(layoutType);
    }
}
