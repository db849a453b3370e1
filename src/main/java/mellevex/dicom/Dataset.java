package mellevex.dicom;

/**
 * The elements of a DICOM data set.
 */
public class Dataset {
  /** The element, or null when the data set has none. */
  public Object getElement( int group, int element ) {
    throw new UnsupportedOperationException( "DICOM values for the database: ImageDicomFile and the data extractors" );
  }

  /** The element's value as text, or dflt when the data set has none. */
  public String getElementValue( int group, int element, String dflt ) {
    throw new UnsupportedOperationException( "DICOM values for the database: ImageDicomFile and the data extractors" );
  }
}
