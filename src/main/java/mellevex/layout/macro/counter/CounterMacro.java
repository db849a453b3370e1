package mellevex.layout.macro.counter;

import mellevex.layout.LayoutPart;
import mellevex.layout.macro.Macro;

/**
 * A macro that counts the parts it is added to.
 */
public abstract class CounterMacro extends Macro {
	public CounterMacro(LayoutPart parent) {
		super(parent);
	}
}
