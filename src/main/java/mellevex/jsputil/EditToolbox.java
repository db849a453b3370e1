package mellevex.jsputil;

import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.util.StoreState;

/**
 * Edit helpers of the pages.
 */
public class EditToolbox {
    /**
     * Throws IMGeneralException when the study's store state says DontEdit; a study without a
     * store state is editable. The further arguments of the pages are not needed for that.
     */
    public static void isStudyEditable(String studyUid, String s1, String s2) throws IMGeneralException {
        StoreState ss = new StoreState(studyUid);
        try {
            ss.load();
        } catch (IMException e) {
            return;
        }
        if ("yes".equals(ss.getAttribute("DontEdit")))
            throw new IMGeneralException("Study is read-only", "DontEdit: " + studyUid, null, null);
    }
}
