package mellevex.dicom;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;
import mellevex.util.StoreState;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A DICOM file and the database values taken from it: each column through the DICOM tag(s)
 * Dcfields gives it, THEDATE and THETIME as calcTheDateTime worked them out.
 */
public class DicomFile
{
	protected DicomParser m_parser;
	String m_theDate;
	String m_theTime;

	protected DicomFile(DicomParser parser)
	{
		m_parser = parser;
	}

	/**
	 * Reads a DICOM file, as an image object (ImageDicomFile) or as another object; for the
	 * storing process.
	 */
	public static DicomFile read(String path, boolean image) throws IOException
	{
		DicomParser parser = new DicomParser(path);
		return image ? new ImageDicomFile(parser) : new DicomFile(parser);
	}

	/**
	 * The extractor of an object's database values from its file or files; for the storing
	 * process.
	 */
	public static DataExtractor getExtractor(DicomFile[] files, StoreState storeState)
	{
		if(files.length == 1)
			return new SingleFileDataExtractor(files[0], storeState);
		return new MultiFileDataExtractor(files, storeState);
	}

	/** The value of a database column taken from the file; null if none. */
	public String getValueForDbName(String dbName)
	{
		if("THEDATE".equals(dbName))
			return m_theDate;
		else if("THETIME".equals(dbName))
			return m_theTime;
		else
			return getValueForDbNameOnly(dbName);
	}

	/**
	 * The value of the element(s) Dcfields names for the column ("gggg,eeee", several joined by
	 * "_": the first that has a value); null if none.
	 */
	public String getValueForDbNameOnly(String dbName)
	{
		String tags = null;
		try(PreparedStatement ps = IMEnv.getDB().prepareStatement("select DICOMTAG from "
			+ IMEnv.getEnv("FIELDSTBL") + " where DBNAME=? and DICOMTAG is not null"))
		{
			ps.setString(1, dbName);
			ResultSet rs = ps.executeQuery();
			if(rs.next())
				tags = rs.getString(1);
			rs.close();
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG("DicomFile.getValueForDbNameOnly", dbName + ": " + Helper.toString(e));
		}
		if(tags == null)
			return null;
		String[] tag = tags.split("_");
		for(int i = 0; i < tag.length; i++)
		{
			String value = m_parser.getDataset().getElementValue(
				Integer.parseInt(tag[i].substring(0, 4), 16), Integer.parseInt(tag[i].substring(5, 9), 16),
				null);
			if(value != null)
				return value;
		}
		return null;
	}

	/**
	 * Sets THEDATE and THETIME of the files: the study date and time (0008,0020/0030) of the
	 * first file that has a study date, else the earliest series, acquisition or content date
	 * and time (0008,0021..0023/0031..0033) of all files.
	 */
	public static void calcTheDateTime(DicomFile[] files)
	{
		String date = null;
		String time = null;
		for(int i = 0; i < files.length && date == null; i++)
		{
			date = files[i].m_parser.getDataset().getElementValue(0x8, 0x20, null);
			time = files[i].m_parser.getDataset().getElementValue(0x8, 0x30, null);
		}
		boolean fromStudy = date != null;
		for(int i = 0; i < files.length && !fromStudy; i++)
		{
			for(int j = 0; j < 3; j++)
			{
				String d = files[i].m_parser.getDataset().getElementValue(0x8, 0x21 + j, null);
				String t = files[i].m_parser.getDataset().getElementValue(0x8, 0x31 + j, "");
				if(d != null && (date == null || (d + t).compareTo(date + time) < 0))
				{
					date = d;
					time = t;
				}
			}
		}
		if(!fromStudy && "".equals(time))
			time = null;
		for(int i = 0; i < files.length; i++)
		{
			files[i].m_theDate = date;
			files[i].m_theTime = time;
		}
	}

	public static void calcTheDateTime(DicomFile file)
	{
		calcTheDateTime(new DicomFile[] { file });
	}
}
