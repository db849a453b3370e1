package mellevex.layout.datasource.pointer;

import java.util.HashSet;
import java.util.Set;

/**
 * This class represents a pointer to a particular instance of a MacroDescriptor.
 */
public class MacroInstancePointer {
    private static final Set <String> VALIDAGGREGATES;
    static {
        VALIDAGGREGATES = new HashSet<String>();
        VALIDAGGREGATES.add(FieldPointer.MIN);
        VALIDAGGREGATES.add(FieldPointer.MAX);
        VALIDAGGREGATES.add(FieldPointer.AVG);
        VALIDAGGREGATES.add(FieldPointer.SUM);
        VALIDAGGREGATES.add(FieldPointer.COUNT);
    }
    
    /** 
     * The macroID of the repeatable form-macro in question.
     */
    public final String m_smacroID;
    
    /**
     * The unique ID for this row in this form macro.
     * The concatenation of macroID and rowID must be able
     * to address uniquely every repeatable field on the page.
     */
    public final String m_sRowID;
    
    /**
     * Creates a new instance of MacroInstancePointer.
     */
    public MacroInstancePointer(String smacroID, String srowID) {
        // Both IDs are required, because equals, hashCode and composeID dereference them.
        if(smacroID == null) {
            throw new RuntimeException("invalid MacroInstancePointer initialization: macroID is NULL.");
        }
        if(srowID == null) {
            throw new RuntimeException("invalid MacroInstancePointer initialization: rowID is NULL.");
        }
        m_smacroID = smacroID;
        m_sRowID = srowID;
    }
    
    @Override
    public boolean equals(Object oo) {
        if(   (oo != null) 
                && (oo instanceof MacroInstancePointer)) {
            MacroInstancePointer mfp = (MacroInstancePointer)oo;
            return (mfp.m_smacroID.equals(m_smacroID)) && (mfp.m_sRowID.equals(m_sRowID));
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        return m_smacroID.hashCode()*10 + m_sRowID.hashCode();
    }
    
    @Override
    public String toString() {
        return m_sRowID + "@<" + m_smacroID + ">";
    }
    
    /**
     * Reverses composeID by splitting at the first "__", which cannot occur inside an encoded
     * part. The macro part must be non-empty. A part that does not decode makes maxRadDecode
     * return null, and the constructor then throws instead of this method returning null.
     */
    public static MacroInstancePointer decomposeID(String ID) {
        if(ID == null) return null;
        
        int iidx = ID.indexOf("__");
        
        if(iidx < 1) return null;
        
        String sMID = FieldPointer.maxRadDecode(ID.substring(0,iidx));
        String sRID = FieldPointer.maxRadDecode(ID.substring(iidx+2));
        
        return new MacroInstancePointer(sMID, sRID);
    }
    
    public String composeID() {
        // Macro "A" and row "B" give "1t__1u".
        return FieldPointer.maxRadEncode(m_smacroID) + "__" + FieldPointer.maxRadEncode(m_sRowID);
    }
}
