package mellevex.types.string;

import mellevex.types.IMType;

/**
 * Type of plain string values.
 */
public class IMTypeString extends IMType {
}
