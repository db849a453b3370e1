package mellevex.lists;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.imtables.WorklistTableParams;
import mellevex.tables.TableDescriptor;
import mellevex.tables.TableProperties;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
	All the logic for displaying the
	save-form for lists.
*/
public class ListSaveForm {

	// list types for which a global restriction may be saved
	private static final Set< Integer > RESTRICTEDTYPES;

	static {
		// The list types allowed the "Global restriction" save option. Type 1, and any value not
		// added here, never gets that option.
		RESTRICTEDTYPES = new HashSet< Integer >();
		RESTRICTEDTYPES.add( new Integer( 0 ) );
		RESTRICTEDTYPES.add( new Integer( 2 ) );
		RESTRICTEDTYPES.add( new Integer( 3 ) );
		RESTRICTEDTYPES.add( new Integer( 4 ) );
		RESTRICTEDTYPES.add( new Integer( 5 ) );
		RESTRICTEDTYPES.add( new Integer( 6 ) );
		RESTRICTEDTYPES.add( new Integer( 7 ) );
	    RESTRICTEDTYPES.add( new Integer( 8 ) );
		RESTRICTEDTYPES.add( new Integer( 9 ) );
	    RESTRICTEDTYPES.add( new Integer( 10 ) );
	}

	/**
		Generates an initial save-form supposing that everything
		will be displayed normally.
		@param listType The type of list. Some options (savetypes)
			should not be listed for some type.
		@param session IMSession object
		@param caseWeb The caseweb object of the list, not its params.
	*/
	public static String getListSaveForm( int listType, IMSession session, TableDescriptor caseWeb ) throws SQLException {
		ListDescriptor listDescriptor = session.imRequest.getListDescriptor();
		// Returns an empty string, never null, when the user lacks the "I" right, when the list is
		// a folder or default list, or when it is already saved and not a new compound list.
		if ( !session.hasRight( "I" ) || listDescriptor.isStateFolder() || listDescriptor.isStateDefault() ||
				( listDescriptor.isStateSaved() && !listDescriptor.isStateNewCompound() ) ) {
			return "";
			
		} else {

			TableProperties tableProps = caseWeb.getTableProperties();
			WorklistTableParams tableParams = ( WorklistTableParams )caseWeb.getTableParams();

			String shadowColor=tableProps.getColor("StudyRowShadow");
			String fontColor=tableProps.getColor("BlackText");

			StringBuffer answer=new StringBuffer();

			answer.append("<TABLE border=1 cellpadding=0 cellspacing=0 width=100%>\n");
			answer.append("<TR bgcolor=\""+shadowColor+"\">\n");
			answer.append("<TD valign=\"bottom\" width=\"100%\"><NOBR>\n");
			answer.append("<FONT color=\""+fontColor+"\">\n");
			answer.append("<FONT size=\"4\">\n");
			answer.append("<FORM name=\"savForm\" action=\"/cases/lists.jsp\" method=\"post\">\n");
			answer.append("<input type=hidden name=\"cContext\" value=\"" + htmlEncode( session.imRequest.m_context ) + "\">\n");
			answer.append("<BR><B>&nbsp; Save list as</b>\n");
			answer.append("</font>\n");

			// prefetch and archive options are only offered for list type 0
			boolean showDefault = ( listType == 0 ) ? true : false;
			// Boxing to Integer is needed because the set holds Integer values, and contains()
			// compares them with equals().
			boolean showGlobalRestriction = RESTRICTEDTYPES.contains( new Integer( listType ) );

			// Users with admin-rights see the user-combo box,
			// unless the list is compound.
			boolean adminRights = session.regRights.indexOf( 'A' ) > -1;
			// Non-admins and compound lists get a hidden cListUser fixed to the list's own user.
			// Only admins on non-compound lists get the selectable combo.
			boolean userDisabled = !adminRights || listDescriptor.isStateCompound();
			if ( userDisabled ) {

				answer.append("<input type=\"hidden\" name=\"cListUser\" value=\"" + htmlEncode( tableParams.getListUser() ) + "\">\n");
				answer.append("<B>" + htmlEncode( tableParams.getListUser() ) + "</b>\n");

			} else {

				String selString;
				answer.append("<SELECT name=cListUser size=1 onChange='updateSavForm(\"user\");'>\n");

				// Retrieve accounts
				String query = "SELECT ID FROM " + IMEnv.getEnv( "ACCESSTBL" ) + " ORDER BY ID";
				// Both result sets are opened before either is read. Accounts are listed first,
				// then groups, then @system.
				ResultSet rs = IMEnv.getDB().createStatement().executeQuery( query );

				// Retrieve groups
				query = "SELECT ID FROM " + IMEnv.getEnv( "GROUPSTBL" ) + " ORDER BY ID";
				ResultSet rsGroup = IMEnv.getDB().createStatement().executeQuery( query );

				while ( rs.next() ) {
					String id = rs.getString( "ID" );
					
					// make sure the user themself is selected
					if ( id.equals( session.getProfileUser() ) )
						answer.append("<OPTION value=\"" + htmlEncode( id ) + "\" selected>" + htmlEncode( id ) + "\n");
					else
						answer.append("<OPTION value=\"" + htmlEncode( id ) + "\">" + htmlEncode( id ) + "\n");
				}
				rs.getStatement().close();

				while ( rsGroup.next() ) {
					String id = rsGroup.getString( "ID" );
					// In the value, &#35; is decoded by the browser to '#', so a group is
					// submitted as "#" plus its ID, the same text as its label.
					answer.append("<OPTION value=\"&#35;" + htmlEncode( id ) + "\">#" + htmlEncode( id ) + "\n");
				}
				rsGroup.getStatement().close();

				// Add option for the system account.
				selString = "";
				// @system is always the last option in the combo. It is preselected only when the
				// profile user is @system.
				if ( "@system".equals( session.getProfileUser() ) )
					selString = " selected";
				answer.append("<OPTION value=\"@system\"" + selString + ">@system\n");

				answer.append("</select>\n");
			}

			answer.append("<SELECT name=\"savetype\" onChange='updateSavForm(\"type\");'>\n");
			answer.append("<OPTION value=\"default\">Default\n");

			// Users with the O right get the prefetch and
			// prefetch-thumbnail options.
			if ( showDefault && ( session.regRights.indexOf( 'O' ) > -1 ) ) {
				answer.append("<OPTION value=\"prefetch\">Prefetch\n");
				answer.append("<OPTION value=\"prefetch-lite\">Prefetch thumbnails\n");
			}

			// only admin can save a list as a access restricted list
			if ( showGlobalRestriction && adminRights )
				answer.append("<OPTION value=\".access\">Global restriction\n");

			// only users with the @ right and when the user combo is shown, or @system.
			if ( showDefault && ( session.regRights.indexOf( '@' ) > -1 ) && ( !userDisabled || "@system".equals( tableParams.getListUser() ) ) )
				answer.append("<OPTION value=\".archive\">Archive filter\n");

			// "New" is always the preselected savetype, whatever other options were added above
			// it.
			answer.append("<OPTION value=\"new\" SELECTED>New\n");
			answer.append("</select>:\n");
			answer.append("<INPUT type=\"text\" name=\"cListName\" value=\"\" size=12 onChange='updateSavForm(\"name\");'>\n");
			answer.append("&nbsp; &nbsp;\n");
			answer.append("<script language=\"JavaScript\">getInputButton(\"Save\",\"cOper\",\"Save\")</script>\n");
			answer.append("<INPUT type=hidden name=cEnter value=\"\">\n");
			// listType is an int, so it goes into the attribute without encoding.
			answer.append("<input type=hidden name=\"cListType\" value=\"" + listType + "\">\n");
			answer.append("</form>\n");
			answer.append("</td>\n");
			answer.append("</tr>\n");
			answer.append("</TABLE>\n");
			
			return answer.toString();
		}
	}

	/**
	 * Escapes & < > " and ' so values can sit inside double-quoted attributes and element text. A
	 * null value becomes the text "null". Example: a<b"c becomes a&lt;b&quot;c.
	 */
	private static String htmlEncode( Object value ) {
		String text = String.valueOf( value );
		// The buffer starts at the input length and grows when entities lengthen the output.
		StringBuffer out = new StringBuffer( text.length() );
		for ( int i = 0; i < text.length(); i++ ) {
			char c = text.charAt( i );
			switch ( c ) {
				case '&': out.append( "&amp;" ); break;
				case '<': out.append( "&lt;" ); break;
				case '>': out.append( "&gt;" ); break;
				case '"': out.append( "&quot;" ); break;
				case '\'': out.append( "&#39;" ); break;
				default: out.append( c );
			}
		}
		return out.toString();
	}

}
