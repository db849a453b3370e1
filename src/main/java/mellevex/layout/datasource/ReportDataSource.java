/*
 * Serves layout field values for one study and its interpretations. It holds a study result, an
 * ordered list of interpretation property sets, and a list of external interpretations; in the
 * interpretation list the first entry is read as the report and later entries as addenda. Every
 * lookup dispatches on the table name of the field's source. Addenda and externals are repeatable
 * sources, chosen by two cursor fields that every later lookup shares, so setRepeatPointer must
 * select an entry before getValue reads it. Editability and form input names come from the same
 * lookups, so they also follow the current cursors.
 */
package mellevex.layout.datasource;

import mellevex.imsession.IMSession;
import mellevex.imtables.WorklistResult;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;

import java.util.Properties;
import java.util.Vector;

/**
 * This class is an implementation of the LayoutDataSource that expects to handle queries pointing to the report(s)
 *   and corresponding study.
 */
public class ReportDataSource implements LayoutDataSource {
    
    /**
     * Table names recognised in a field's source; getValue, the repeat methods and isEditable
     * compare m_stable with these exactly and case-sensitively.
     */
    public static final String STUDY = "study";
    public static final String REPORT = "report";
    public static final String ADDENDUM = "addendum";
    public static final String EXTERNAL = "external";
    
    IMSession m_is;
    /**
     * Interpretation property sets: index 0 is read as the report and indexes from 1 upward as
     * addenda.
     */
    Vector <Properties>m_interpretations;
    Vector <Properties>m_externals;
    WorklistResult m_studyResult;
    
    /**
     * Cursors into the repeatable sources, both starting at 0. m_iaddendumNum indexes
     * m_interpretations directly, so 0 is the report; m_iexternalNum is a zero-based index into
     * m_externals.
     */
    private int m_iaddendumNum;
    private int m_iexternalNum;
    
    /**
     * Creates a new instance of ReportDataSource
     */
    public ReportDataSource(IMSession is, Vector <Properties>interpretations, Vector <Properties>externals, WorklistResult studyResult){
        m_is = is;
        m_interpretations = interpretations;
        m_externals = externals;
        m_studyResult = studyResult;
        m_iaddendumNum = 0;
        m_iexternalNum = 0;
    }

    protected static Properties getInterpretation(int idx, Vector <Properties>interpretations, Vector <Properties>externals) {
        return getInterpretation(idx, false, interpretations, externals);
    }
    
    /**
     * Non-negative indexes address the interpretations, negative ones the externals (-1 is the first external).
     */
    protected static Properties getInterpretation(int idx, boolean useSC, Vector <Properties>interpretations, Vector <Properties>externals) {
    	// With useSC set, the index is ignored and the first interpretation is returned.
    	if(useSC) return interpretations.get(0);
    	
        Properties rv = null;
        
        if(idx > -1) {
            rv = interpretations.get(idx);
        } else {
            // Maps -1 to externals index 0, -2 to index 1, and so on: idx -3 gives -1*-3-1 = 2.
            rv = externals.get(-1*idx-1);
        }
        
        return rv;
    }
    
    /**
     * Sub-Classes with other default needs than null can override this function.
     */
    public String getValue(FieldPointer ffp){
        return getValue(ffp, null);
    }
    
    /**
     * Reads the property named by m_sfieldID from the set chosen by the source's table. A missing
     * study result yields null rather than vdefault, and a missing property in an interpretation
     * yields vdefault. A table name outside the four constants yields the empty string.
     */
    public String getValue(FieldPointer ffp, String vdefault){
        String type = ffp.m_source.m_stable;
        String rv = "";
        Properties ip;
        
        if(type.equals(STUDY)) {
        	if(m_studyResult == null) return null;
            rv = m_studyResult.getValue(ffp.m_sfieldID, vdefault);
        } else if (type.equals(ADDENDUM) || type.equals(REPORT) || type.equals(EXTERNAL)) {
            ip = null;
            if(type.equals(REPORT)) {
                ip = getInterpretation(0, m_interpretations, m_externals);
            }else if (type.equals(ADDENDUM)) {
                // The addendum cursor already carries the +1 offset added by setRepeatPointer, so
                // repeat pointer 0 reads interpretation 1, the first addendum.
                ip = getInterpretation(m_iaddendumNum, m_interpretations, m_externals);
            } else if (type.equals(EXTERNAL)) {
                // Turns the zero-based external cursor into the negative index that
                // getInterpretation expects: cursor 0 becomes -1, which reads externals.get(0).
                ip = getInterpretation(-1*m_iexternalNum-1, m_interpretations, m_externals);
            } else {
                throw new RuntimeException("invalid field: " + ffp);
            }
            rv = ip.getProperty(ffp.m_sfieldID, vdefault);
        }
        
        return rv;
    }
    
    public int getRepeatCount(SourcePointer source) {
        if (ADDENDUM.equals(source.m_stable)) {
            if(m_interpretations != null) {
                // One fewer than the list size, because the first interpretation is the report and
                // not an addendum: three interpretations give two addenda.
                return m_interpretations.size()-1;
            }
        } else if (EXTERNAL.equals(source.m_stable)) {
            if(m_externals != null) {
                return m_externals.size();
            }
            return 0;
        }
        // -1 marks a source that is not repeatable here; an addendum source with no interpretation
        // list also ends here.
        return -1;
    }
    
    public int getRepeatPointer(SourcePointer source) {
        if (ADDENDUM.equals(source.m_stable)) {
            if(m_interpretations != null) {
                // Undoes the +1 offset of setRepeatPointer, so the value returned is the pointer
                // that was set.
                return m_iaddendumNum-1;
            }
            return 0;
        } else if (EXTERNAL.equals(source.m_stable)) {
            if(m_externals != null) {
                return m_iexternalNum;
            }
            return 0;
        }
        return -1;
    }
    
    public void setRepeatPointer(SourcePointer source, int rp) {
        if (ADDENDUM.equals(source.m_stable)) {
            // Stores the addendum cursor one higher than the repeat pointer, so index 0 of the
            // interpretations stays the report; rp 0 selects interpretation 1.
            m_iaddendumNum = rp+1;
        }
        if (EXTERNAL.equals(source.m_stable)) {
            m_iexternalNum = rp;
        }
    }
    
    public IMSession getSession(){
        return m_is;
    }
    
    public boolean isFinal() {
        // Reads the status of the interpretation under the addendum cursor. Before any
        // setRepeatPointer call the cursor is 0, so this is the report's own status.
        String addendumStatId = getValue(new FieldPointer(ADDENDUM,"statid"));
          return "APPROVED".equals(addendumStatId);
    }
    
    /**
     * Report is final even if there are draft addenda
     */
    public boolean isReportFinal() {
        String reportStatId = getValue(new FieldPointer(REPORT,"statid"));
          return "APPROVED".equals(reportStatId);
    }
    
    public String getFormInputName(FieldPointer ffp) {
        String prefix = "";
        if(ffp.m_source.m_stable.equals(ADDENDUM)) {
            // Addendum fields take the addendum's InterpretationNum property as a prefix, so
            // inputs of different addenda on one form get different names: InterpretationNum 3 and
            // field text give int3_text.
            prefix = "int" + getValue(new FieldPointer(ADDENDUM, "InterpretationNum")) + "_";
        }
        return prefix + ffp.m_sfieldID;
    }
    
    public boolean isEditable(FieldPointer ffp) {
        
        boolean rv = true;
        String type = ffp.m_source.m_stable;
        
        // Study and external data are never editable. The report locks once its own status is
        // APPROVED; addenda and any other table lock once the addendum under the cursor is
        // APPROVED.
        if(type.equals(ReportDataSource.EXTERNAL) ||
           type.equals(ReportDataSource.STUDY)) {
            rv = false;
        } else if (type.equals(ReportDataSource.REPORT)) {
            rv = !isReportFinal();
        } else {
            rv = !isFinal();
        }
        
        return rv;
    }
    
}
