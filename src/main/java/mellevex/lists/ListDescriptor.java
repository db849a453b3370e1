package mellevex.lists;

import mellevex.imtables.WorklistTableParams;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

/**
 * The state of the list a request is showing: folder, default, saved, compound or new compound.
 * cFolder names a folder other than the Worklist. cList names the list shown; several values
 * put a new compound list together. Without cList the list user's default list ("default") is
 * shown when it is saved. Saved means every list named is a saved list of the list user
 * (cListUser, else the request's user).
 */
public class ListDescriptor {
	boolean m_folder;
	String m_user;
	String[] m_lists;

	public ListDescriptor(HttpServletRequest request) {
		String folder = request.getParameter("cFolder");
		m_folder = folder != null && !"".equals(folder) && !"Worklist".equals(folder);
		m_user = request.getParameter("cListUser");
		if (m_user == null)
			m_user = request.getRemoteUser();
		m_lists = request.getParameterValues("cList");
		if (m_lists == null)
			m_lists = WorklistTableParams.getSavedList(m_user, "default").exists() ? new String[] { "default" } : new String[0];
	}

	public boolean isStateFolder() throws SQLException {
		return m_folder;
	}

	public boolean isStateDefault() throws SQLException {
		return m_lists.length == 1 && "default".equals(m_lists[0]);
	}

	public boolean isStateSaved() throws SQLException {
		for (String name : m_lists)
			if (!WorklistTableParams.getSavedList(m_user, name).isFile())
				return false;
		return m_lists.length > 0;
	}

	/** A compound list that the request puts together and that is not saved as one list. */
	public boolean isStateNewCompound() throws SQLException {
		return m_lists.length > 1;
	}

	/** A saved list is shown as the one list it is, so only the new compound lists are compound. */
	public boolean isStateCompound() throws SQLException {
		return isStateNewCompound();
	}
}
