/*
 * Identifies one row of a table by source and row ID, and both must be non-null. It is
 * serializable and converts to and from a compact text form: the source is written as is and the
 * row ID is base-36 encoded. decode takes the first '_' as the end of the source. Equality and
 * hashing use both parts.
 */
package mellevex.layout.datasource.pointer;

import java.io.Serializable;

public class RecordPointer implements Serializable {

	private static final long serialVersionUID = 1L;
	public final SourcePointer m_source;
    public final String m_srowID;
    
    public RecordPointer(String stableID, String srecordID) {
        if(stableID == null) {
            throw new RuntimeException("invalid RecordPointer initialization: source is NULL.");
        }
        if(srecordID == null) {
            throw new RuntimeException("invalid RecordPointer initialization: rowID is NULL.");
        }
        m_source = new SourcePointer(stableID);
        m_srowID = srecordID;
    }
    
    public RecordPointer(SourcePointer source, String srecordID) {
        if(source == null) {
            throw new RuntimeException("invalid RecordPointer initialization: source is NULL.");
        }
        if(srecordID == null) {
            throw new RuntimeException("invalid RecordPointer initialization: rowID is NULL.");
        }
        m_source = source;
        m_srowID = srecordID;
    }
    
    /**
     * Reverses encode: report_1j gives source report and row ID 7. A source containing '#' is
     * split again into DataSourceNester ID and table. Unlike FieldInstancePointer, bad input here
     * throws instead of returning null.
     */
    public static RecordPointer decode(String encoded) {
    
        int iidx = encoded.indexOf('_');
    
        // iidx < 1 rejects both a missing '_' (-1) and an empty source (0).
        if(iidx < 1) throw new RuntimeException("Invalid encoded RecordPointer: " + encoded);
        
        SourcePointer spr = new SourcePointer(encoded.substring(0,iidx));
        String rid = encoded.substring(iidx+1);
        String decodedRid = FieldPointer.maxRadDecode(rid);
        if(decodedRid == null) throw new RuntimeException("Invalid encoded RecordPointer: " + rid);
        
        return new RecordPointer(spr, decodedRid);
    }
    
    public String encode() {
        // m_source prints as dsnID#table or just table, and the SourcePointer constructor in
        // decode splits that form again.
        return m_source + "_" + FieldPointer.maxRadEncode(m_srowID);
    }
    
    @Override
    public boolean equals(Object oo) {
        if((oo != null) && (oo instanceof RecordPointer)) {
            RecordPointer dbptr = (RecordPointer)oo;
            return m_source.equals(dbptr.m_source) &&
                   m_srowID.equals(dbptr.m_srowID);
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        return m_source.hashCode()*10 + m_srowID.hashCode();
    }
    
    @Override
    public String toString() {
        return m_srowID + "@" + m_source;
    }
}
