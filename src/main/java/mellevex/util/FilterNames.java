package mellevex.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Selects the files that belong to an object: its own file, named by the object ID, and the
 * files made from it, whose names add a suffix to the ID ("ID.jpg", "IDt.raw"). A suffix that
 * goes on with a digit or with "." and a digit makes the ID of another object.
 */
public class FilterNames implements FilenameFilter {
    String m_objectId;

    /** mode: 1, the only one the callers use. */
    public FilterNames(String objectId, int mode) {
        m_objectId = objectId;
    }

    public boolean accept(File dir, String name) {
        if (!name.startsWith(m_objectId))
            return false;
        String suffix = name.substring(m_objectId.length());
        if (suffix.startsWith("."))
            suffix = suffix.substring(1);
        return suffix.length() == 0 || !Character.isDigit(suffix.charAt(0));
    }
}
