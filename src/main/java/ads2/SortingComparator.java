package ads2;

import java.util.Comparator;

import ordering.OrderedItem;
import placement.PlacedItem;

/**
 * Kind 0 orders placed items by their numeric position; on a tie an ad sorts after an item
 * that is not an ad, and two ads or two non-ads compare equal. Other kinds order by order value.
 */
public final class SortingComparator implements Comparator {

    public final int kind;

    public SortingComparator(int kind)
    {
        this.kind = kind;
    }

    @Override
    public final int compare(Object obj, Object obj2)
    {
        switch(kind)
        {
        default:
            // Any kind other than 0 expects OrderedItem arguments and compares their order values.
            return ((OrderedItem)obj).order - ((OrderedItem)obj2).order;

        case 0:
            break;
        }
        obj = (PlacedItem)obj;
        obj2 = (PlacedItem)obj2;
        // Positions are strings parsed as floats, so "2" sorts before "10"; a non-numeric position
        // throws NumberFormatException.
        int i = Float.compare(Float.parseFloat(((PlacedItem) (obj)).position), Float.parseFloat(((PlacedItem) (obj2)).position));
        if(i == 0)
        {
            boolean ad = ((PlacedItem) (obj)).source.equals("ads");
            boolean ad2 = ((PlacedItem) (obj2)).source.equals("ads");
            if(ad == ad2)
                i = 0;
            else if(ad)
                i = 1;
            else
                i = -1;
            return i;
        } else
        {
            return i;
        }
    }
}
