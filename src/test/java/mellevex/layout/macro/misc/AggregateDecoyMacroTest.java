/*
 * Checks a decoy macro that reads report_statid. Its check fails in a report layout and on a
 * duplicate id. Once checked, it renders an empty string while a report record exists, and throws,
 * with its path in the message, when none does.
 */
package mellevex.layout.macro.misc;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import mellevex.exception.IMException;
import mellevex.layout.Trees;
import mellevex.layout.datasource.ReportDataSource;
import org.junit.jupiter.api.Test;

class AggregateDecoyMacroTest {
  static AggregateDecoyMacro decoy(String type) {
    AggregateDecoyMacro m = new AggregateDecoyMacro(Trees.dsn(type));
    m.setProperty("content", "report_statid");
    m.setProperty("id", "d");
    return m;
  }

  @Test
  void readsTheValueAndRendersNothing() throws Exception {
    assertThrows(IMException.class, decoy("report")::check);
    AggregateDecoyMacro m = decoy("generic");
    // A second macro under the same nester with the same id "d" makes m's check fail.
    new AggregateDecoyMacro(m.getParent()).setProperty("id", "d");
    assertThrows(IMException.class, m::check);
    // After the failed check the test expects no id; setID then gives one the next check accepts.
    assertNull(m.getID());
    m.setID("d2");
    m.check();
    Vector<Properties> none = new Vector<>();
    assertEquals("", m.getHtml("", "", new ReportDataSource(null, new Vector<>(List.of(new Properties())), none, null), null));
    // With no report record, reading the value fails, and the message is prefixed with the nester
    // id and the macro id.
    RuntimeException e = assertThrows(RuntimeException.class, () -> m.getHtml("", "", new ReportDataSource(null, none, none, null), null));
    assertTrue(e.getMessage().startsWith("in dsn/d2: java.lang.ArrayIndexOutOfBoundsException"));
  }
}
