package mellevex.layout.datasource;

import mellevex.layout.datasource.pointer.FieldPointer;

/**
 * Where a layout takes its values from.
 */
public interface LayoutDataSource {
    String getValue(FieldPointer fp);
}
