package mellevex.imtables;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.tables.Result;
import mellevex.types.IMType;
import mellevex.types.string.IMTypeString;
import mellevex.util.Helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * The fields a study edit handles: their DICOM tags, mod flags, tables and types.
 */
public class IMFieldManager {
  static final int DBNAME = 0, VR = 1, DICOMTAG = 2, HEADER = 3, MODFLAG = 4, DBTYPE = 5;

  String[] m_fields;
  HashMap<String, String[]> m_info = new HashMap<String, String[]>();
  HashMap<String, Set<String>> m_tables = new HashMap<String, Set<String>>();

  /** The fields of the given data tables, in the order of the fields table. */
  public IMFieldManager( String[] tables ) throws SQLException {
    StringBuffer in = new StringBuffer();
    for( int i = 0; i < tables.length; i++ )
      in.append( ( i == 0 ) ? "?" : ",?" );
    PreparedStatement ps = IMEnv.getDB().prepareStatement(
      "select f.COLID, f.DBNAME, f.VR, f.DICOMTAG, f.HEADER, f.MODFLAG, y.DBTYPE, t.TABLENAME from "
        + IMEnv.getEnv( "FIELDSTBL" ) + " f join Dctables t on f.COLID=t.COLID left join "
        + IMEnv.getEnv( "TYPESTBL" ) + " y on f.VR=y.VR where t.TABLENAME in (" + in + ") order by f.ID" );
    for( int i = 0; i < tables.length; i++ )
      ps.setString( i + 1, tables[i] );
    ResultSet rs = ps.executeQuery();
    Vector<String> fields = new Vector<String>();
    while( rs.next() ) {
      String colid = rs.getString( 1 );
      if( !m_info.containsKey( colid ) ) {
        fields.add( colid );
        m_info.put( colid, new String[] { rs.getString( 2 ), rs.getString( 3 ), rs.getString( 4 ),
          rs.getString( 5 ), rs.getString( 6 ), rs.getString( 7 ) } );
        m_tables.put( colid, new HashSet<String>() );
      }
      m_tables.get( colid ).add( rs.getString( 8 ) );
    }
    rs.close();
    m_fields = fields.toArray( new String[0] );
  }

  String get( String colid, int what ) {
    String[] info = m_info.get( colid );
    return ( info == null ) ? null : info[what];
  }

  IMType getType( String colid ) {
    try {
      return IMType.getTypeFor( get( colid, VR ) );
    } catch( IMException e ) {
      return new IMTypeString();
    }
  }

  public String[] getFields() {
    return m_fields;
  }

  /** The DICOM element(s) of the colid, "gggg,eeee", several joined by "_"; null without. */
  public String getDicomTag( String colid ) {
    return get( colid, DICOMTAG );
  }

  /** N: never written to the DICOM files, R: always a soft change, empty: as the edit asks. */
  public String getModFlag( String colid ) {
    return get( colid, MODFLAG );
  }

  /**
   * The mod-file lines that set the colid's DICOM element(s) to the value; with several elements
   * the "_"-separated parts of the value go to them in turn. "" for a colid without a tag.
   */
  public String createModFileEntry( String colid, String value ) {
    String tags = getDicomTag( colid );
    if( tags == null || "".equals( tags ) )
      return "";
    String[] tag = tags.split( "_" );
    String[] part = ( tag.length > 1 ) ? value.split( "_", -1 ) : new String[] { value };
    IMType type = getType( colid );
    StringBuffer entry = new StringBuffer();
    for( int i = 0; i < tag.length; i++ )
      entry.append( type.createModFileEntry( tag[i], ( i < part.length ) ? part[i] : "" ) );
    return entry.toString();
  }

  /** The data tables (of this manager) that hold the colid; empty for an unknown colid. */
  public Set getTableNames( String colid ) {
    Set<String> tables = m_tables.get( colid );
    return ( tables == null ) ? new HashSet<String>() : tables;
  }

  /** "COLUMN='value'" (NULL for an empty value of a number column); null for an unknown colid. */
  public String createUpdateClause( String colid, String value ) {
    String dbName = get( colid, DBNAME );
    if( dbName == null )
      return null;
    String dbType = get( colid, DBTYPE );
    if( "".equals( value ) && dbType != null && dbType.toUpperCase().indexOf( "CHAR" ) == -1 )
      return dbName + "=NULL";
    return dbName + "='" + Helper.sqlEncode( value ) + "'";
  }

  public String getHeaderName( String colid ) {
    String header = get( colid, HEADER );
    return ( header == null ) ? colid : header;
  }

  /** The value as its type shows it in a field. */
  public String display( String value, String colid, Result rs, Properties displayProps, IMSession session ) {
    return getType( colid ).displayField( value, colid, rs, displayProps, session );
  }

  /** The new value the request gives for the colid's input; null for a colid of other tables. */
  public String convertInputField( HttpServletRequest request, String colid ) throws IMException {
    if( !m_info.containsKey( colid ) )
      return null;
    return IMType.getTypeFor( get( colid, VR ) ).convertInputField( request, colid );
  }
}
