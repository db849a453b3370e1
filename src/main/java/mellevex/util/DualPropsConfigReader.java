package mellevex.util;

/**
 * Contains two configuration readers, for two property files.
 * Values from the first file (index 0) take precedence over the values
 * from the second file (index 1).
 */
final public class DualPropsConfigReader
{
    /**
     * The readers; the one at index 0 takes precedence.
     */
    private final IMPropsConfigReader[] m_content = new IMPropsConfigReader[2];

    /**
     * Construct a two-file properties configuration reader.
     * @param primary the name of the properties file whose values take precedence
     * @param secondary the name of the properties file providing the remaining values
     */
    public DualPropsConfigReader( String primary, String secondary )
    {
        m_content[0] = new IMPropsConfigReader( primary );
        m_content[1] = new IMPropsConfigReader( secondary );
    }

    /**
     * This must be called periodically as often as necessary to check whether the
     * files have changed on disk and read them in that case.
     */
    public void checkAndLoad()
    {
        for ( IMPropsConfigReader gc : m_content )
        {
            gc.checkAndLoad();
        }

        return;
    }

    /**
     * Get the value of a property.
     * @param name the name of the property to get the value for
     * @param defaultValue the default value to return, if the property is not set
     * @return the property value or the default value, if the value has not been set
     */
    public String getProperty( final String name, final String defaultValue )
    {
        checkAndLoad();
        for ( IMPropsConfigReader gc : m_content )
        {
            final String result = gc.getConfiguration().getProperties().getProperty( name );
            
            if ( result != null )
            {
                return result;
            }
        }
        
        return defaultValue;
    }

    /**
     * Get the property values of both files in one {@link IMProperties}
     * object.
     * @return the property values of both files in one {@link IMProperties}
     * object.
     */
    public IMProperties getProperties()
    {
        checkAndLoad();

        final IMProperties result = new IMProperties();

        // Put the last reader's values first - the later putAll(...) calls
        // override them with the values of the earlier readers.
        for ( int i = m_content.length; i > 0; )
        {
            result.putAll(  m_content[--i].getConfiguration().getProperties() );
        }

        return result;
    }

}
