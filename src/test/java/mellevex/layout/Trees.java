package mellevex.layout;

/** Layout trees for the tests: a root of the type, below it the DataSourceNester "dsn" of study and report. */
public class Trees {
  public static DataSourceNester dsn(String type) {
    LayoutRoot root = new LayoutRoot();
    root.setProperty("type", type);
    DataSourceNester dsn = new DataSourceNester(root);
    dsn.setProperty("id", "dsn");
    dsn.setProperty("tables", "study,report");
    return dsn;
  }
}
