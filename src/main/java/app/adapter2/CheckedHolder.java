/*
 * Row holder for a single-choice list: a tap on the row's checked text view checks it and reports
 * the row's index to the select listener.
 */
package app.adapter2;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class CheckedHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @NonNull
    public final CheckedTextView checkedView;
    @NonNull
    public final OnSelectListener listener;
    /**
     * Position passed to onSelected, so it must be kept current for the bound row.
     */
    public int index;

    public CheckedHolder(@NonNull View itemView, @NonNull OnSelectListener listener) {
        super(itemView);
        this.listener = listener;
        this.checkedView = itemView.findViewById(android.R.id.button1);
        this.checkedView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        final CheckedTextView checkedView = this.checkedView;
        // A tap on an already checked view does nothing, so a tap never unchecks it and repeat
        // taps send no second callback.
        if (!checkedView.isChecked()) {
            checkedView.setChecked(true);
            listener.onSelected(index);
        }
    }
}
