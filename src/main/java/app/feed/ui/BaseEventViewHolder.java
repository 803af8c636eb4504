/*
 * Binds event rows in a feed list on top of BaseItemHolder. The row's type picks a background
 * constant and an icon, and it picks a label string when the entry has no title of its own. The
 * detail line shows the start time through a date format built once per holder. Subclasses can
 * override getIconRes and getLabelResIdForType. applyTitle and getTitleRes are final, so the type
 * label always comes from getLabelResIdForType.
 */
package app.feed.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.zennezo.R;

import app.activity.ActivityEntry;
import app.adapter2.OnRowClickListener;

import java.text.SimpleDateFormat;

public class BaseEventViewHolder extends BaseItemHolder {

    /**
     * Created once in the constructor from the view's context and reused on every bind, so
     * rebinding does not rebuild the formatter.
     */
    public final SimpleDateFormat dateFormat;

    public BaseEventViewHolder(View itemView, OnRowClickListener clickListener) {
        super(itemView, clickListener);
        dateFormat = TimeEventHolder.createTimeFormat(itemView.getContext());
    }

    @Override
    public int getBackgroundColor() {
        // Types 5, 7 and 8 each map to their own constant; any other type, such as 6, falls
        // through to the default.
        final int type = item.getType();
        switch (type) {
            case 5:
                return 2131099968;
            case 7:
                return 2131099970;
            case 8:
                return 2131099959;
        }
        return 2131099961;
    }

    @Override
    public int getIconRes() {
        final int type = item.getType();
        switch (type) {
            case 6:
                return R.drawable.ic_miscarriage;
            case 7:
                return R.drawable.ic_termination;
            case 8:
                return R.drawable.ic_stillbirth;
        }
        return -1;
    }

    @Override
    public final int getTitleRes() {
        // Final and always throws, so a row's title can only come through applyTitle and
        // getLabelResIdForType.
        throw new UnsupportedOperationException("Use #getLabelResId(int) instead.");
    }

    @Override
    public String getDetailText() {
        return dateFormat.format(item.startTime);
    }

    @Override
    public final void applyTitle(TextView text) {
        // The cast requires every item bound here to be an ActivityEntry. A non-empty stored title
        // wins over the type label; for example, an untitled type-7 entry shows termination_title.
        final ActivityEntry entry = (ActivityEntry) item;
        final String title = entry.title;
        text.setText(TextUtils.isEmpty(title)
                ? text.getContext().getString(getLabelResIdForType(entry.getType())) : title);
    }

    @StringRes
    public int getLabelResIdForType(int type) {
        switch (type) {
            case 6:
                return R.string.miscarriage_title;
            case 7:
                return R.string.termination_title;
            case 8:
                return R.string.stillbirth_title;
        }
        return -1;
    }
}
