package mellevex.layout.macro;

import mellevex.layout.macro.counter.CounterMacro;

/**
 * A macro that counters can count.
 */
public interface Countable {
	void addCounter(CounterMacro counter);
}
