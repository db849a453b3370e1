package mellevex.dotcom;

/**
 * A server among the cooperating servers.
 */
public class Device
{
	String m_id;
	boolean m_dbOnly;
	String m_parent;

	Device(String id, boolean dbOnly, String parent)
	{
		m_id = id;
		m_dbOnly = dbOnly;
		m_parent = parent;
	}

	public String getID()
	{
		return m_id;
	}

	/** True for a server that keeps the database only, without the study files. */
	public boolean isDbOnly()
	{
		return m_dbOnly;
	}

	/** The device ID of the parent server, or null. */
	public String getParent()
	{
		return m_parent;
	}
}
