package mellevex.dotcom;

import mellevex.exception.IMException;
import mellevex.http.IMRemoteHttpCommand;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.util.MultipartRequest;
import mellevex.util.StoreState;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Properties;

/**
 * HTTP requests to the other devices of the targets table.
 */
public class Dotcom
{
	/** Gets uri?query from the device and writes the answer to target. */
	public static void getHttpPage(File target, String deviceId, String uri, String query, String user, String password)
		throws SQLException, IOException, IMException
	{
		Files.write(target.toPath(), call(deviceId, uri + "?" + query, null, null, user, password));
	}

	/** Gets uri?query from the device and returns the answer. */
	public static String getHttpPage(String deviceId, String uri, String query, String user, String password)
		throws SQLException, IOException, IMException
	{
		return new String(call(deviceId, uri + "?" + query, null, null, user, password), StandardCharsets.UTF_8);
	}

	/** Posts the multipart request to uri of the device and returns the answer. */
	public static String getMultipartHttpPage(String deviceId, String uri, MultipartRequest mp, String user, String password)
		throws SQLException, IOException, IMException
	{
		return new String(call(deviceId, uri, mp.getMultipartBody(), mp.getContentType(), user, password),
			StandardCharsets.UTF_8);
	}

	/**
	 * Sends a request to uri of a device of the targets table (PROTOCOL 'S': https on HTTPS_PORT,
	 * else http on HTTP_PORT), a GET without body; IMException for an unknown device or an answer
	 * other than 200.
	 */
	static byte[] call(String deviceId, String uri, byte[] body, String contentType, String user, String password)
		throws SQLException, IOException, IMException
	{
		String[] target = getTarget(deviceId);
		if(target == null)
			throw new IMException("Device " + deviceId + " is not found in the devices table");
		String host = target[0];
		boolean secure = "S".equals(target[1]);
		int port = getPort(secure);
		Properties req = new Properties();
		if(contentType != null)
			req.setProperty("Content-Type", contentType);
		if(user != null)
			req.setProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
				(user + ":" + password).getBytes(StandardCharsets.UTF_8)));
		Properties res = new Properties();
		byte[] answer = new IMRemoteHttpCommand(secure ? "https" : "http", host, port, uri).callBytes(body, req, res);
		if(!"200".equals(res.getProperty("HTTP_RESPONSE_CODE")))
			throw new IMException(deviceId + uri + ": " + res.getProperty("HTTP_RESPONSE_CODE") + " "
				+ res.getProperty("HTTP_RESPONSE_MESSAGE", ""));
		return answer;
	}

	/**
	 * The address of the server that owns the study (HOST of its OwnerDevice in the targets
	 * table); null when it is this server or the study has no store state.
	 */
	public static String getProxyIP(IMSession session, String studyUid, boolean flag) throws SQLException, IMException
	{
		StoreState state = new StoreState(studyUid);
		try
		{
			state.load();
		}
		catch(IMException e)
		{
			return null;
		}
		String owner = state.getAttribute("OwnerDevice");
		if(owner == null || owner.equals(IMEnv.getDotcomConfig().getSelfDevice().getID()))
			return null;
		String[] target = getTarget(owner);
		if(target == null)
			throw new IMException("The owner " + owner + " of study " + studyUid + " is not in the targets table");
		return target[0];
	}

	/** HOST and PROTOCOL of the device in the targets table, or null for an unknown device. */
	public static String[] getTarget(String deviceId) throws SQLException
	{
		PreparedStatement ps = IMEnv.getDB().prepareStatement("select HOST, PROTOCOL from "
			+ IMEnv.getEnv("TARGETTBL") + " where ID=?");
		ps.setString(1, deviceId);
		ResultSet rs = ps.executeQuery();
		String[] target = rs.next() ? new String[] { rs.getString(1), rs.getString(2) } : null;
		rs.close();
		return target;
	}

	/** HTTPS_PORT or HTTP_PORT; -1 (the protocol's default port) when it is not set. */
	public static int getPort(boolean secure)
	{
		try
		{
			return Integer.parseInt(IMEnv.getEnv(secure ? "HTTPS_PORT" : "HTTP_PORT"));
		}
		catch(NumberFormatException e)
		{
			return -1;
		}
	}
}
