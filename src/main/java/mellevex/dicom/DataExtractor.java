package mellevex.dicom;

/**
 * Gives the database values of an object from its DICOM file or files.
 */
public interface DataExtractor
{
	String getValueForDbName(String dbName);

	void calcTheDateTime();
}
