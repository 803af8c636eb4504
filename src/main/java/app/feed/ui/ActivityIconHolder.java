/*
 * Row holder for activity events of types 10 to 13 that maps each type to a background, an icon
 * and a label constant, and decides whether the extra icon view shows. Binding must go through
 * bindWithType, which stores a label index before the shared base binding runs; plain bind always
 * throws. Any type outside 10 to 13 makes each mapping method throw UnsupportedOperationException.
 */
package app.feed.ui;

import android.view.View;
import android.widget.ImageView;

import app.activity.Activity2;
import app.activity.MediaActivity;
import app.adapter2.OnRowClickListener;
import app.error.MappingUtils;

public final class ActivityIconHolder extends BaseEventViewHolder {
    /**
     * Chooses between two labels for type 12 only: index 1 or 3 gives one label, and any other
     * value gives the other.
     */
    public int labelIndex;

    public ActivityIconHolder(View itemView, OnRowClickListener callback) {
        super(itemView, callback);
    }

    @Override
    public final void bind(Activity2 item) {
        throw new UnsupportedOperationException("Use #bindView(Activity, int) instead");
    }

    @Override
    public final int getBackgroundColor() {
        final int type = this.item.getActivityType();
        switch (type) {
            case 10:
                return 2131099744;
            case 11:
                return 2131099746;
            case 12:
                return 2131099745;
            case 13:
                return 2131099743;
            default:
                throw new UnsupportedOperationException(MappingUtils.concatIntAndString(type, "No icon background for activityType="));
        }
    }

    @Override
    public final int getIconRes() {
        final int type = this.item.getActivityType();
        switch (type) {
            case 10:
                return 2131231430;
            case 11:
                return 2131231434;
            case 12:
                return 2131231432;
            case 13:
                return 2131231428;
            default:
                throw new UnsupportedOperationException(MappingUtils.concatIntAndString(type, "No icon for activityType="));
        }
    }

    /**
     * The extra icon shows only for type 11 entries, which are cast to MediaActivity, and only
     * when their media array holds at least one element; null or empty media hides it with GONE,
     * as do all other types.
     */
    @Override
    public final void applyExtra(ImageView iconView) {
        final int type = this.item.getActivityType();
        if (type == 11) {
            String[] media = ((MediaActivity) this.item).media;
            if (media == null || media.length <= 0) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
            }
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    @Override
    public final int getLabelResIdForType(int type) {
        switch (type) {
            case 10:
                return 2132018130;
            case 11:
                return 2132018142;
            case 12:
                int index = this.labelIndex;
                if (index != 1 && index != 3) {
                    return 2132018131;
                }
                return 2132018135;
            case 13:
                return 2132018129;
            default:
                throw new UnsupportedOperationException(MappingUtils.concatIntAndString(type, "No label for activityType="));
        }
    }

    /**
     * Stores labelIndex before calling the base bind, so getLabelResIdForType sees the new index
     * for type 12 if it is read during binding.
     */
    public final void bindWithType(Activity2 item, int labelIndex) {
        this.labelIndex = labelIndex;
        super.bind(item);
    }
}
