package mellevex.types;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.tables.Result;
import mellevex.types.date.IMTypeDA;
import mellevex.types.string.IMTypePN;
import mellevex.types.string.IMTypeString;
import mellevex.types.string.IMTypewa;
import mellevex.util.Helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of the value types: how a value of a VR is shown, put in a form, read back from a request
 * and written to a mod file.
 */
public class IMType {

  /** The type of a VR: DA, PN and wa have their own types, every other VR is a plain string. */
  public static IMType getTypeFor( String vr ) throws IMException {
    if( "DA".equals( vr ) )
      return new IMTypeDA();
    if( "PN".equals( vr ) )
      return new IMTypePN();
    if( "wa".equals( vr ) )
      return new IMTypewa();
    return new IMTypeString();
  }

  /** The type of a colid, through its VR in the fields table. */
  public static IMType getTypeForColid( String colid ) throws SQLException {
    PreparedStatement ps = IMEnv.getDB().prepareStatement(
      "select VR from " + IMEnv.getEnv( "FIELDSTBL" ) + " where COLID=?" );
    ps.setString( 1, colid );
    ResultSet rs = ps.executeQuery();
    String vr = rs.next() ? rs.getString( "VR" ) : "";
    rs.close();
    try {
      return getTypeFor( vr );
    } catch( IMException e ) {
      return new IMTypeString();
    }
  }

  /** The trimmed value of the input varName_part of a request; "" when it has none. */
  public static String getParameterValue( HttpServletRequest request, String varName, String part ) {
    String value = request.getParameter( varName + "_" + part );
    return ( value == null ) ? "" : value.trim();
  }

  /** The value as text for the browser. */
  public String displayText( String value ) {
    return ( value == null ) ? "" : value;
  }

  /** The value as text for a report. */
  public String displayReport( String value ) {
    return displayText( value );
  }

  /** The value as HTML text of a field. */
  public String displayFieldText( String value, String colid, Result rs, Properties props ) {
    return Helper.htmlEncode( displayReport( value ) );
  }

  /** The value as HTML of a field in a table row. */
  public String displayField( String txt, String fieldName, Result rs, Properties formFieldProps,
    IMSession session ) {
    return displayFieldText( txt, fieldName, rs, formFieldProps );
  }

  /** The new value that a request gives for the colid's input, or null when it has none. */
  public String convertInputField( HttpServletRequest request, String colid ) throws IMException {
    return convertNewValue( request, colid );
  }

  public String convertNewValue( HttpServletRequest request, String varName ) throws IMException {
    return request.getParameter( varName );
  }

  /** The mod-file line that sets the DICOM tag to the value, as this type writes it. */
  public String createModFileEntry( String tag, String value ) {
    return createModFileTag( tag, "", value );
  }

  /** The line of a mod file that sets the tag to the value. */
  protected String createModFileTag( String tag, String prefix, String value ) {
    if( tag != null && value != null )
      return "-t \"(" + tag + ")\" -v \"" + value + "\"\n";
    return "";
  }
}
