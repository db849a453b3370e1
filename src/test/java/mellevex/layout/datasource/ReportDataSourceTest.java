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
    p.setProperty("InterpretationNum", text.substring(1));
    return p;
  }

  static void label(LayoutPart parent, String content) throws Exception {
    TextLabelMacro m = new TextLabelMacro(parent);
    m.setProperty("content", content);
    m.check();
  }

  @Test
  void walksAddendaAndExternals() throws Exception {
    LayoutRoot root = new LayoutRoot();
    root.setProperty("type", "report");
    LayoutPart block = new LayoutPart(root) {};
    block.setProperty("type", "external");
    label(block, "external_text");
    label(root, "addendum_text");
    label(root, "report_text");
    ReportDataSource ds = new ReportDataSource(null,
      new Vector<>(List.of(rec("APPROVED", "R0"), rec("APPROVED", "A1"), rec("DRAFT", "A2"))),
      new Vector<>(List.of(rec("", "E9"))), null);
    SourcePointer add = new SourcePointer("addendum");
    assertEquals(2, ds.getRepeatCount(add));
    assertEquals(1, ds.getRepeatCount(new SourcePointer("external")));
    assertEquals(-1, ds.getRepeatCount(new SourcePointer("report")));
    FieldPointer addText = new FieldPointer("addendum", "text");
    String s = "";
    for (int i = 0; i < 2; i++) {
      ds.setRepeatPointer(add, i);
      assertEquals(i, ds.getRepeatPointer(add));
      s += root.getHtml("", "", ds, null) + ds.isFinal() + ds.isEditable(addText) + ds.getFormInputName(addText) + ";";
    }
    assertEquals("E9A1R0truefalseint1_text;E9A2R0falsetrueint2_text;", s);
    assertTrue(ds.isReportFinal());
    assertFalse(ds.isEditable(new FieldPointer("report", "text")));
    assertFalse(ds.isEditable(new FieldPointer("external", "text")));
    assertEquals("text", ds.getFormInputName(new FieldPointer("report", "text")));
  }
}
