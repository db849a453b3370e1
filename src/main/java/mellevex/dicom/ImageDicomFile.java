/*
 * Adds image-specific field lookups on top of DicomFile and a routine that tidies and relocates an
 * object's files after processing. The number of frames is derived from whether pixel data is
 * present, and MODALITY is answered from the superclass's OMODALITY value. moveTemp2Processed
 * first deletes stale derived files of the object from the study's processed and cache
 * directories. It then moves the temp file named after the object into the processed directory and
 * sorts the other temp files between the processed and cache directories by suffix.
 */
package mellevex.dicom;

import mellevex.util.FilterNames;
import mellevex.util.Helper;
import mellevex.util.RepositoryHandler;

public class ImageDicomFile extends DicomFile
{
	protected ImageDicomFile(DicomParser parser)
	{
		super(parser);
	}

	/**
	 * Without pixel data the answer is "0" even when a frames element exists. Every other name is
	 * answered by DicomFile.
	 */
	public String getValueForDbNameOnly(String dbName)
	{
		if("NOOFFRAMES".equals(dbName))
		{
			// with pixel data (7FE0,0010) present, the "NUMBER OF FRAMES"
			// field (0028,0008) defaults to 1 when missing
			if(m_parser.getDataset().getElement(0x7fe0, 0x10) != null)
				return m_parser.getDataset().getElementValue(0x28, 0x8, "1");
			else
				return "0";
		}
		else
			return super.getValueForDbNameOnly(dbName);
	}

	/**
	 * Only MODALITY is remapped; any other name, including OMODALITY itself, passes straight
	 * through to the superclass.
	 */
	public String getValueForDbName(String dbName)
	{
		if("MODALITY".equals(dbName))
			return super.getValueForDbName("OMODALITY");
		else
			return super.getValueForDbName(dbName);
	}

	// Removes stale derived files of the object and moves the files of the
	// temp directory into the processed and cache directories
	public static void moveTemp2Processed(String studyuid, String objectId, java.io.File tempDir)
	{
		java.io.File procDir = new java.io.File(
			RepositoryHandler.createDirectory(RepositoryHandler.PROCESSED, studyuid, false));
		java.io.File cacheDir = new java.io.File(
			RepositoryHandler.createDirectory(RepositoryHandler.CACHE, studyuid, false));

		java.io.File[] f;
		// listFiles gives null when the directory can't be listed, hence the check; failed deletes
		// are ignored.
		f = procDir.listFiles(new FilterNames(objectId, 1));
		if(f != null)
		{
			for(int i = 0; i < f.length; i++)
				if(f[i].getName().endsWith(".jpg"))
					f[i].delete();
		}
		f = cacheDir.listFiles(new FilterNames(objectId, 1));
		if(f != null)
		{
			for(int i = 0; i < f.length; i++)
				if(f[i].getName().endsWith(".jpg") || f[i].getName().endsWith(".sph"))
					f[i].delete();
		}

		// With a null tempDir the method only performs the cleanup above.
		if(tempDir != null)
		{
			java.io.File f1 = new java.io.File(tempDir + "/" + objectId);
			java.io.File f2 = new java.io.File(procDir, objectId);
			try
			{
				// A failed move is logged rather than thrown, so the remaining temp files are
				// still moved.
				Helper.renameTo(f1, f2);
			}
			catch(java.io.IOException e)
			{
				Helper.ERRORLOG("ImageDicomFile.moveTemp2Processed", "Moving " + f1.getAbsolutePath()
					+ " to " + f2.getAbsolutePath() + " failed: " + Helper.toString(e));
			}
			f = tempDir.listFiles();
			if(f != null)
			{
				for(int i = 0; i < f.length; i++)
				{
					java.io.File f2x;
					String fname = f[i].getName();

					// Example: "abct.raw" or "abc.desc" goes to the processed directory, while
					// "abc.jpg" or "abc.sph" goes to the cache directory.
					if( fname.endsWith("t.raw") || fname.endsWith(".desc") ||
						fname.endsWith("t.cw1") )
						f2x = new java.io.File(procDir, fname);
					else
						f2x = new java.io.File(cacheDir, fname);

					if(f2x != null)
					{
						try
						{
							Helper.renameTo(f[i], f2x);
						}
						catch(java.io.IOException e)
						{
							Helper.ERRORLOG(
								"ImageDicomFile.moveTemp2Processed",
								"Moving " + f[i].getAbsolutePath() + " to "
									+ f2x.getAbsolutePath() + " failed: "
									+ Helper.toString(e));
						}
					}
				}
			}
		}
	}
}
