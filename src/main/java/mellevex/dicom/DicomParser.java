package mellevex.dicom;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a DICOM Part 10 file: the preamble, the file meta information and the data set in
 * explicit or implicit VR little endian. Sequences, pixel data and other bulk values are skipped;
 * the data set only notes that they are there.
 */
public class DicomParser
{
	static final String IMPLICIT_VR_LITTLE_ENDIAN = "1.2.840.10008.1.2";
	/** Explicit VRs with a reserved field and a 4-byte length. */
	static final String LONG_VRS = "OB OD OF OL OV OW SQ SV UC UN UR UT UV";
	/** VRs whose values are skipped. */
	static final String BULK_VRS = "OB OD OF OL OV OW SQ UN";
	static final long UNDEFINED_LENGTH = 0xffffffffL;

	Dataset m_dataset = new Dataset();

	/** Reads the file; IOException when it is no Part 10 file in little endian. */
	DicomParser(String path) throws IOException
	{
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try
		{
			byte[] preamble = readBytes(in, 132);
			if(!"DICM".equals(new String(preamble, 128, 4, StandardCharsets.ISO_8859_1)))
				throw new IOException(path + " is no DICOM file");
			// the file meta information starts with its length (0002,0000), explicit VR UL
			byte[] header = readBytes(in, 12);
			if(header[0] != 2 || header[1] != 0 || header[2] != 0 || header[3] != 0)
				throw new IOException(path + " has no file meta information length");
			long metaLength = (header[8] & 0xff) | (header[9] & 0xff) << 8
				| (header[10] & 0xff) << 16 | (long)(header[11] & 0xff) << 24;
			readElements(new ByteArrayInputStream(readBytes(in, (int)metaLength)), true, m_dataset);

			String ts = m_dataset.getElementValue(0x2, 0x10, IMPLICIT_VR_LITTLE_ENDIAN);
			if(ts.startsWith("1.2.840.10008.1.2.2") || ts.startsWith("1.2.840.10008.1.2.1.99"))
				throw new IOException(path + ": transfer syntax " + ts + " is not read");
			readElements(in, !IMPLICIT_VR_LITTLE_ENDIAN.equals(ts), m_dataset);
		}
		finally
		{
			in.close();
		}
	}

	public Dataset getDataset()
	{
		return m_dataset;
	}

	/**
	 * Reads elements into ds up to the end of the stream or of the item; with a null ds they are
	 * only skipped.
	 */
	static void readElements(InputStream in, boolean explicit, Dataset ds) throws IOException
	{
		int b;
		while((b = in.read()) != -1)
		{
			int group = b | in.read() << 8;
			int element = readU16(in);
			if(group == 0xfffe)
			{
				// item delimitation: the end of an item of undefined length
				readU32(in);
				return;
			}
			String vr = null;
			long length;
			if(explicit)
			{
				vr = new String(readBytes(in, 2), StandardCharsets.ISO_8859_1);
				if(LONG_VRS.indexOf(vr) >= 0)
				{
					readU16(in);
					length = readU32(in);
				}
				else
					length = readU16(in);
			}
			else
			{
				// the implicit VR of the only binary values the database takes: rows and columns
				if(group == 0x28 && (element == 0x10 || element == 0x11))
					vr = "US";
				length = readU32(in);
			}

			byte[] value = null;
			if(length == UNDEFINED_LENGTH)
				skipItems(in, explicit && !"UN".equals(vr));
			else if(vr != null && BULK_VRS.indexOf(vr) >= 0 || group == 0x7fe0 && element == 0x10)
				skipBytes(in, length);
			else
				value = readBytes(in, (int)length);
			if(ds != null)
				ds.put(group, element, vr, value);
		}
	}

	/** Skips the items of a sequence or of encapsulated pixel data, up to its delimitation. */
	static void skipItems(InputStream in, boolean explicit) throws IOException
	{
		while(true)
		{
			readU16(in);
			int element = readU16(in);
			long length = readU32(in);
			if(element == 0xe0dd)
				return;
			if(length == UNDEFINED_LENGTH)
				readElements(in, explicit, null);
			else
				skipBytes(in, length);
		}
	}

	static int readU16(InputStream in) throws IOException
	{
		byte[] b = readBytes(in, 2);
		return (b[0] & 0xff) | (b[1] & 0xff) << 8;
	}

	static long readU32(InputStream in) throws IOException
	{
		return readU16(in) | (long)readU16(in) << 16;
	}

	static byte[] readBytes(InputStream in, int length) throws IOException
	{
		byte[] b = new byte[length];
		int n = in.readNBytes(b, 0, length);
		if(n < length)
			throw new EOFException("DICOM data ends within an element");
		return b;
	}

	static void skipBytes(InputStream in, long length) throws IOException
	{
		in.skipNBytes(length);
	}
}
