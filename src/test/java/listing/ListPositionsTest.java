package listing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The settings cards' row backgrounds: the first row of a group is rounded on top, the last at the
 * bottom, a lone row on both sides and a middle row on neither.
 */
public class ListPositionsTest {

    @Test
    public void groupOfThreeMarksItsEnds() {
        assertEquals(ListPositions.FIRST, ListPositions.markerFlagsAt(3, 0));
        assertEquals(0, ListPositions.markerFlagsAt(3, 1));
        assertEquals(ListPositions.LAST, ListPositions.markerFlagsAt(3, 2));
    }

    @Test
    public void loneRowIsFirstAndLast() {
        assertEquals(ListPositions.FIRST | ListPositions.LAST, ListPositions.markerFlagsAt(1, 0));
    }
}
