package mellevex.dotcom.multihub;

/**
 * An object of a study on a hub server.
 */
public class ObjectData {
    String m_name;

    public ObjectData(String name) {
        m_name = name;
    }

    /** The object's file name. */
    public String getName() {
        return m_name;
    }
}
