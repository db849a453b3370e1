/*
 * A FieldPointer that also tells apart pointers parsed in different layout parts by comparing and
 * hashing the container's ID on top of source, aggregate function, macro ID and field ID. Both
 * constructors require a container, so only parsed pointers, or copies of them, can be made
 * strict.
 */
package mellevex.layout.datasource.pointer;

import mellevex.exception.IMException;
import mellevex.layout.LayoutPart;

public class StrictFieldPointer extends FieldPointer {
    
    public StrictFieldPointer(LayoutPart  lp, String description) throws IMException {
        super(lp, description);
        if(lp == null) throw new RuntimeException("Invalid instantiation of StrictFieldPointer: container is null.");
    }
    
    public StrictFieldPointer(FieldPointer fp) {
        super(fp);
        // A copy of a pointer built from plain strings has no container and is rejected.
        if (m_container == null) throw new RuntimeException("Invalid instantiation of StrictFieldPointer: container is null.");
    }
    
    @Override
    public boolean equals(Object oo) {
        if((oo != null) 
               && (oo instanceof StrictFieldPointer)) {
            FieldPointer strict = (StrictFieldPointer)oo;
            
            return egaal(m_sAggregateFunction, strict.m_sAggregateFunction) &&
                   egaal(m_source, strict.m_source) && 
                   egaal(m_smacroID, strict.m_smacroID) &&
                   egaal(m_sfieldID, strict.m_sfieldID) &&
                   (m_container.getID().equals(strict.m_container.getID())) ;
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        
        // Starts from the hash of the container ID and folds in the remaining non-null parts as
        // FieldPointer does, so equal strict pointers hash alike.
        int hc = m_container.getID().hashCode();
        if(m_source != null) {
            hc = 10*hc + m_source.hashCode();
        }
        if(m_sAggregateFunction != null) {
            hc = 10*hc + m_sAggregateFunction.hashCode();
        }
        if(m_smacroID != null) {
            hc = 10*hc + m_smacroID.hashCode();
        }
        if(m_sfieldID != null) {
            hc = 10*hc + m_sfieldID.hashCode();
        }
        
        return hc;
    }
}
