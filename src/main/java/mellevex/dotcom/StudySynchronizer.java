/*
 * Pushes a study's rows from three study-level tables to a parent device over HTTP. makeRequest
 * serialises the rows into a multipart request, and syncQuery hashes its body and compares the
 * hash with the MD5 stored in the study's .info directory. It sends only when forced or when the
 * hash differs, then stores the new hash. A per-study lock in lm serialises concurrent syncs of
 * one study. runTask tries a synchronous sync to the parent first and queues a background task
 * through startTask when that fails.
 */
package mellevex.dotcom;

import mellevex.exception.IMException;
import mellevex.http.IMRemoteHttpCommand;
import mellevex.imsession.IMEnv;
import mellevex.util.Helper;
import mellevex.util.LockMgr;
import mellevex.util.MultipartRequest;
import mellevex.util.RepositoryHandler;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import java.util.Base64;

/**
 * Synchronize studies from child to parents
 */
public class StudySynchronizer
{
	/**
	 * Tables out study level with the corresponding uniq attribute
	 */
	public static final String TableNameWithUniqAttr[] = {
		"Dcstudy:FOLDER",
		"Dcobject:FNAME",
		"Dcreport:PBRIUID"
	};

	// Local Object ID Lock Manager
	static LockMgr lm = new LockMgr();

	// Lock timeout in msec
	final static int m_timeout = 3000;

	/*
	 * Send a MultiPartRequest to a remote host, handling the timeout and
	 * response error cases
	 */
	private static void sendMprToHost(String deviceid, MultipartRequest mpr)
		throws SQLException, IOException, mellevex.exception.IMException
	{
		// The device's HOST and PROTOCOL come from the table named by TARGETTBL; an unknown device
		// id raises IMException.
		PreparedStatement ps;

		ps = IMEnv.getDB().prepareStatement("select HOST, PROTOCOL from " +
			IMEnv.getEnv("TARGETTBL") + " where ID=?");
		ps.setString(1, deviceid);
		ResultSet rs = ps.executeQuery();
		if(rs.next() == false)
		{
			rs.close();
			ps.close();
			throw new mellevex.exception.IMException("Device " + deviceid +
				" is not found in the devices table");
		}
		String host = rs.getString("HOST");
		// Protocol "S" selects https with HTTPS_PORT; anything else selects http with HTTP_PORT.
		boolean secure = "S".equals(rs.getString("PROTOCOL"));
		rs.close();
		ps.close();

		String proto = secure ? "https" : "http";
		String port_s = secure ? IMEnv.getEnv("HTTPS_PORT") : IMEnv.getEnv("HTTP_PORT");
		// An unparsable or missing port setting leaves -1, which is passed on unchanged.
		int port = -1;
		try
		{
			port = Integer.parseInt(port_s);
		}
		catch(Throwable e)
		{
		}

		java.util.Properties resProp = new java.util.Properties();
		String uri = "/dotcom/syncStudy.jsp";
		java.util.Properties reqProp = new java.util.Properties();
		reqProp.setProperty("Content-Type", mpr.getContentType());

		String s;
		int status_code = 0;
		IMRemoteHttpCommand remoteCommand = new IMRemoteHttpCommand(proto, host, port, uri);
		// Two minutes: 2 * 60 * 1000 = 120000 ms.
		remoteCommand.setTimeout(2 * 60 * 1000L);
		s = remoteCommand.call(mpr.getMultipartBody(), reqProp, resProp);
		try
		{
			// A missing or unparsable response code stays 0 and is reported as a connection
			// failure. Any code other than 200 raises the server's message, and a 200 body must
			// contain "OK" somewhere.
			status_code = Integer.parseInt(resProp.getProperty("HTTP_RESPONSE_CODE"));
		}
		catch(Throwable e)
		{
		}
		if(status_code == 0)
		{
			throw new mellevex.exception.IMException(
				"Can't connect to reference server http status code :" + status_code);
		}
		else if(status_code != 200)
		{
			throw new mellevex.exception.IMException(
				resProp.getProperty("HTTP_RESPONSE_MESSAGE", ""));
		}
		else
		{
			// check return status
			if(s.indexOf("OK") == -1)
				throw new mellevex.exception.IMException("Database Only server failed");
		}
	}

	private static MultipartRequest makeRequest(String studyuid)
		throws SQLException
	{
		// For table i the request carries cTableName, cTableRows, cUniqAttr, cFields, cUniqValues
		// and cValues suffixed with i, followed by cNumTables, which is 3 here.
		MultipartRequest mpr = new MultipartRequest();

		mpr.addParam("cStudy", studyuid, 0);

		int numTables = 0;
		for(int i = 0; i < TableNameWithUniqAttr.length; i++)
		{
			// Example: "Dcobject:FNAME" gives table Dcobject and unique field FNAME.
			String tableName = TableNameWithUniqAttr[i].split(":")[0];
			String fieldName = TableNameWithUniqAttr[i].split(":")[1];
			PreparedStatement ps = IMEnv.getDB().prepareStatement(
				"select * from " + tableName + " where STYIUID = ?");
			ps.setString(1, studyuid);
			ResultSet rs = ps.executeQuery();
			int rows = 0;
			ResultSetMetaData md = rs.getMetaData();
			int cols = md.getColumnCount();
			StringBuffer fields = new StringBuffer(1024);
			int idIndex = -1;
			// The ID column is left out of both the field list and the values, and its index is
			// remembered so rows can skip it. Each name gets a leading comma, which substring(1)
			// strips later.
			for(int col = 1; col <= cols; col++)
			{
				String s = md.getColumnName(col);
				if(!s.equals("ID"))
					fields.append(",").append(s);
				else
					idIndex = col;
			}
			StringBuffer values = new StringBuffer(1024);
			StringBuffer uniqAttrs = new StringBuffer(2048);
			while(rs.next())
			{
				StringBuffer r = new StringBuffer(1024);
				for(int col = 1; col <= cols; col++)
				{
					if(col == idIndex)
						continue;

					// Non-null strings are quoted and passed through sqlEncode, other non-null
					// values are written as their text, and nulls become null. Example: a row with
					// ID 7, FNAME a, a numeric 12 and a null gives 'a',12,null.
					String v = rs.getString(col);
					if(md.getColumnClassName(col).equals("java.lang.String") && !rs.wasNull())
						r.append(",'").append(Helper.sqlEncode(v)).append("'");
					else if(!rs.wasNull())
						r.append(",").append(v);
					else
						r.append(",null");
				}
				// Rows are joined by newlines, so line n of cUniqValues pairs with line n of
				// cValues.
				uniqAttrs.append("\n").append(rs.getString(fieldName));
				values.append("\n").append(r.toString().substring(1));
				rows++;
			}
			ps.close();
			mpr.addParam("cTableName" + numTables, tableName, 0);
			mpr.addParam("cTableRows" + numTables, "" + rows, 0);
			mpr.addParam("cUniqAttr" + numTables, fieldName, 0);
			mpr.addParam("cFields" + numTables, fields.toString().substring(1), 0);
			// A table with no rows still sends both value params, as empty strings.
			if(rows > 0)
			{
				mpr.addParam("cUniqValues" + numTables, uniqAttrs.toString().substring(1), 0);
				mpr.addParam("cValues" + numTables, values.toString().substring(1), 0);
			}
			else
			{
				mpr.addParam("cUniqValues" + numTables, "", 0);
				mpr.addParam("cValues" + numTables, "", 0);
			}
			numTables++;
		}
		mpr.addParam("cNumTables", "" + numTables, 0);

		return mpr;
	}

	/**
	 * Reports a change when the sum file is missing, when its text differs from the Base64 MD5 of
	 * the body, or when MD5 is unavailable.
	 */
	private static boolean checkMD5Sum(String studyuid, final byte[] bytes)
	{
		File f;
		String s, s2;
		String sumfile = RepositoryHandler.getLocation(RepositoryHandler.DATA, studyuid)
			+ "/.info/querymd5sum";
		f = new File(sumfile);
		s2 = Helper.readTextFile(sumfile);

		boolean requestChanged = false;
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(bytes);
			s = Base64.getEncoder().encodeToString(md5.digest());
			requestChanged = (!f.exists() || !s.equals(s2));
		}
		catch(java.security.NoSuchAlgorithmException e)
		{
			requestChanged = true;
		}

		return requestChanged;
	}

	/**
	 * Stores the same Base64 MD5 text that checkMD5Sum compares against; nothing is written if MD5
	 * is unavailable.
	 */
	private static void writeMD5Sum(String studyuid, final byte[] bytes)
	{
		String sumfile = RepositoryHandler.getLocation(RepositoryHandler.DATA, studyuid)
			+ "/.info/querymd5sum";
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(bytes);
			Helper.writeTextFile(sumfile, Base64.getEncoder().encodeToString(md5.digest()));
		}
		catch(java.security.NoSuchAlgorithmException e)
		{
		}
	}

	public static void syncQuery(String deviceid, String studyuid, boolean force)
		throws SQLException, mellevex.exception.IMException
	{
		// Check for a lock on this study
		if(lm.lock(studyuid, m_timeout) == false)
		{
			throw new mellevex.exception.IMException(
				"Can't get synchronization lock for study " + studyuid +
				" [" + m_timeout + " ms]");
		}

		try
		{
			// Store start time
			long starttime = System.currentTimeMillis();

			IMEnv.debugLog("Dotcom::syncQuery()");

			MultipartRequest mpr = makeRequest(studyuid);
			// The boundary depends only on the study UID, so two runs over unchanged rows can
			// yield the same body and checksum.
			mpr.setBoundary("--[" + studyuid + "]--");

			if(force || checkMD5Sum(studyuid, mpr.getMultipartBody()))
			{
				String autofile = RepositoryHandler.getLocation(RepositoryHandler.DATA, studyuid)
					+ "/.info/doAutoRetrieve";
				File f = new File(autofile);
				// The marker file is deleted before the send, whatever its outcome. The param is
				// added after the checksum check but before writeMD5Sum, so the stored sum covers
				// it.
				if(f.exists())
				{
					mpr.addParam("cAutoRetrieve", "true", 0);
					f.delete();
				}
				sendMprToHost(deviceid, mpr);
				// The sum is written only after a successful send, so a failed send is retried on
				// the next call.
				writeMD5Sum(studyuid, mpr.getMultipartBody());
			}

			IMEnv.debugLog("Dotcom::syncQuery take: " + (System.currentTimeMillis() - starttime));
		}
		catch(IOException e)
		{
			// Only the message of an I/O failure is kept in the IMException.
			throw new mellevex.exception.IMException(e.getMessage());
		}
		finally
		{
			// Free the lock
			lm.release(studyuid);
		}
	}

	/**
	 * Helper function; start a separate Task to sync a study.
	 * @param force user force
	 * @param studyuid the study uid
	 */
	public static void startTask(String studyuid, boolean force)
	{
		try
		{
			// A task is queued only when the parent is database-only, and errors are logged and
			// swallowed. Example: with DOTCOM_HOME "a/dc" and force set, the command is
			// dc.StudySynchronizerTask -f -s"<uid>".
			if(DotcomConfig.isParentDbOnly())
			{
				// task class name is prefixed with the last path element of DOTCOM_HOME
				String taskid = IMEnv.getEnv("DOTCOM_HOME");
				int idx = taskid.lastIndexOf('/');
				if(idx != -1)
					taskid = taskid.substring(idx + 1);
				StringBuffer b = new StringBuffer();
				b.append(taskid);
				b.append(".StudySynchronizerTask");
				if(force)
					b.append(" -f");
				b.append(" -s\"").append(studyuid).append("\"");
				Helper.startTask(b.toString(), "0060", "class",
					IMEnv.getEnv("TASKD_NET_QUEUE"));
			}
		}
		catch (IMException e)
		{
			IMEnv.debugLog(e.toString());
		}
	}

	/**
	 * Run the task. Tries to send the update to the parent device
	 * immediately and falls back on startTask() if that fails.
	 * @param force user
	 * @param studyuid the study uid
	 */
	public static void runTask(String studyuid, boolean force)
	{
		try
		{
			// Success returns at once; any failure of syncQuery, including a lock timeout, is
			// logged and falls through to startTask. When the parent isn't database-only,
			// startTask is still reached but queues nothing.
			if(DotcomConfig.isParentDbOnly())
			{
				// Immediately (synchronously) try to send the update to
				// the parent device(s).
				try
				{
					syncQuery(IMEnv.getDotcomConfig().getSelfDevice().getParent(),
						studyuid, force);
					return;
				}
				catch(Throwable t)
				{
					// if we get an exception then fall back on
					// using startTask()
					Helper.DEBUG("StudySynchronizer.runTask",
						Helper.throwable2String(t));
				}
			}
		}
		catch (IMException e)
		{
			IMEnv.debugLog(e.toString());
		}
		startTask(studyuid, force);
	}
}
