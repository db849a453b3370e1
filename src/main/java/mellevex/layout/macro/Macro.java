package mellevex.layout.macro;

import mellevex.layout.LayoutPart;

/**
 * A part of a layout that renders a value.
 */
public abstract class Macro extends LayoutPart {
	public Macro(LayoutPart parent) {
		super(parent);
	}
}
