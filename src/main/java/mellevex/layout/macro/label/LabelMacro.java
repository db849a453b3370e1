package mellevex.layout.macro.label;

import mellevex.layout.LayoutPart;
import mellevex.layout.macro.Macro;

/**
 * A macro that shows a label.
 */
public abstract class LabelMacro extends Macro {
	public LabelMacro(LayoutPart parent) {
		super(parent);
	}
}
