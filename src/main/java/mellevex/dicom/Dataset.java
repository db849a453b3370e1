package mellevex.dicom;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The elements of a DICOM data set, as DicomParser read them (little endian values).
 */
public class Dataset
{
	/** One element: its VR (null when the file does not name it) and value (null when skipped). */
	static class Element
	{
		String m_vr;
		byte[] m_value;

		Element(String vr, byte[] value)
		{
			m_vr = vr;
			m_value = value;
		}
	}

	HashMap<Integer, Element> m_elements = new HashMap<Integer, Element>();

	void put(int group, int element, String vr, byte[] value)
	{
		m_elements.put(Integer.valueOf((group << 16) | element), new Element(vr, value));
	}

	/** The element, or null when the data set has none. */
	public Object getElement(int group, int element)
	{
		return m_elements.get(Integer.valueOf((group << 16) | element));
	}

	/**
	 * The element's value as text (US and UL numbers in decimal, several values joined by "\"), or
	 * dflt when the data set has none or it is empty.
	 */
	public String getElementValue(int group, int element, String dflt)
	{
		Element e = (Element)getElement(group, element);
		if(e == null || e.m_value == null)
			return dflt;
		String value;
		int size = "US".equals(e.m_vr) ? 2 : "UL".equals(e.m_vr) ? 4 : 0;
		if(size > 0)
		{
			ByteBuffer b = ByteBuffer.wrap(e.m_value).order(ByteOrder.LITTLE_ENDIAN);
			StringBuffer sb = new StringBuffer();
			while(b.remaining() >= size)
			{
				if(sb.length() > 0)
					sb.append('\\');
				sb.append(size == 2 ? b.getShort() & 0xffff : b.getInt() & 0xffffffffL);
			}
			value = sb.toString();
		}
		else
			value = new String(e.m_value, getCharset()).trim();
		return "".equals(value) ? dflt : value;
	}

	/** UTF-8 when the Specific Character Set (0008,0005) says ISO_IR 192, else Latin-1. */
	Charset getCharset()
	{
		Element e = (Element)getElement(0x8, 0x5);
		if(e != null && e.m_value != null
			&& "ISO_IR 192".equals(new String(e.m_value, StandardCharsets.ISO_8859_1).trim()))
			return StandardCharsets.UTF_8;
		return StandardCharsets.ISO_8859_1;
	}
}
