package mellevex.util;

import mellevex.imsession.IMEnv;

/**
 * Counts the references of stores to object files. The stores that refer to a file are kept one
 * a line in $VAR/references/KIND/REF (for OBJECTFILE, REF is "studyUID/file"); a file without
 * references has no such file.
 */
public class ReferenceCounter {
    /** Removes the reference of store to the object file ref. */
    public static void removeReference(String kind, String ref, String store) {
        String path = IMEnv.getEnv("VAR") + "/references/" + kind + "/" + ref;
        String refs = Helper.readTextFile(path);
        if (refs == null)
            return;
        StringBuffer work = new StringBuffer();
        for (String line : refs.split("\n"))
            if (!"".equals(line) && !line.equals(store))
                work.append(line).append("\n");
        Helper.writeTextFile(path, (work.length() == 0) ? null : work.toString());
    }
}
