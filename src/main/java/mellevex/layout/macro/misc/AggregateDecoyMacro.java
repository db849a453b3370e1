/*
 * Reads the field named by the "content" property from the datasource while rendering, yet adds
 * nothing to the output. check allows the macro only in generic layouts and requires a unique ID,
 * then calls init, which goes through checkProperties to parse "content" into a FieldPointer.
 * getHtml depends on that pointer, so check or init must run before rendering.
 */
package mellevex.layout.macro.misc;

import mellevex.exception.IMException;
import mellevex.layout.LayoutPart;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.StrictFieldPointer;
import mellevex.layout.macro.Macro;
import mellevex.layout.validator.Validator;
import mellevex.util.Helper;

import java.util.HashSet;
import java.util.Set;

/**
 * Macro that reads the field named by the "content" property from the
 * datasource without displaying anything.
 */
public class AggregateDecoyMacro extends Macro {
	public AggregateDecoyMacro(LayoutPart parent) {
		super(parent);
	}
	private FieldPointer content;

	@Override
	public void init() throws IMException {
		this.checkProperties();
	}

	@Override
	public void check() throws IMException {
		// the aggregate decoy is possible only for generic layout
		if (!"generic".equals(this.getRoot().getLayoutType())) {
			throw new IMException(
					"AggregateDecoy macro can be used only in GenericLayouts.");
		}
		// checking if it has unique id
		String id = this.getID();
		if (this.getRoot().getDescendant(id, this) != null) {
			// The ID is cleared before throwing, so this macro no longer carries the duplicated ID
			// afterwards.
			this.setID(null);
			throw new IMException("Duplicate ID: \"" + id + "\".");
		}
		// init runs only after both checks pass; it builds the pointer that getHtml reads.
		this.init();
	}

	@Override
	public String getHtml(String style, String onClick, LayoutDataSource ds,
			String identifier) {
		try {
			// The value is fetched and discarded; any failure, including errors and unchecked
			// exceptions, is rethrown as a RuntimeException that names the parent ID and this
			// macro's ID.
			ds.getValue(this.content);
		} catch (Throwable e) {
			throw new RuntimeException("in " + this.m_parent.getID()
					+ "/"
					+ this.getID() + ": " + Helper.toString(e));
		}
		return "";
	}

	@Override
	public void checkProperties() throws IMException {
		String sID = this.getID();
		if (sID == null) {
			sID = "";
		} else {
			sID = " " + sID;
		}
		String sCnt = this.getProperty("content");
		if (sCnt == null) {
			throw new IMException("Required property \"content\" " +
					"missing in TextLabelMacro" + sID + "!");
		}
		this.content = new FieldPointer(this, sCnt);
	}

	@Override
	public Set<StrictFieldPointer> getContainedAggregates() {
		// A new empty set is returned, so this macro reports no aggregates even when its pointer
		// carries an aggregate function.
		return new HashSet<>();
	}

	@Override
	public void checkMandatory(Validator val) {
		// has no validator support
	}
}
