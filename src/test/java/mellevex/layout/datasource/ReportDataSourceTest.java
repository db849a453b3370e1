/*
 * Builds a report layout with three text labels and a ReportDataSource over one list of report and
 * addendum records and one list of external records, then steps the addendum repeat pointer and
 * renders the whole layout at each step. rec makes one record from a status and a text.
 */
package mellevex.layout.datasource;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import mellevex.layout.*;
import mellevex.layout.datasource.pointer.*;
import mellevex.layout.macro.label.TextLabelMacro;
import org.junit.jupiter.api.Test;

class ReportDataSourceTest {
  static Properties rec(String stat, String text) {
    Properties p = new Properties();
    p.setProperty("statid", stat);
    p.setProperty("text", text);
    // InterpretationNum is the text without its first letter, so "A1" gives "1", and the form
    // input name becomes int1_text.
    p.setProperty("InterpretationNum", text.substring(1));
    return p;
  }

  @Test
  void walksAddendaAndExternals() throws Exception {
    LayoutRoot root = new LayoutRoot();
    root.setProperty("type", "report");
    LayoutPart block = new LayoutPart(root) {};
    block.setProperty("type", "external");
    for (String c : new String[] { "external_text", "addendum_text", "report_text" }) {
      // Only external_text starts with "e", so only that label sits under the external block; the
      // other two hang from the root.
      TextLabelMacro m = new TextLabelMacro(c.startsWith("e") ? block : root);
      m.setProperty("content", c);
      m.check();
    }
    ReportDataSource ds = new ReportDataSource(null,
      new Vector<>(List.of(rec("APPROVED", "R0"), rec("APPROVED", "A1"), rec("DRAFT", "A2"))),
      new Vector<>(List.of(rec("", "E9"))), null);
    SourcePointer add = new SourcePointer("addendum");
    assertEquals(1, ds.getRepeatCount(new SourcePointer("external")));
    FieldPointer addText = new FieldPointer("addendum", "text");
    String s = "" + ds.getRepeatCount(add);
    for (int i = 0; i < 2; i++) {
      ds.setRepeatPointer(add, i);
      s += ds.getRepeatPointer(add) + root.getHtml("", "", ds, null) + ds.isFinal() + ds.isEditable(addText) + ds.getFormInputName(addText) + ";";
    }
    // With two addenda, the first pass renders E9, A1 and R0 for APPROVED (final, not editable),
    // and the second renders A2 for DRAFT (not final, editable).
    assertEquals("20E9A1R0truefalseint1_text;1E9A2R0falsetrueint2_text;", s);
    assertTrue(ds.isReportFinal());
    assertFalse(ds.isEditable(new FieldPointer("report", "text")));
    assertFalse(ds.isEditable(new FieldPointer("external", "text")));
  }
}
