/*
 * Answers database-field lookups from one DICOM file, with the source-study fields served from the
 * store state when one is given.
 */
package mellevex.dicom;

import mellevex.util.StoreState;

public class SingleFileDataExtractor implements DataExtractor
{
	DicomFile m_dicomFile;
	StoreState m_storeState;

	public SingleFileDataExtractor(DicomFile dicomFile, StoreState storeState)
	{
		m_dicomFile = dicomFile;
		m_storeState = storeState;
	}

	public String getValueForDbName(String dbName)
	{
		// SRCSTUDY and FOLDERLF use the store state only if it is non-null; FOLDERLF is "S" when a
		// source study exists and null otherwise.
		if("SRCSTUDY".equals(dbName) && null != m_storeState)
			return m_storeState.getSourceStudy(true);
		else if("FOLDERLF".equals(dbName) && null != m_storeState)
		{
			// indicate it is from Source/Target send
			return (m_storeState.getSourceStudy(false) == null) ? null : "S";
		}
		else
			return m_dicomFile.getValueForDbName(dbName);
	}

	public void calcTheDateTime()
	{
		DicomFile.calcTheDateTime(m_dicomFile);
	}
}
