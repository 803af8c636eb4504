/*
 * Builds one row of a single-choice child list, where taps on the row and on its radio button both
 * reach onClick. A tap records the bound child as the adapter's current selection in
 * itemCallback_. It asks the adapter to redraw the previously selected row, and hands the choice
 * to the ChildPickerDialog kept in the adapter's auxData_. selectedFeeding must be set when the
 * row is bound.
 */
package app.dialog;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.ads2.Child;
import app.adapter2.ConsentListAdapter2;
import app.consent2.ArgsBuilder;

public final class FeedingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final TextView titleView;
    public final TextView textView;
    public final RadioButton radioButton;
    public final ArgsBuilder listener;
    public final SimpleDateFormat dateFormat;
    /**
     * The child bound to this row. While it is null, taps do nothing.
     */
    public Child selectedFeeding;

    public FeedingViewHolder(View itemView, ArgsBuilder consentListAdapter2) {
        super(itemView);
        this.listener = consentListAdapter2;
        this.titleView = itemView.findViewById(android.R.id.title);
        this.textView = itemView.findViewById(android.R.id.text1);
        this.radioButton = itemView.findViewById(android.R.id.button1);
        this.radioButton.setOnClickListener(this);
        itemView.setOnClickListener(this);
        Locale locale = Locale.getDefault();
        // One formatter per holder, using the device's default locale at the time the holder was
        // created.
        dateFormat = new SimpleDateFormat("MMMM d, yyyy", locale);
    }

    @Override
    public final void onClick(View view) {
        if(this.selectedFeeding != null) {
            // Checks this row's radio at once. The old row is cleared only when the adapter
            // redraws it.
            this.radioButton.setChecked(true);
            ArgsBuilder consentListAdapter2 = this.listener;
            Child feeding = this.selectedFeeding;
            ConsentListAdapter2 consentListAdapter22 = (ConsentListAdapter2) consentListAdapter2.owner;
            Child feeding2 = (Child) consentListAdapter22.itemCallback_;
            consentListAdapter22.itemCallback_ = feeding;
            // Tapping the row that is already selected skips the redraw, because the old and new
            // selection are the same object.
            if(feeding2 != null && feeding2 != feeding) {
                int i = ((ArrayList) consentListAdapter22.items).indexOf(feeding2);
                consentListAdapter22.notifyItemChanged(i);
            }

            ChildPickerDialog childPickerDialog = (ChildPickerDialog) consentListAdapter22.auxData_;
            childPickerDialog.setSelectedChild(feeding);
            // feeding is non-null inside this block, so this always enables the button here.
            childPickerDialog.negativeButton.setEnabled(feeding != null);
        }
    }
}
