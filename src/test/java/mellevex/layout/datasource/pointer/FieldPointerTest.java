/*
 * Parses FieldPointer strings against labels in a layout whose nester lists study and report, and
 * matches each error message a bad string must raise. It also round-trips the instance pointers
 * and RecordPointer through their string forms and through Java serialization.
 */
package mellevex.layout.datasource.pointer;

import static org.junit.jupiter.api.Assertions.*;

import mellevex.exception.IMException;
import mellevex.layout.*;
import mellevex.layout.macro.label.TextLabelMacro;
import mellevex.layout.macro.misc.AggregateDecoyMacro;
import org.junit.jupiter.api.Test;

class FieldPointerTest {
  @Test
  void parsesInAGenericLayout() throws Exception {
    LayoutPart m = new TextLabelMacro(Trees.dsn("generic"));
    // A "report_" prefix picks the report table; a bare column such as PANM falls to study.
    assertEquals("FieldPointer(dsn#report, statid)", new FieldPointer(m, "report_statid").toString());
    assertEquals("FieldPointer(dsn#study, PANM)", new FieldPointer(m, "PANM").toString());
    // The aggregate name is kept in lower case ("SUM" gives "sum"), the macro id comes from the
    // braces, and the source stays null.
    FieldPointer fp = new FieldPointer(m, "SUM[{m1}]");
    assertEquals("sum m1 null", fp.m_sAggregateFunction + " " + fp.m_smacroID + " " + fp.m_source);
  }

  @Test
  void rejectsBadForms() throws Exception {
    LayoutPart m = new TextLabelMacro(Trees.dsn("generic"));
    // Pairs of a bad input and a fragment of its message; the loop below steps by two.
    String[] bad = { "sum[{m1}", "Unterminated", "mean[{m1}]", "Invalid aggregate", "max[PANM]", "not yet implemented",
      "max[{PANM}]", "string values", "XXXX", "Unknown COLID", "SYUI", "determine table", "report_PANM", "not contain",
      "SOUI", "autodetect" };
    for (int i = 0; i < bad.length; i += 2) {
      String d = bad[i];
      assertTrue(assertThrows(IMException.class, () -> new FieldPointer(m, d)).getMessage().contains(bad[i + 1]));
    }
    // In a report-type layout, a bare statid with no table prefix is rejected.
    assertThrows(IMException.class, () -> new FieldPointer(new TextLabelMacro(Trees.dsn("report")), "statid"));
    // A decoy macro may not hold an aggregate that a label accepts.
    assertThrows(IMException.class, () -> new FieldPointer(new AggregateDecoyMacro(m.getParent()), "sum[{m1}]"));
  }

  @Test
  void encodesAndDecodes() {
    FieldInstancePointer fip = new FieldInstancePointer("report", "12", "text");
    // Decoding must give back the same pointer even with one extra character put in front of the
    // composed name.
    assertEquals(fip, FieldInstancePointer.decomposeFormInputName("x" + fip.composeFormInputName()));
    // Ids holding underscores show that the separator survives the round trip.
    MacroInstancePointer mip = new MacroInstancePointer("m_1", "r__2");
    assertEquals(mip, MacroInstancePointer.decomposeID(mip.composeID()));
    RecordPointer rp = new RecordPointer(new SourcePointer("dsn", "report"), "7_8");
    assertEquals(rp, RecordPointer.decode(rp.encode()));
  }

  /** A record pointer, kept in a session for instance, is serialized with its source. */
  @Test
  void recordPointerSerializes() throws Exception {
    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    // The source string "dsn#report" is split into the nester id and the table, as the assertion
    // below reads back.
    new java.io.ObjectOutputStream(bytes).writeObject(new RecordPointer("dsn#report", "7"));
    RecordPointer rp = (RecordPointer) new java.io.ObjectInputStream(
      new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
    assertEquals("dsn report 7", rp.m_source.m_sDsnID + " " + rp.m_source.m_stable + " " + rp.m_srowID);
  }
}
