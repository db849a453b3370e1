/*
 * Names a table and, optionally, the DataSourceNester that supplies it. Built from a plain string,
 * the nester ID is whatever precedes '#'. Built against a layout part, the nester ID is resolved
 * and checked only in layouts of type generic. There it either looks up the given nester ID among
 * the root's descendants or searches upward from the part for the nearest nester whose data source
 * lists the table. In other layout types the nester ID stays null. Equality, hashing and the text
 * form use both the nester ID and the table.
 */
package mellevex.layout.datasource.pointer;

import mellevex.exception.IMException;
import mellevex.layout.DataSourceNester;
import mellevex.layout.LayoutPart;
import mellevex.layout.LayoutRoot;

public class SourcePointer implements java.io.Serializable {
    /** 
     * The ID of the DataSourceNester containing the table, or <b>null</b>.
     * In generic layouts it is either given as 'dsnID#table' or
     * detected as the innermost surrounding DataSourceNester that contains the table.
     */
    public final String m_sDsnID;
    
    /**
     * The name of the table.
     */
    public final String m_stable;
    
    public SourcePointer(String ssource) {
        // Splits at the first '#': main#report gives nester main and table report.
        int idx = ssource.indexOf('#');
        if(idx > -1) {
            m_sDsnID = ssource.substring(0, idx);
            m_stable = ssource.substring(idx + 1);
        } else {
            m_sDsnID = null;
            m_stable = ssource;
        }
    }
    
    public SourcePointer(String sDsnID, String stable) {
        m_sDsnID = sDsnID;
        m_stable = stable;
    }
    
    public SourcePointer(LayoutPart container, String ssource) throws IMException {
        
        String sError = "Bad source description (" + ssource + "): ";
        String sDataSourceNesterID = null;
        int idx = ssource.indexOf('#');
        
        // A '#' in first position is not treated as a separator here, so the whole text stays the
        // table name.
        if(idx > 0) {
            if (!"generic".equals(container.getRoot().getLayoutType())) throw new IMException(sError + "DataSourceNesterID may be specified only in Generic Layouts.");
            sDataSourceNesterID = ssource.substring(0, idx);
            ssource = ssource.substring(idx + 1);
        }
        if ("generic".equals(container.getRoot().getLayoutType())) {
            if (sDataSourceNesterID == null) { // Find ID of innermost DSN.
                LayoutPart lpsearch = container;
                // Walks from the part itself up to, but not including, the root. The first nester
                // that lists the table wins, so inner nesters take precedence over outer ones.
                while (!(lpsearch instanceof LayoutRoot)) {
                    if(lpsearch instanceof DataSourceNester) {
                        // Creates the nester's data source only to read its table list.
                        if(((DataSourceNester)lpsearch).createDBLDS(null).getAllTables().contains(ssource) ){
                            sDataSourceNesterID = lpsearch.getID();
                            break;
                        }
                    }
                    lpsearch = lpsearch.getParent();
                }
                if(sDataSourceNesterID == null) {
                    throw new IMException(sError + "Failed to autodetect DataSourceNester.");
                }
            } else { //SourceID specified:
                // An explicit nester ID must name a DataSourceNester among the root's descendants,
                // and that nester must list the table.
                LayoutPart lp = container.getRoot().getDescendant(sDataSourceNesterID);
                if((lp == null) || !(lp instanceof DataSourceNester)) {
                    throw new IMException(sError + "invalid DataSourceNester ID: " + sDataSourceNesterID 
                                    + " at " + getTrace(container));
                }
                if (!((DataSourceNester)lp).createDBLDS(null).getAllTables().contains(ssource)) {
                    throw new IMException(sError + "DataSourceNester doesn't contain " + ssource + ".");
                }
            }
        }
        
        m_sDsnID = sDataSourceNesterID;
        m_stable = ssource;
    }
    
    private String getTrace(LayoutPart lp) {
        // Builds a slash path from the root ID down to the part, such as root/section/field, for
        // the error message.
        if (lp instanceof LayoutRoot) {
            return lp.getID();
        } else {
            return getTrace(lp.getParent()) + "/" + lp.getID();
        }
    }
    
    @Override
    public boolean equals(Object oo) {
        if((oo != null) && (oo instanceof SourcePointer)) {
            SourcePointer sp = (SourcePointer)oo;
            // A null nester ID equals only another null nester ID.
            if (m_sDsnID != null) {
            return m_stable.equals(sp.m_stable)
                && m_sDsnID.equals(sp.m_sDsnID);
            } else {
                return m_stable.equals(sp.m_stable)
                && (sp.m_sDsnID == null);
            }
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        // Uses the same fields as equals: 10 times the nester ID's hash (or 0 when there is none)
        // plus the table's hash.
        return ((m_sDsnID != null) ? m_sDsnID.hashCode() * 10 : 0)
               + m_stable.hashCode();
    }
    
    @Override
    public String toString() {
        return ( (m_sDsnID != null) ? (m_sDsnID + "#") : "") + m_stable;
    }
}
