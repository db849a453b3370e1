package mellevex.types.date;

import mellevex.types.IMType;

/**
 * Type of DICOM TM time values.
 */
public class IMTypeTM extends IMType
{

	/**
	 * Fills a two-digit component: "5" gives "05"; an empty one gives dflt when fillIfEmpty is
	 * set, else "".
	 */
	public static String checkAndFill(String value, String dflt, boolean fillIfEmpty)
	{
		value = (value == null) ? "" : value.trim();
		if (value.length() == 0)
			return fillIfEmpty ? dflt : "";
		if (value.length() == 1)
			return "0" + value;
		return value;
	}
}
