package mellevex.types.date;

import mellevex.types.IMType;

/**
 * Base of the date types.
 */
public class IMTypeDate extends IMType
{

	/** A CCYYMMDD date in the report format mm/dd/yyyy; other values unchanged. */
	@Override
	public String displayReport(String value)
	{
		if (value == null || value.length() < 8)
			return (value == null) ? "" : value;
		return value.substring(4, 6) + "/" + value.substring(6, 8) + "/" + value.substring(0, 4);
	}
}
