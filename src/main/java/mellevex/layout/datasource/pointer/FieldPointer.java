/*
 * Identifies either a database field, by source table and field ID, or a macro aggregate, by
 * aggregate function and macro ID with no source. Pointers are built from plain strings, from
 * copies, or by parsing a layout field description against the layout part that contains it;
 * parsing resolves and checks the source table and its DataSourceNester. Equality and hashing use
 * the source, aggregate function, macro ID and field ID, but not the container. The static base-36
 * helpers turn any string into digits, lowercase letters and '_' and back again, for the form
 * names and IDs that the other pointer classes build.
 */
package mellevex.layout.datasource.pointer;

import mellevex.exception.IMException;
import mellevex.imtables.IMBaseFieldManager;
import mellevex.layout.LayoutPart;
import mellevex.layout.datasource.LayoutDescriptor;
import mellevex.layout.macro.label.TextLabelMacro;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This class represents a pointer to form data fields. The protocol
 * is that if a method is passed two FPs, it can assume that they are
 * comparable (otherwise calling the API is only a bullet to the foot).
 */
public class FieldPointer {
    
    /**
     * Marks the start of a form input name built by FieldInstancePointer.composeFormInputName.
     */
    public static final String FORMFIELDPREFIX = "_FFP_";
    
    public static final String MAX = "max";
    public static final String MIN = "min";
    public static final String AVG = "avg";
    public static final String SUM = "sum";
    public static final String COUNT = "count";
    /**
     * Lowercase names accepted as the function part of an aggregate description; parsing
     * lowercases the function before this check.
     */
    private static final Set<String> VALIDAGGREGATES;
    static {
        VALIDAGGREGATES = new HashSet<String>();
        VALIDAGGREGATES.add(MAX);
        VALIDAGGREGATES.add(MIN);
        VALIDAGGREGATES.add(AVG);
        VALIDAGGREGATES.add(SUM);
        VALIDAGGREGATES.add(COUNT);
    }
    
    /** 
     * The source of the data, or <b>null</b> if the FieldPointer
     * represents a macro.
     */
    public final SourcePointer m_source;
    
    /**
     * The fieldID of the field in question.
     */
    public final String m_sfieldID;
    
    /**
     * The ID of the macro in question, or <b>null</b>
     * if the FieldPointer represents a database record.
     */
    public final String m_smacroID;
    
    /**
     * If this is not null, some aggregate function is applied
     * on all newly generated table rows.
     */
    public final String m_sAggregateFunction;
    
    /**
     * This is only present while parsing!!!
     */
    public final LayoutPart m_container;
    
    /**
     * This creates an instance of a database record.
     */
    public FieldPointer(String ssource, String sfieldID) {
        // The source text may carry a dsnID#table prefix, which SourcePointer splits.
        if(ssource == null) {
            throw new RuntimeException(
                    "invalid FieldInstancePointer initialization: table is NULL.");
        }
        if(sfieldID == null) {
            throw new RuntimeException(
                    "invalid FieldInstancePointer initialization: fieldID is NULL.");
        }
        m_source = new SourcePointer(ssource);
        m_sfieldID = sfieldID;
        m_sAggregateFunction= null;
        m_smacroID = null;
        m_container = null;
    }
    
    /**
     * This parses a field description of the form [source_]colid or [source_]function[{macroID}].
     */
    public FieldPointer(LayoutPart idescendant, String sfieldDescription) throws IMException {
        // Decides below whether a missing source may be inferred from the column and whether an
        // explicit source is checked against the tables that hold it.
        boolean isGeneric = LayoutDescriptor.isLayoutTypeDBType(idescendant.getRoot().getLayoutType());
        String sError = "Bad field description (" + sfieldDescription + "): ";
        m_container = idescendant;
        int idx;
        String ssource = null;
        String scolid = sfieldDescription;
        
        // The first '_' splits source from column: report_text gives source report and column
        // text, while text alone leaves the source null.
        if((idx = sfieldDescription.indexOf('_')) > -1) {
            ssource = sfieldDescription.substring(0, idx);
            scolid = sfieldDescription.substring(idx+1);
        }
        
        // Aggregate form function[{macroID}]: sum[{m1}] gives function sum, macro ID m1, no field
        // ID and, further down, no source.
        if((idx = scolid.indexOf('[')) > -1) {
            if(!scolid.endsWith("]")) throw new IMException(sError + "Unterminated aggregate function.");
            if(!(idescendant instanceof TextLabelMacro)) throw new IMException(sError + "Agregate functions may be used only in TextLabelMacros.");
            m_sAggregateFunction = scolid.substring(0,idx).toLowerCase();
            if(!VALIDAGGREGATES.contains(m_sAggregateFunction)) throw new IMException(sError + "Invalid aggregate function.");
            scolid = scolid.substring(idx+1);
            scolid = scolid.substring(0, scolid.length()-1);
            if(!scolid.startsWith("{")) {
                m_smacroID = null;
                m_sfieldID = scolid;
                throw new IMException(sError + "Using COLIDs in aggregate functions is not yet implemented.");
            }
            scolid = scolid.substring(1);
            // A missing closing brace is tolerated: sum[{m1] also yields macro ID m1.
            if(scolid.endsWith("}")) scolid = scolid.substring(0, scolid.length()-1);
            m_smacroID = scolid;
            m_sfieldID = null;
            // Only count may run over a macro that IMBaseFieldManager.staticIsChar reports as
            // character; min, max, avg and sum are refused for it.
            if((scolid != null) && !COUNT.equals(m_sAggregateFunction) && IMBaseFieldManager.staticIsChar(scolid)) {
                throw new IMException(sError + "Can not aggregate string values.");
            }
        } else { // Non-aggregate field pointer.
            m_sfieldID = scolid;
            m_smacroID = null;
            m_sAggregateFunction = null;
        }
        
        if(m_sfieldID != null) {
            // With no source given, a generic layout infers the table when exactly one table holds
            // the column. Zero or several matching tables are errors, and a non-generic layout
            // fails outright.
            if(ssource == null) {
                if(!isGeneric) { // This is not in a generic layout!
                    throw new IMException(sError + "Can not determine source." + idescendant.getRoot().getLayoutType());
                } else {
                    Set svalues = IMBaseFieldManager.staticGetTableNames(scolid);
                    if(svalues.size() == 0) {
                        throw new IMException(sError + "Unknown COLID: " + scolid);
                    } else if(svalues.size() > 1) {
                        throw new IMException(sError + "Can not determine table for COLID: " + scolid);
                    } else {
                        ssource = (String)svalues.iterator().next();
                    }
                }
            } else {
                // An explicit source in a generic layout must be one of the tables that hold the
                // column.
                if(isGeneric) {
                    if(!IMBaseFieldManager.staticGetTableNames(scolid).contains(ssource)) {
                        throw new IMException(sError + "Table (" + ssource + ") does not contain COLID: " + scolid);
                    }
                }
            }
            // SourcePointer resolves the DataSourceNester; its error is rewrapped so the message
            // names this field description.
            try {
                m_source = new SourcePointer(idescendant, ssource);
            } catch(IMException ime) {
                throw new IMException(sError + ime.getMessage());
            }
        } else {
            // Macro aggregates have no source.
            m_source = null;
        }
    }
    
    /**
     * The copy keeps the container, so a copy of a parsed pointer can still become a
     * StrictFieldPointer.
     */
    public FieldPointer(FieldPointer fptr) {
        m_container = fptr.m_container;
        m_sfieldID = fptr.m_sfieldID;
        m_source = fptr.m_source;
        m_smacroID = fptr.m_smacroID;
        m_sAggregateFunction = fptr.m_sAggregateFunction;
    }
    
    /**
     * This creates an instance of a database record.
     */
    public FieldPointer(SourcePointer source, String sfieldID) {
        // Reuses the given SourcePointer as is; unlike the string constructor, it checks nothing
        // for null.
        m_container = null;
        m_sfieldID = sfieldID;
        m_source = source;
        m_smacroID = null;
        m_sAggregateFunction = null;
    }
    
    /**
     * Null-tolerant equality: two nulls are equal, and a null is never equal to a non-null value.
     */
    protected boolean egaal(Object obj1, Object obj2) {
        if(obj1 == null) {
            return obj2 == null;
        }
        return obj1.equals(obj2);
    }
    
    @Override
    public boolean equals(Object oo) {
        if(   (oo != null) 
               && (oo instanceof FieldPointer)) {
            FieldPointer ffp = (FieldPointer)oo;
            
            // The container is not compared, so the same field parsed in two layout parts gives
            // equal pointers.
            return egaal(m_sAggregateFunction, ffp.m_sAggregateFunction) && 
                   egaal(m_source, ffp.m_source) && 
                   egaal(m_smacroID, ffp.m_smacroID) &&
                   egaal(m_sfieldID, ffp.m_sfieldID);
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        
        // Folds in the non-null parts that equals compares, multiplying by 10 at each step, so
        // equal pointers get equal codes.
        int hc = 0;
        
        if(m_source != null) {
            hc = m_source.hashCode();
        }
        if(m_sAggregateFunction != null) {
            hc = hc*10 + m_sAggregateFunction.hashCode();
        }
        if(m_smacroID != null) {
        	hc = hc*10 + m_smacroID.hashCode();
        }
        if(m_sfieldID != null) {
            hc = hc*10 + m_sfieldID.hashCode();
        }
        
        return hc;
        
    }
    
    @Override
    public String toString() {
        
        // A macro ID takes precedence in the text, so source and function are not shown.
        if(m_smacroID != null) {
            return "FieldPointer(<" + m_smacroID + ">)";
        } else {
            if(m_sAggregateFunction != null) {
                return "FieldPointer(" + m_source + ", " + m_sAggregateFunction + "(" + m_sfieldID + "))";
            } else {
                return "FieldPointer(" + m_source + ", " + m_sfieldID + ")";
            }
        }
    }
    
    /**
     * Encodes each character as its base-36 code, separated by '_'.
     */
    public static String maxRadEncode(String sdata) {
        
        // Null and empty input both encode to the empty string.
        if((sdata == null) || (sdata.length() == 0)) {
            return "";
        }
        
        // The capacity allows two base-36 digits plus a separator per character, which covers
        // codes up to 1295; larger codes simply grow the buffer.
        StringBuffer sb = new StringBuffer(3 * sdata.length());
        // Example: ab encodes as 2p_2q, because 'a' is 97 = 2*36+25 and 'b' is 98 = 2*36+26.
        sb.append(Integer.toString((int)sdata.charAt(0), Character.MAX_RADIX));
        
        for(int ii = 1; ii < sdata.length(); ii++) {
            sb.append("_" + Integer.toString((int)sdata.charAt(ii), Character.MAX_RADIX));
        }
        
        return sb.toString();
        
    }
    
    public static String maxRadDecode(String ssrc) {
        
        StringBuffer sb = new StringBuffer(ssrc.length());
        // Splits on '_'. A token that is not base-36 makes the whole decode return null, which the
        // callers shown here treat as a bad name or ID.
        StringTokenizer st = new StringTokenizer(ssrc, "_");
        
        while(st.hasMoreTokens()) {
            try {
                sb.append((char)Integer.parseInt(st.nextToken(), Character.MAX_RADIX));
            } catch(NumberFormatException nfe) {
                return null;
            }
        }
        
        return sb.toString();
    }
}
