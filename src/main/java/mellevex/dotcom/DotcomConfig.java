package mellevex.dotcom;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * This server among the cooperating servers: its own device (SelfDevice and DbOnly of the
 * dotcom configuration file) and its parent, the TYPE 'P' row of the targets table.
 */
public class DotcomConfig
{
	static final String FILE = "dotcom.properties";

	Properties m_props;

	DotcomConfig(Properties props)
	{
		m_props = props;
	}

	public static DotcomConfig getConfig()
	{
		return new DotcomConfig(IMEnv.getConfigProperties(IMEnv.getEnv("CONF") + "/" + FILE));
	}

	/** The device of this server. */
	public Device getSelfDevice() throws IMException
	{
		return new Device(m_props.getProperty("SelfDevice", ""),
			"true".equals(m_props.getProperty("DbOnly")), getParentRow("ID"));
	}

	/** True when this server has a parent and the parent is database-only. */
	public static boolean isParentDbOnly() throws IMException
	{
		return "Y".equals(getParentRow("DBONLY"));
	}

	/** A column of the parent's row in the targets table; null without a parent. */
	static String getParentRow(String column) throws IMException
	{
		try
		{
			PreparedStatement ps = IMEnv.getDB().prepareStatement(
				"select " + column + " from " + IMEnv.getEnv("TARGETTBL") + " where TYPE='P'");
			ResultSet rs = ps.executeQuery();
			String value = rs.next() ? rs.getString(1) : null;
			rs.close();
			return value;
		}
		catch(SQLException e)
		{
			throw new IMException("The parent server cannot be read: " + e.getMessage());
		}
	}
}
