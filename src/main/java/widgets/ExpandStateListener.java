package widgets;

/**
 * The holder an ExpandableVerticalContainer reports its expand state to (setExpandListener). The
 * container drives the holder's expand and collapse buttons itself, so the interface declares no
 * methods; ExpandButtonsHolder is the holder that implements it.
 */
public interface ExpandStateListener {
}
