package mellevex.imtables;

import mellevex.exception.IMException;
import mellevex.imsession.IMSession;
import mellevex.tables.Result;

import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * The fields a study edit handles: their DICOM tags, mod flags, tables and types.
 */
public class IMFieldManager {
  public String[] getFields() {
    throw new UnsupportedOperationException( "Edit a study or series and create an order: EditStudy" );
  }

  public String getDicomTag( String colid ) {
    throw new UnsupportedOperationException( "Edit a study or series and create an order: EditStudy" );
  }

  public String getModFlag( String colid ) {
    throw new UnsupportedOperationException( "Edit a study or series and create an order: EditStudy" );
  }

  public String createModFileEntry( String colid, String value ) {
    throw new UnsupportedOperationException( "Edit a study or series and create an order: EditStudy" );
  }

  public Set getTableNames( String colid ) {
    throw new UnsupportedOperationException( "Edit a study or series and create an order: EditStudy" );
  }

  public String createUpdateClause( String colid, String value ) {
    throw new UnsupportedOperationException( "Edit a study or series and create an order: EditStudy" );
  }

  public String getHeaderName( String colid ) {
    throw new UnsupportedOperationException( "Edit a study or series and create an order: EditStudy" );
  }

  public String display( String value, String colid, Result rs, Properties displayProps, IMSession session ) {
    throw new UnsupportedOperationException( "Edit a study or series and create an order: EditStudy" );
  }

  public String convertInputField( HttpServletRequest request, String colid ) throws IMException {
    throw new UnsupportedOperationException( "Edit a study or series and create an order: EditStudy" );
  }
}
