package mellevex.layout.validator;

/**
 * Walks over records of a scheduler table.
 */
public class RecordIterator {
  public boolean isEmpty() {
    throw new UnsupportedOperationException( "Scheduler validators: DefaultschDeviceValidator and DefaultschFacilityValidator" );
  }

  /** Moves to the next record; false at the end. */
  public boolean next() {
    throw new UnsupportedOperationException( "Scheduler validators: DefaultschDeviceValidator and DefaultschFacilityValidator" );
  }

  /** The records of another table that belong to the current one. */
  public RecordIterator getIterator( String table ) {
    throw new UnsupportedOperationException( "Scheduler validators: DefaultschDeviceValidator and DefaultschFacilityValidator" );
  }

  public String getValue( String colid ) {
    throw new UnsupportedOperationException( "Scheduler validators: DefaultschDeviceValidator and DefaultschFacilityValidator" );
  }

  public void setValue( String colid, String value ) {
    throw new UnsupportedOperationException( "Scheduler validators: DefaultschDeviceValidator and DefaultschFacilityValidator" );
  }
}
