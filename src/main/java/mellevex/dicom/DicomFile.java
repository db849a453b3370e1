package mellevex.dicom;

/**
 * A DICOM file and the database values taken from it.
 */
public class DicomFile {
  protected DicomParser m_parser;

  protected DicomFile( DicomParser parser ) {
    m_parser = parser;
  }

  /** The value of a database column taken from the file; null if none. */
  public String getValueForDbName( String dbName ) {
    throw new UnsupportedOperationException( "DICOM values for the database: ImageDicomFile and the data extractors" );
  }

  public String getValueForDbNameOnly( String dbName ) {
    throw new UnsupportedOperationException( "DICOM values for the database: ImageDicomFile and the data extractors" );
  }

  public static void calcTheDateTime( DicomFile[] files ) {
    throw new UnsupportedOperationException( "DICOM values for the database: ImageDicomFile and the data extractors" );
  }

  public static void calcTheDateTime( DicomFile file ) {
    throw new UnsupportedOperationException( "DICOM values for the database: ImageDicomFile and the data extractors" );
  }
}
