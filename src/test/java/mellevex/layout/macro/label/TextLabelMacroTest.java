/*
 * Renders text labels for study and report fields against a fixture study read through a worklist.
 * It then checks which aggregates a label reports and what error an unknown study field raises in
 * a report layout.
 */
package mellevex.layout.macro.label;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.PreparedStatement;
import java.util.*;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imtables.*;
import mellevex.layout.Trees;
import mellevex.layout.datasource.ReportDataSource;
import mellevex.layout.datasource.pointer.StrictFieldPointer;
import org.junit.jupiter.api.Test;

class TextLabelMacroTest {
  /**
   * The content doubles as the macro id; every label here uses ListNameFormat.
   */
  static TextLabelMacro label(String type, String content) {
    TextLabelMacro m = new TextLabelMacro(Trees.dsn(type));
    m.setProperty("content", content);
    m.setProperty("id", content);
    m.setProperty("format", "ListNameFormat");
    return m;
  }

  @Test
  void rendersStudyAndReportValues() throws Exception {
    Fixture.study("s", "s", 0, null);
    // A birth date of 19700203 is what makes PBDT render as 02/03/1970 below.
    PreparedStatement ps = IMEnv.getDB().prepareStatement("update Dcstudy set PBDATE='19700203' where STYIUID=?");
    ps.setString(1, Fixture.P + "s");
    ps.executeUpdate();
    try {
      // The reader's worklist is limited to the fixture study; next() moves onto its one row
      // before the data source reads it.
      WorklistResult wr = (WorklistResult) Fixture.worklist("reader", Fixture.P + "s").getResult();
      wr.next();
      Properties rep = new Properties();
      rep.setProperty("statid", "APPROVED");
      ReportDataSource ds = new ReportDataSource(null, new Vector<>(List.of(rep)), null, wr);
      String s = "";
      // The list covers a prefixed study column, a bare column that resolves to study, and a
      // report column taken from the rep record.
      for (String c : new String[] { "study_PANM", "PBDT", "report_statid" }) {
        TextLabelMacro m = label("generic", c);
        m.check();
        s += m.getHtml("", "", ds, null) + ";";
      }
      assertEquals("Doe, Jane;02/03/1970;APPROVED;", s);
    } finally {
      // The fixture study is removed even if an assertion above fails.
      Fixture.clean();
    }
    TextLabelMacro sum = label("generic", "sum[{m1}]");
    sum.check();
    // The one aggregate found equals a StrictFieldPointer built from the same content.
    assertEquals(Set.of(new StrictFieldPointer(sum, "sum[{m1}]")), sum.getContainedAggregates());
    assertEquals("Invalid fieldName (XXXX) for a study-source TextLabelMacro!",
      assertThrows(IMException.class, label("report", "study_XXXX")::check).getMessage());
  }
}
