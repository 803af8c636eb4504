package entries;

import java.util.Objects;

import app.activity.Activity2;
import app.adapter2.ComparableItem;

/**
 * A journal timeline row for one stored entry: the entry, the view type that shows it and, for
 * rows that carry one, the index of the label they show (null otherwise).
 */
public class TypedEntry extends ComparableItem {
    public final Activity2 activity;
    public final int type;
    public final Integer labelIndex;

    public TypedEntry(Activity2 activity, int type, Integer labelIndex) {
        super(activity);
        this.activity = activity;
        this.type = type;
        this.labelIndex = labelIndex;
    }

    @Override
    public long getId2() {
        return activity.id;
    }

    @Override
    public int getViewType() {
        return type;
    }

    @Override
    public boolean hasSameContent(ComparableItem another) {
        return equals(another);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TypedEntry other = (TypedEntry) obj;
        return type == other.type && Objects.equals(activity, other.activity)
                && Objects.equals(labelIndex, other.labelIndex);
    }

    @Override
    public int hashCode() {
        return Objects.hash(activity, type, labelIndex);
    }
}
