package mellevex.layout.macro.label;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import mellevex.exception.IMException;
import mellevex.layout.*;
import mellevex.layout.datasource.ReportDataSource;
import mellevex.layout.datasource.pointer.StrictFieldPointer;
import org.junit.jupiter.api.Test;

class TextLabelMacroTest {
  static TextLabelMacro label(String type, String content) {
    LayoutRoot root = new LayoutRoot();
    root.setProperty("type", type);
    DataSourceNester dsn = new DataSourceNester(root);
    dsn.setProperty("tables", "study,report");
    dsn.setProperty("id", "dsn");
    TextLabelMacro m = new TextLabelMacro(dsn);
    m.setProperty("content", content);
    m.setProperty("id", content);
    return m;
  }

  @Test
  void rendersReportValuesAndAggregates() throws Exception {
    Properties rep = new Properties();
    rep.setProperty("statid", "APPROVED");
    ReportDataSource ds = new ReportDataSource(null, new Vector<>(List.of(rep)), null, null);
    TextLabelMacro stat = label("generic", "report_statid"), sum = label("generic", "sum[{m1}]");
    stat.check();
    sum.check();
    assertEquals("APPROVED", stat.getHtml("", "", ds, null));
    assertEquals(Set.of(new StrictFieldPointer(sum, "sum[{m1}]")), sum.getContainedAggregates());
  }

  @Test
  void studySourceWithUnknownColidFailsCheck() {
    assertEquals("Invalid fieldName (XXXX) for a study-source TextLabelMacro!",
      assertThrows(IMException.class, label("report", "study_XXXX")::check).getMessage());
  }
}
