package mellevex.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Selects the files that belong to an object.
 */
public class FilterNames implements FilenameFilter {
  public FilterNames( String objectId, int mode ) {
    throw new UnsupportedOperationException( "DICOM values for the database: ImageDicomFile and the data extractors" );
  }

  public boolean accept( File dir, String name ) {
    throw new UnsupportedOperationException( "DICOM values for the database: ImageDicomFile and the data extractors" );
  }
}
