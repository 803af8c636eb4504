/*
 * Holds one rank option as a checkable text. A click on an unchecked option checks it, and when
 * the option differs from the trimester shown by the TrimesterArticleFragment held by the
 * listener, it stops screen tracking and selects that trimester.
 */
package app.adapter2;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.feeding.FragmentCallbackHolder;
import com.zennezo.ui.fragment.TrimesterArticleFragment;

public final class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final CheckedTextView checkBox;
    public final FragmentCallbackHolder listener;
    /**
     * Option number 1 to 3 that RankAdapter writes on each bind, not the adapter position.
     */
    public int position;

    public OptionViewHolder(@NonNull View itemView, FragmentCallbackHolder layoutListener) {
        super(itemView);
        listener = layoutListener;
        checkBox = itemView.findViewById(android.R.id.button1);
        checkBox.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        final CheckedTextView box = checkBox;
        // Clicks on an already checked box do nothing; the box is checked before the fragment is
        // updated.
        if (!box.isChecked()) {
            box.setChecked(true);
            final int pos = position;
            // The listener's target must be a TrimesterArticleFragment, or the cast throws.
            final TrimesterArticleFragment f = (TrimesterArticleFragment) listener.target;
            if (f.trimester != pos) {
                f.stopScreenTracking();
                f.selectTrimester(pos, true, true);
            }
        }
    }
}
