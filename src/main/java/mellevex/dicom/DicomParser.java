package mellevex.dicom;

/**
 * Reads a DICOM Part 10 file.
 */
public class DicomParser {
  public Dataset getDataset() {
    throw new UnsupportedOperationException( "DICOM values for the database: ImageDicomFile and the data extractors" );
  }
}
