/*
 * Answers database-field lookups for an object made of several DICOM files, with the source-study
 * fields served from the store state when one is given.
 */
package mellevex.dicom;

import mellevex.util.StoreState;

public class MultiFileDataExtractor implements DataExtractor
{
	DicomFile[] m_dicomFiles;
	StoreState m_storeState;

	MultiFileDataExtractor(DicomFile[] dicomFiles, StoreState storeState)
	{
		m_dicomFiles = dicomFiles;
		m_storeState = storeState;
	}

	public String getValueForDbName(String dbName)
	{
		// SRCSTUDY and FOLDERLF come from the store state only when it is non-null; otherwise they
		// are looked up in the files like any other name.
		if("SRCSTUDY".equals(dbName) && null != m_storeState)
			return m_storeState.getSourceStudy(true);
		else if("FOLDERLF".equals(dbName) && null != m_storeState)
		{
			// indicate it is from Source/Target send
			return (m_storeState.getSourceStudy(false) == null) ? null : "S";
		}
		else
		{
			// The first file in array order with a non-null value wins; null results when no file
			// has one.
			for(int i = 0 ; i < m_dicomFiles.length ; i++)
			{
				String rtn = m_dicomFiles[i].getValueForDbName(dbName);
				if(rtn != null)
					return rtn;
			}
			return null;
		}
	}

	public void calcTheDateTime()
	{
		DicomFile.calcTheDateTime(m_dicomFiles);
	}
}
