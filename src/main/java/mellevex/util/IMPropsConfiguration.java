package mellevex.util;

import java.util.Properties;

/**
 * The properties read from a configuration file.
 */
public class IMPropsConfiguration {
    Properties m_properties;

    IMPropsConfiguration(Properties properties) {
        m_properties = properties;
    }

    public Properties getProperties() {
        return m_properties;
    }
}
