package mellevex.util;

import mellevex.imsession.IMEnv;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Properties that write themselves to a file and read multi-valued keys of the configuration.
 */
public class IMProperties extends Properties {
    static final long serialVersionUID = 0;

    /** Writes the properties to path, creating its folders. */
    public void recWrite(String path) {
        File f = new File(path);
        if (f.getParentFile() != null)
            f.getParentFile().mkdirs();
        try(OutputStream out = new FileOutputStream(f)) {
            store(out, null);
        } catch (IOException e) {
            Helper.ERRORLOG("IMProperties.recWrite", path + ": " + Helper.toString(e));
        }
    }

    /**
     * The comma-separated values of key in the configuration file (a name under $CONF), or
     * defaults when the key is not set.
     */
    public static String[] readValuesFromFile(String file, String key, String[] defaults) {
        String value = IMEnv.getConfigProperty(file, key);
        if (value == null)
            return defaults;
        StringTokenizer st = new StringTokenizer(value, ",");
        String[] values = new String[st.countTokens()];
        for (int i = 0; i < values.length; i++)
            values[i] = st.nextToken().trim();
        return values;
    }

    /** Joins the parts with sep. */
    public static String assemble(String[] parts, String sep) {
        return String.join(sep, parts);
    }
}
