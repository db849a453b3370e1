package mellevex.util;

/**
 * Counts the references of stores to object files.
 */
public class ReferenceCounter {
  /** Removes the reference of store to the object file ref. */
  public static void removeReference( String kind, String ref, String store ) {
    throw new UnsupportedOperationException( "List actions Copy, Purge and Forward: DcCopy, DcDelete, DcForward" );
  }
}
