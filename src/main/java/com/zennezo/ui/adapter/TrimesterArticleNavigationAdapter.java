/*
 * Drives a three-item trimester menu in which positions 0 to 2 map to trimesters 1 to 3, and at
 * most one position is selected and shown bold. When the adapter is attached, it starts an
 * ItemWidthAction that splits the list's inner width evenly among the items and feeds the result
 * back through setItemWidth, which rebinds all rows. Clicks go from NavigationViewHolder to the
 * Callback with the trimester number. The selected position held here changes only through
 * setTrimester.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.utils.ViewSizeDependentAction;
import com.zennezo.utils.WeekByWeekUtils;
import com.zennezo.utils.spans.FontSpan;
import com.qualalia.view.R;

public class TrimesterArticleNavigationAdapter extends RecyclerView.Adapter {

    public final Context context;

    public interface Callback {
        void onSelectTrimester(@IntRange(from = 1, to = 3) int trimester);
    }

    public final Callback callback;
    public final LayoutInflater inflater;

    public int itemWidth;
    /**
     * -1 means no trimester is selected yet.
     */
    public int selectedPosition = -1;
    public boolean enabled = true;

    public TrimesterArticleNavigationAdapter(@NonNull Context context, @NonNull Callback callback) {
        this.context = context;
        this.callback = callback;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItemWidth(@Px int width) {
        // Rebinds every row only when the width actually changes; repeated calls with the same
        // width do nothing.
        if (itemWidth != width) {
            itemWidth = width;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Item width depends on the list's size, so it is computed in ItemWidthAction rather than
        // here.
        new ItemWidthAction(recyclerView).post();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // While the width is still 0, rows keep the width from their inflated layout.
        if (itemWidth > 0 && lp.width != itemWidth) {
            lp.width = itemWidth;
            holder.itemView.setLayoutParams(lp);
        }
        int trimester = positionToTrimester(position);
        NavigationViewHolder vh = (NavigationViewHolder) holder;
        CharSequence label = formatTrimesterLabel(context, trimester, selectedPosition == position);
        vh.bindView(trimester, label, enabled, selectedPosition == position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.view_weekly_navigation_menu_item, parent, false);
        return new NavigationViewHolder(layout, callback);
    }

    public int setTrimester(int trimester) {
        int position = trimesterToPosition(trimester);
        int previousPosition = selectedPosition;
        // Returns the new position when the selection changes, or -1 when that trimester is
        // already selected; both the old and the new row are rebound so the bold label moves.
        if (previousPosition != position) {
            selectedPosition = position;
            if (previousPosition != -1) {
                notifyItemChanged(previousPosition);
            }
            notifyItemChanged(position);
            return position;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return 3;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            notifyDataSetChanged();
        }
    }

    public static int trimesterToPosition(int trimester) {
        // Trimesters 1 to 3 map to positions 0 to 2; any other value gives -1.
        return 1 <= trimester && trimester <= 3 ?
                trimester - 1 :
                -1;
    }

    public static int positionToTrimester(int position) {
        // Inverse of trimesterToPosition; positions outside 0 to 2 give 0.
        return 0 <= position && position < 3 ?
                position + 1 :
                0;
    }

    public static CharSequence formatTrimesterLabel(Context context, int trimester, boolean isSelected) {
        SpannableString name = new SpannableString(WeekByWeekUtils.getTrimesterName(trimester));
        SpannableStringBuilder title = SpannableStringBuilder.valueOf(
                TextUtils.expandTemplate(context.getText(R.string.trimester_article_navigation_item_template),
                        name));
        if (isSelected) {
            // A bold font over the whole expanded label marks the selected trimester.
            title.setSpan(new FontSpan(context, R.font.montserrat_bold),
                    0,
                    title.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return title;
    }

    public static class ItemWidthAction extends ViewSizeDependentAction<RecyclerView> {
        public ItemWidthAction(RecyclerView view) {
            super(view);
        }

        @Override
        public void execute(@NonNull RecyclerView recyclerView) {
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof TrimesterArticleNavigationAdapter) {
                final int itemCount = adapter.getItemCount();
                if (itemCount > 0) {
                    // Example: a width of 1080 with 24px padding on each side leaves 1032; divided
                    // by 3 items that gives 344, minus twice an 8px margin gives 328 per item.
                    final int viewAvailableWidth = recyclerView.getWidth()
                            - recyclerView.getPaddingLeft()
                            - recyclerView.getPaddingRight();
                    final int itemWidth = viewAvailableWidth / itemCount
                            - recyclerView.getResources().getDimensionPixelSize(R.dimen.week_navigation_menu_item_horizontal_margin) * 2;
                    ((TrimesterArticleNavigationAdapter)adapter).setItemWidth(itemWidth);
                }
            }
        }
    }

    public static class NavigationViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        @NonNull
        public final Callback callback;
        public final CheckedTextView textView;
        /**
         * Holds the trimester number set in bindView, not the adapter position, and it is the
         * value the callback receives.
         */
        public int position;

        public NavigationViewHolder(View v, @NonNull Callback callback) {
            super(v);
            this.callback = callback;
            textView = v.findViewById(android.R.id.button1);
            textView.setOnClickListener(this);
        }

        public void bindView(int trimester, CharSequence title, boolean enabled, boolean isSelected) {
            position = trimester;
            textView.setText(title);
            textView.setChecked(isSelected);
            textView.setEnabled(enabled);
        }

        @Override
        public void onClick(View v) {
            // A click on an already checked item does nothing; otherwise the item is checked at
            // once and the callback is told, while the adapter's selectedPosition changes only
            // when setTrimester is called.
            if (!textView.isChecked()) {
                textView.setChecked(true);
                callback.onSelectTrimester(position);
            }
        }
    }
}
