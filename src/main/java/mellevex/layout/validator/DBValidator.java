package mellevex.layout.validator;

/**
 * Validates a record of a scheduler table.
 */
public abstract class DBValidator extends Validator {
  protected String m_schProcedureTable = "SchedulerProcedure";
  protected String m_schFacilityTable = "SchedulerFacility";

  protected void preValidate() {
  }

  public void validate() {
  }

  protected void setMandatoryError( String colid ) {
    throw new UnsupportedOperationException( "Scheduler validators: DefaultschDeviceValidator and DefaultschFacilityValidator" );
  }

  protected String getValue( String colid ) {
    throw new UnsupportedOperationException( "Scheduler validators: DefaultschDeviceValidator and DefaultschFacilityValidator" );
  }

  protected void setNonEditable( String colid ) {
    throw new UnsupportedOperationException( "Scheduler validators: DefaultschDeviceValidator and DefaultschFacilityValidator" );
  }

  protected String getRefreshType() {
    throw new UnsupportedOperationException( "Scheduler validators: DefaultschDeviceValidator and DefaultschFacilityValidator" );
  }

  protected String getRefreshingColid() {
    throw new UnsupportedOperationException( "Scheduler validators: DefaultschDeviceValidator and DefaultschFacilityValidator" );
  }

  protected RecordIterator getRefreshingRecords() {
    throw new UnsupportedOperationException( "Scheduler validators: DefaultschDeviceValidator and DefaultschFacilityValidator" );
  }

  protected RecordIterator getIterator( String table ) {
    throw new UnsupportedOperationException( "Scheduler validators: DefaultschDeviceValidator and DefaultschFacilityValidator" );
  }

  protected void copyValues( String[][] fromTo, RecordIterator source, Object params ) {
    throw new UnsupportedOperationException( "Scheduler validators: DefaultschDeviceValidator and DefaultschFacilityValidator" );
  }

  protected void setPrimaryWarning( String[] colids ) {
    throw new UnsupportedOperationException( "Scheduler validators: DefaultschDeviceValidator and DefaultschFacilityValidator" );
  }
}
