package mellevex.tables;

import mellevex.exception.IMException;
import mellevex.imsession.IMSession;

import java.io.IOException;

/**
 * Prints a table as HTML.
 */
public class Table {
  public Table( TableDescriptor td ) {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }

  public void printTableTop( IMSession session ) throws IOException, IMException {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }

  public void printTableWithoutPageNavigation( IMSession session ) throws IOException, IMException {
    throw new UnsupportedOperationException( "Worklist result, tables and merge: MergeStudies, TableProperties, Check" );
  }
}
