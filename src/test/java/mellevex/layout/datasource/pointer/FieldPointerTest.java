package mellevex.layout.datasource.pointer;

import static org.junit.jupiter.api.Assertions.*;

import mellevex.exception.IMException;
import mellevex.layout.*;
import mellevex.layout.macro.label.TextLabelMacro;
import mellevex.layout.macro.misc.AggregateDecoyMacro;
import org.junit.jupiter.api.Test;

class FieldPointerTest {
  static LayoutPart macro(String type) {
    LayoutRoot root = new LayoutRoot();
    root.setProperty("type", type);
    DataSourceNester dsn = new DataSourceNester(root);
    dsn.setProperty("id", "dsn");
    dsn.setProperty("tables", "study, report");
    return new TextLabelMacro(dsn);
  }

  @Test
  void parsesInAGenericLayout() throws Exception {
    LayoutPart m = macro("generic");
    assertEquals("FieldPointer(dsn#report, statid)", new FieldPointer(m, "report_statid").toString());
    assertEquals("FieldPointer(dsn#study, PANM)", new FieldPointer(m, "PANM").toString());
    FieldPointer fp = new FieldPointer(m, "SUM[{m1}]");
    assertEquals("sum m1 null", fp.m_sAggregateFunction + " " + fp.m_smacroID + " " + fp.m_source);
  }

  @Test
  void rejectsBadForms() throws Exception {
    LayoutPart m = macro("generic");
    String[] bad = { "sum[{m1}", "Unterminated aggregate function.", "mean[{m1}]", "Invalid aggregate function.",
      "max[PANM]", "Using COLIDs in aggregate functions is not yet implemented.",
      "max[{PANM}]", "Can not aggregate string values.", "XXXX", "Unknown COLID: XXXX",
      "SYUI", "Can not determine table for COLID: SYUI", "report_PANM", "Table (report) does not contain COLID: PANM",
      "SOUI", "Bad source description (object): Failed to autodetect DataSourceNester." };
    for (int i = 0; i < bad.length; i += 2) {
      String d = bad[i];
      assertEquals("Bad field description (" + d + "): " + bad[i + 1],
        assertThrows(IMException.class, () -> new FieldPointer(m, d)).getMessage());
    }
    assertThrows(IMException.class, () -> new FieldPointer(macro("report"), "statid"));
    assertThrows(IMException.class, () -> new FieldPointer(new AggregateDecoyMacro(m.getParent()), "sum[{m1}]"));
  }

  @Test
  void encodesAndDecodes() {
    FieldInstancePointer fip = new FieldInstancePointer("report", "12", "text");
    assertEquals("_FFP_report_1d_1e__text_", fip.composeFormInputName());
    assertEquals(fip, FieldInstancePointer.decomposeFormInputName("x" + fip.composeFormInputName()));
    assertNull(FieldInstancePointer.decomposeFormInputName("_FFP_report_z!__text_"));
    MacroInstancePointer mip = new MacroInstancePointer("m_1", "r__2");
    assertEquals(mip, MacroInstancePointer.decomposeID(mip.composeID()));
    RecordPointer rp = new RecordPointer(new SourcePointer("dsn", "report"), "7_8");
    assertEquals(rp, RecordPointer.decode(rp.encode()));
    assertThrows(RuntimeException.class, () -> RecordPointer.decode("_1"));
  }
}
