package mellevex.layout.macro.label;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.layout.LayoutPart;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.StrictFieldPointer;
import mellevex.layout.macro.Countable;
import mellevex.layout.macro.counter.CounterMacro;
import mellevex.types.IMType;
import mellevex.types.date.IMTypeDate;
import mellevex.types.string.IMTypePN;
import mellevex.util.Helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Macro that displays the value of the field named by the "content"
 * property.
 */
public class TextLabelMacro extends LabelMacro implements Countable {
	public TextLabelMacro(LayoutPart parent) {
		super(parent);
	}
	/**
	 * Supported properties, with their valid values.
	 * <br>
	 * Valid format values:<br>
	 * 
	 * <pre>
	 *    IMTypePN:
	 *    	"DefaultNameFormat"
	 *    	"ListNameFormat" 
	 * </pre>
	 */
	protected static final Map<String, Object> PROPERTYMAP = new HashMap<>();
	/**
	 * String, which states the VR of the datafield. If this property is
	 * omitted, the value is shown as plain text.
	 */
	protected static final String VR = "vr";
	/**
	 * Name format property for PN fields.
	 */
	protected static final String FORMAT = "format";
	protected static final Set<String> VALIDFORMATS;
	static {
		PROPERTYMAP.put(VR, "");
		// The same set object is stored under the format key, so its entries are the accepted
		// format values.
		VALIDFORMATS = new HashSet<>();
		VALIDFORMATS.add("DefaultNameFormat");
		VALIDFORMATS.add("ListNameFormat");
		PROPERTYMAP.put(FORMAT, VALIDFORMATS);
	}
	private FieldPointer content;

	public void addCounter(CounterMacro counter) {
	}
	/** Translates the contents of the "vr" text string to a datatype. */
	private IMType colType;

	@Override
	public void init() throws IMException {
		this.checkProperties();
		// For study sources the VR is read from the database for the field and used as the
		// fallback for the vr property. With no matching row or an SQLException, colType stays
		// null, and check() then rejects the macro.
		if (this.content.m_source != null
				&& "study".equals(this.content.m_source.m_stable)) {
			try {
				String sql = "select VR from Dcfields natural join Dctables where COLID=?"
						+ " " + "AND TABLENAME='Dcstudy'";
				PreparedStatement stmt = IMEnv.getDB().prepareStatement(sql);
				stmt.setString(1, this.content.m_sfieldID);
				ResultSet rs = stmt.executeQuery();
				if (rs.next()) {
					String vr = rs.getString("VR");
					this.colType = IMType.getTypeFor(this.properties.getProperty(VR, vr));
				}
				stmt.close();
			} catch (SQLException e) {
				// the type stays unknown
				Helper.ERRORLOG("TextLabelMacro.init", Helper.toString(e));
			}
			// we have specified "vr" property, so we record it.
		} else if (this.getProperty(VR) != null) {
			// Other sources get a type only from an explicit vr property. Without one, the value
			// is shown as plain text.
			this.colType = IMType.getTypeFor(this.getProperty(VR));
		}
	}

	@Override
	public void check() throws IMException {
		// checking if it has unique id, staring generic layout
		if ("generic".equals(this.getRoot().getLayoutType())) {
			String id = this.getID();
			if (this.getRoot().getDescendant(id, this) != null) {
				this.setID(null);
				throw new IMException("Duplicate ID: \"" + id + "\".");
			}
		}
		// external sources are allowed only in external-type blocks:
		this.init();
		if (this.content.m_source != null) {
			if (this.content.m_source.m_stable.equals("external")) {
				if (!this.isInType("external")) {
					throw new IMException("TextLabelMacros that are not part " +
							"of external-type blocks, can not use " +
							"external-type source!");
				}
			}
			if (this.content.m_source.m_stable.equals("study")) {
				if (colType == null) {
					throw new IMException("Invalid fieldName ("
							+ this.content.m_sfieldID
							+ ") for a study-source TextLabelMacro!");
				}
			}
		}
	}

	@Override
	public String getHtml(String style, String onClick, LayoutDataSource ds,
			String identifier) {
		String val = null;
		try {
			// Any failure, including Errors, is rethrown unchecked with the parent and own IDs,
			// e.g. "in block1/lbl1: ...".
			val = ds.getValue(this.content);
		} catch (Throwable e) {
			throw new RuntimeException("in " + this.m_parent.getID() + "/"
					+ this.getID() + ": " + Helper.toString(e));
		}
		if (colType != null) {
			// type-specific formatting:
			if (colType instanceof IMTypePN) {
				// Name format is specified
				String format = this.getProperty(FORMAT);
				// A null or empty format falls back to ordinary text. The format property only
				// affects PN fields.
				if (format != null && format.length() > 0) {
					return
								((IMTypePN) colType).displayNameByFormat(val,
													  format);
				} else
					return ((IMTypePN) colType).displayOrdinaryText(val);
			} else if (colType instanceof IMTypeDate) {
				// dates use the report display format
				return colType.displayReport(val);
			} else {
				return colType.displayFieldText(val, this.content.m_sfieldID,null,null);
			}
		} else {
			// simple formatting:
			if (val == null) {
				// Without a type, a missing value renders as empty text, never as null.
				val = "";
			}
			return val;
		}
	}

	@Override
	public void checkProperties() throws IMException {
		// The ID is prefixed with a space for the message, e.g. "lbl1" gives "...TextLabelMacro
		// lbl1!". No ID adds nothing.
		String sID = this.getID();
		if (sID == null) {
			sID = "";
		} else {
			sID = " " + sID;
		}
		String sCnt = this.getProperty("content");
		if (sCnt == null) {
			throw new IMException(
					"Required property \"content\" missing in TextLabelMacro"
							+ sID + "!");
		}
		this.content = new FieldPointer(this, sCnt);
	}

	public boolean isDataLink(String sSource) {
		// Compares the raw content property text, not the parsed pointer.
		return this.getProperty("content").equals(sSource);
	}

	public String getValue(LayoutDataSource ds, String sID) {
		return this.getHtml("", "", ds, sID);
	}

	/** Returns the same value as getValue. */
	public String getText(LayoutDataSource ds, String sID) {
		return this.getValue(ds, sID);
	}

	@Override
	public Set<StrictFieldPointer> getContainedAggregates() {
		Set<StrictFieldPointer> ret = new HashSet<>();
		// Only an aggregate content field is reported. The set is new on every call and empty
		// otherwise.
		if (this.content.m_sAggregateFunction != null) {
			ret.add(new StrictFieldPointer(this.content));
		}
		return ret;
	}
}
