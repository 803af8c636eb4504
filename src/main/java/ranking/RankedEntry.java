package ranking;

/**
 * An entry with a rank; SwitchComparator type 14 orders entries highest rank first.
 */
public class RankedEntry {
    public int rank;
}
