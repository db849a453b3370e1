package mellevex.util;

import mellevex.imsession.IMEnv;

import java.io.File;

/**
 * Reads a properties file and reads it again when its modification time changes. A missing
 * file gives no properties.
 */
public class IMPropsConfigReader {
    String m_fileName;
    long m_lastModified = -1;
    IMPropsConfiguration m_configuration;

    public IMPropsConfigReader(String fileName) {
        m_fileName = fileName;
        checkAndLoad();
    }

    /** Reads the file again if it changed on disk. */
    public void checkAndLoad() {
        long lastModified = new File(m_fileName).lastModified();
        if (lastModified != m_lastModified) {
            m_configuration = new IMPropsConfiguration(IMEnv.getConfigProperties(m_fileName));
            m_lastModified = lastModified;
        }
    }

    public IMPropsConfiguration getConfiguration() {
        return m_configuration;
    }
}
