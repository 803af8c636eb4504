/*
 * Lists children as radio-button rows showing name and birthday, and tracks which one is selected,
 * starting with the first. A tap on a row or on its radio button reaches the holder, which checks
 * its radio and calls the adapter's childCallback. That updates selectedChild, refreshes the
 * previously selected row and forwards the child to the callback given through setCallback.
 */
package com.zennezo.ui.feeding.promo;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.Child;
import com.qualalia.view.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class FeedingChooseChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Callback {
        void onChildClick(@NonNull Child child);
    }

    @NonNull
    public final LayoutInflater inflater;
    @NonNull
    public final List<Child> children;
    /**
     * Must be set with setCallback before the first tap, because childCallback calls it without a
     * null check.
     */
    @NonNull
    public Callback callback;
    /**
     * Compared by reference in onBindViewHolder, so only the same Child instance held in the list
     * shows as checked.
     */
    @Nullable
    public Child selectedChild;

    public FeedingChooseChildAdapter(@NonNull Context context, @NonNull List<Child> children) {
        inflater = LayoutInflater.from(context);
        this.children = children;
        selectedChild = !children.isEmpty() ? children.get(0) : null;
    }

    @Override
    public int getItemCount() {
        return children == null ? 0 : children.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Child child = children.get(position);
        ((ChildViewHolder2) holder).bindView(child, child == selectedChild);
    }

    public final Callback childCallback = new Callback() {
        @Override
        public void onChildClick(@NonNull Child child) {
            Child prevSelectedChild = selectedChild;
            selectedChild = child;
            // Only the old row is rebound, to clear its radio; the new row was already checked by
            // its holder. Tapping the selected child again refreshes nothing but still reaches the
            // callback.
            if (prevSelectedChild != null && prevSelectedChild != selectedChild) {
                notifyItemChanged(children.indexOf(prevSelectedChild));
            }
            callback.onChildClick(child);
        }
    };

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChildViewHolder2(inflater
                .inflate(R.layout.view_feeding_choose_child_item, parent, false), childCallback);
    }

    public void setCallback(@NonNull Callback callback) {
        this.callback = callback;
    }

    public static class ChildViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Created once per holder with the device's default locale and reused on every bind.
         */
        public final SimpleDateFormat dateFormat;
        public final Callback callback;
        public final TextView titleView;
        public final TextView subtitleView;
        public final RadioButton radioButton;
        public Child child;

        public ChildViewHolder2(@NonNull View v, @Nullable Callback callback) {
            super(v);
            this.callback = callback;

            titleView = v.findViewById(android.R.id.title);
            subtitleView = v.findViewById(android.R.id.text1);
            radioButton = v.findViewById(android.R.id.button1);

            radioButton.setOnClickListener(this);
            v.setOnClickListener(this);
            dateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault());
        }

        public void bindView(@NonNull Child child, boolean selected) {
            this.child = child;
            radioButton.setChecked(selected);
            titleView.setText(child.getName());
            Resources resources = itemView.getResources();
            // getBirthday returns a long, which the date format takes as epoch milliseconds.
            subtitleView.setText(
                    resources.getString(R.string.feeding_choose_child_birthday,
                            dateFormat.format(child.getBirthday())));
        }

        @Override
        public void onClick(View v) {
            // child is null until the first bindView, so a tap before binding is ignored.
            if (child != null) {
                radioButton.setChecked(true);
                callback.onChildClick(child);
            }
        }
    }
}
