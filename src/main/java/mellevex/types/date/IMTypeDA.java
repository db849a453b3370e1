package mellevex.types.date;

import mellevex.exception.IMException;
import mellevex.imsession.IMSession;
import mellevex.types.IMType;
import mellevex.util.Helper;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Type for DICOM DA field as date value
 */
public
class IMTypeDA extends IMTypeDate
{
	
	/**
	 * Keys are two-digit month strings, as found in characters 5 and 6 of a DA value.
	 */
	private static Properties MM2MONTHS = new Properties();
	private static String FORMAT = "M D,Y";
	private static String DMY    = "DdMmYy";
	
	static
	{
		MM2MONTHS.put("01", "Jan");
		MM2MONTHS.put("02", "Feb");
		MM2MONTHS.put("03", "Mar");
		MM2MONTHS.put("04", "Apr");
		MM2MONTHS.put("05", "May");
		MM2MONTHS.put("06", "Jun");
		MM2MONTHS.put("07", "Jul");
		MM2MONTHS.put("08", "Aug");
		MM2MONTHS.put("09", "Sep");
		MM2MONTHS.put("10", "Oct");
		MM2MONTHS.put("11", "Nov");
		MM2MONTHS.put("12", "Dec");
		// A readable config file replaces "M D,Y" at class load and its text is used as is.
		// Otherwise the previous format stays.
		readFormat();
	}
	
	public static 
	void readFormat()
	{
		String dateFormatCfg = Helper.readTextFile(System.getProperty("user.home") + "/var/conf/dateformat.cfg");
		if(dateFormatCfg != null)
			FORMAT = dateFormatCfg;
	}
	
	public static
	String getFormat()
	{
		return FORMAT;
	}
	
	/**
	 * Provide a String that can be displayed in browser. The format of the display
	 * is stored as a separate constant.
	 * It attempts to display other format, just in case.
	 */
	public
	String displayText(String a_value)
	{
		if (null == a_value || a_value.length() == 0)
			return "";
		
		String year = "";
		String month = "";
		String day = "";
		
		
		// Values shorter than 8 characters are shown unchanged, and characters past the eighth are
		// ignored.
		if (8 <= a_value.length())
		{
			year = a_value.substring(0,4);
			month = a_value.substring(4,6);
			day = a_value.substring(6,8);
			StringBuffer sb = new StringBuffer(128);
			// Each format letter is replaced: Y by the four-digit year, y by its last two digits,
			// M by the month abbreviation (three spaces for an unknown month), m by the two-digit
			// month, and d or D by the day. Anything else is copied. With "M D,Y", "CCYY0315"
			// shows as "Mar 15,CCYY".
			for(int i = 0; i < FORMAT.length(); ++i)
			{
				char ch = FORMAT.charAt(i);
				if(ch == 'Y')
					sb.append(year);
				else if(ch == 'y')
					sb.append(year.substring(2, 4));
				else if(ch == 'M')
					sb.append(MM2MONTHS.getProperty(month, "   "));
				else if(ch == 'm')
					sb.append(month);
				else if(ch == 'd' || ch == 'D')
					sb.append(day);
				else
					sb.append(ch);
			}
			return sb.toString();
		}
		return a_value;
	}
	
	/**
	 * divies a format string representing the date format as retrieved
	 * by displayText into an array of substrings starting with month,
	 * followed by day and then by year;
	 */
	public static
	String[] divideFormatStr(String a_formatStr)
	{
		if (a_formatStr == null || a_formatStr.length() == 0)
			return new String[]{"M", " ", "d", ",", "Y"};
		String strs[] = new String[5];
		strs[0] = "";
		strs[1] = "";
		strs[2] = "";
		strs[3] = "";
		strs[4] = "";
		int curIndex = 0;
		// Splits the format into runs of characters from the same DMY position. Characters not in
		// DMY all get index -1, so adjacent separators form one piece. "M D,Y" gives {"M","
		// ","D",",","Y"}, in the order of the format string. At most five pieces are filled, later
		// characters are dropped, and unused entries stay empty.
		int oldIndex = DMY.indexOf(a_formatStr.charAt(0));
		for( int i = 0; i < a_formatStr.length() && curIndex < 5; ++i)
		{
			strs[curIndex] += a_formatStr.charAt(i);
			if(i + 1 < a_formatStr.length())
			{
				int newIndex = DMY.indexOf(a_formatStr.charAt(i + 1));
				if(oldIndex != newIndex)
				{
					oldIndex = newIndex;
					++curIndex;
				}
			}
		}
		return strs;
	}
	

	/**
	 * Convert into canonical representation. For DA type this means
	 * 8 characters CCYYMMDD form
	 */
	public
	String canonize(String a_value)
	{
		if (null == a_value)
			a_value = "";
		int length = a_value.length();
		final String DEF = "00000000";
		if (length == 8)
			return a_value;
		if (8 < length)
		{
			return a_value.substring(0,8);
		}
		
		// result is shorter
		return a_value + DEF.substring(0, 8 - length);
	}
	
	/**
	 * Provide the short format for parsing out the date from
	 * the input string (without the format display).
	 */
	public 
	String inputShort(String a_varName, String a_value, boolean a_flagAjaxUsed, Properties a_propsLocal) 
		throws java.io.IOException
	{
		
		StringBuffer out = new StringBuffer(512);
		
		String year = "";
		String month = "";
		String day = "";
		
		if (null != a_value)
		{
			int nChars = a_value.length();
			// A partial value fills only what it covers: the year needs 4 characters, the month 6
			// and the day 8.
			if (3 < nChars)
			{
				year = a_value.substring(0,4);
				if (5 < nChars)
				{
					month = a_value.substring(4,6);
					if (7 < nChars)
						day = a_value.substring(6,8);
				}
			}
		}
		if (a_flagAjaxUsed)
		{
			// a_value
			out.append("f." + a_varName + "_mo.value='" + month + "';\n");
			out.append("f." + a_varName + "_dy.value='" + day + "';\n");
			out.append("f." + a_varName + "_yr.value='" + year + "';");
			return out.toString();
		}
		
		// Focus, blur and change handlers are added only when the local property refresh is
		// "true".
		boolean javascript = null != a_propsLocal && "true".equals(a_propsLocal.getProperty("refresh"));
		// MM field
		out.append("<INPUT type=\"text\" name=\"" + a_varName + "_mo\" id=\"" + a_varName + "_mo\"");
		if (javascript) 
		{
			out.append(" onFocus=\"try {setDTFocused(self.document.saveForm, this, '" + a_varName + "', true);}catch(e){}\"");
			out.append(" onBlur=\"try {setDTFocused(self.document.saveForm, this, '" + a_varName + "', false);}catch(e){}\"");
		}
		out.append(" value=\"" + month + "\" size=3 maxlength=2");
		if (javascript)
		{
			out.append(" onChange=\"try {setDTAltered('" + a_varName + "');}catch(e){}\"");
		}
		out.append(">/");
		// DD field
		out.append("<INPUT type=\"text\" name=\"" + a_varName + "_dy\" id=\"" + a_varName + "_dy\"");
		if (javascript) 
		{
			out.append(" onFocus=\"try {setDTFocused(self.document.saveForm, this, '" + a_varName + "', true);}catch(e){}\"");
			out.append(" onBlur=\"try {setDTFocused(self.document.saveForm, this, '" + a_varName + "', false);}catch(e){}\"");
		}
		
		out.append(" value=\"" + day + "\" size=3 maxlength=2");
		if (javascript)
		{
			out.append(" onChange=\"try {setDTAltered('" + a_varName + "');}catch(e){}\"");
		}
		out.append(">/");
		// CCYY field
		out.append("<INPUT type=\"text\" name=\"" + a_varName + "_yr\" id=\"" + a_varName + "_yr\"");
		if (javascript) 
		{
			out.append(" onFocus=\"try {setDTFocused(self.document.saveForm, this, '" + a_varName + "', true);}catch(e){}\"");
			out.append(" onBlur=\"try {setDTFocused(self.document.saveForm, this, '" + a_varName + "', false);}catch(e){}\"");
		}
		out.append(" size=5 maxlength=4 value=\"" + year + "\"");
		if (javascript)
		{
			out.append(" onChange=\"try {setDTAltered('" + a_varName + "');}catch(e){}\"");
		}
		out.append(">");
		
		return out.toString();
	}
	
	/**
	 * Returns full name of object for JS object value assignment;
	 * default implementation return value of a_varName
	 * The values of this function are ideally the first obj. of the
	 * inputShort result;
	 */
	public
	String getInputFocusID(String a_varName)
	{
		// Matches the first field written by inputShort.
		return a_varName + "_mo";
	}
	
	/**
	 * Provide the UI interface for inputting data in Date format
	 */
	public 
	String input(String a_varName, String a_value, boolean a_flagAjaxUsed, IMSession a_session, Properties a_propsLocal) 
		throws java.io.IOException
	{
		if (!a_flagAjaxUsed)
			return "<FONT face=\"Arial,Helvetica,Universe\" size=-1><I>mm/dd/yyyy</I></FONT>\n"
				+ inputShort(a_varName, a_value, a_flagAjaxUsed, a_propsLocal);
		else
			return inputShort(a_varName, a_value, a_flagAjaxUsed, a_propsLocal);
	}
	
	/**
	 * Formats input from parameters for DA type.
	 * Design of properties used for parameters: each
	 * property is named after the input component: dy, mo, yr
	 * @throws IMException
	 */
	public
	String convertInput(Properties a_parameters) throws IMException
	{
			
		// Fields are read day first, then month, then year, because each later field's fill flag
		// depends on whether the earlier one ended up non-empty. A present month makes a missing
		// year default to the current year.
		String day = a_parameters.getProperty("dy", "");
		day = IMTypeTM.checkAndFill(day, "01", false);
		boolean flagDay = !"".equals(day);
		
		String month = a_parameters.getProperty("mo", "");
		
		month = IMTypeTM.checkAndFill(month, "01", flagDay);
		boolean flagMonth = !"".equals(month);
		
		String year = a_parameters.getProperty("yr", "");
		year = yearCheckAndFill(year, flagMonth);
		
		// check day, month and year
		// this test can probably be generalized into a generic test
		String errorMsg = "";
		// All field errors are collected and thrown together in one IMException. The ranges are
		// year 1700 to 5000, month 1 to 12 and day 1 to 31, and the day is not checked against the
		// month. Empty fields are skipped, so the result can be shorter than 8 characters.
		if (!"".equals(year))
		{
			try // year
			{
				int n = Integer.parseInt(year);
				if (n < 1700 || 5000 < n)
					throw new IMException("");
			}
			catch (Throwable a_err)
			{
				errorMsg += "Invalid year: " + year+"\n";
			}
		}
		if (!"".equals(month))
		{
			
			try // month
			{
				int n = Integer.parseInt(month);
				if (n < 1 || 12 < n)
					throw new IMException("");
			}
			catch (Throwable a_err)
			{
				errorMsg += "Invalid month: " + month+"\n";
			}
		}
		if (!"".equals(day))
		{
			try // day
			{
				int n = Integer.parseInt(day);
				if (n < 1 || 31 < n)
					throw new IMException("");
			}
			catch (Throwable a_err)
			{
				errorMsg += "Invalid day: " + day+"\n";
			}
		}
		
		if (!"".equals(errorMsg))
			throw new IMException(errorMsg);
		
		return year + month + day; // CCYYMMDD format; 
		
	}

	/**
	 * Generates the new value from the request parameters
	 * @throws IMException
	 */
	public
	String convertNewValue(HttpServletRequest a_request, String a_varName) throws IMException
	{
		Properties parameters = new Properties();
		// the appropriate properties must be extracted from the request
		// and placed into the parameters
		String value = IMType.getParameterValue(a_request, a_varName, "yr");
		parameters.setProperty("yr",value);
		value = IMType.getParameterValue(a_request, a_varName, "mo");
		parameters.setProperty("mo",value);
		value = IMType.getParameterValue(a_request, a_varName, "dy");
		parameters.setProperty("dy",value);
		
		return convertInput(parameters);
	}
	
	/**
	 * Ensure the year is 4 digits wide.
	 */
	public static
	String yearCheckAndFill(String a_value, boolean a_flagDefIfAbsent)
	{
		// current year, used as default and for completing short years
		String today = Helper.getTimeDate().substring(0,4);
		if (a_value == null || "".equals(a_value))
			return a_flagDefIfAbsent? today: "";
		int length = a_value.length();
		if (length == 4) 
		{
			return a_value;
		}
		if (4 < length)
		{
			return a_value.substring(0, 4);
		}
		if (Helper.containsOnly(a_value, "0..9"))
		{
			// Short numeric years are completed from the current year. If that lands more than one
			// year ahead, the 1900s are used instead. With a current year of 2030, "05" becomes
			// "2005", and "45" becomes "1945" because 2045 exceeds 2031.
			String suggestion = today.substring(0, 4 - length) + a_value;
			int yearToday;
			int yearSuggested;
			try
			{
				yearToday = Integer.parseInt(today);
				yearSuggested = Integer.parseInt(suggestion);
			}
			catch (Throwable a_err)
			{
				return "!err";
			}
			// if suggestion is not beyond today +1, we'll take it
			// if it is north of that, we'll take the one from last century
			if (yearToday + 1 < yearSuggested)
				return "1900".substring(0, 4 - length) + a_value;
			return suggestion;
		}
		// Non-numeric short input is left-padded with spaces. Like "!err", that fails the year
		// check in convertInput.
		return "    ".substring(0, 4 - length) + a_value;
	}
	/**
	 * Returns format of the date input for the report specificaiton.
	 * Possibly should take in a User as an argument to generate format
	 * more in line with the requirements of the User.
	 */
	public static
	String getReportDateFormat() throws java.io.IOException
	{
		return "<FONT face=\"Arial,Helvetica,Universe\" size=-1><I>mm/dd/yyyy</I></FONT>";
	
	}
	
	/**
	 * Returns input in appropriate date format for a report.
	 */
	public static
	String getReportDateInput(String a_varName, String a_value)
			throws java.io.IOException
	{
		String out = "";
		String year = "";
		String month = "";
		String day = "";
		
		if (null != a_value)
		{
			int nChars = a_value.length();
			if (3 < nChars)
			{
				year = a_value.substring(0,4);
				if (5 < nChars)
				{
					month = a_value.substring(4,6);
					if (7 < nChars)
						day = a_value.substring(6,8);
				}
			}
		}
		
		out += "<INPUT type=\"text\" name=\"" + a_varName + "_mo\"";
		out += " value=\"" + month + "\" size=3 maxlength=2>/";
		out += "<INPUT type=\"text\" name=\"" + a_varName + "_dy\"";
		out += " value=\"" + day + "\" size=3 maxlength=2>/";
		out += "<INPUT type=\"text\" name=\"" + a_varName + "_yr\"";
		out += " value=\"" + year + "\" size=5 maxlength=4>";
		return out;
	}
	
	/**
	 * Compares two DA field values. Null values are less than any other.
	 */
	public static
	int compare(String a_s1, String a_s2)
	{
		// canonize is an instance method, so a throwaway instance is created.
		IMTypeDA imType = new IMTypeDA();
		
		if (a_s1 == null) 
			return a_s2 == null ? 0: -1;
		
		if (a_s2 == null)
			return 1;
			
		// The comparison uses canonized strings, so "CCYY" and "CCYY0000" compare equal.
		return imType.canonize(a_s1).compareTo(imType.canonize(a_s2));
	}
}
