/*
 * Shows one profile-completion step as a clickable row. bindView picks the title and subtitle
 * string resources from the step's type and from whether the user already filled that field, sets
 * the row background, and enables the row only when the step is unfilled and available. A click
 * passes the most recently bound step to the optional listener.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.BackgroundType;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.utils.completeprofilesteps.Step;
import com.qualalia.view.R;

public class CompleteProfileStepEntryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @Nullable
    public final TextView titleView;
    @Nullable
    public final TextView subtitleView;
    @Nullable
    public final EntryClickListener<Step> listener;
    public Step step;

    /**
     * Registers itself as the click listener for the whole row, so onClick handles every tap on
     * the item.
     */
    public CompleteProfileStepEntryViewHolder(@NonNull View itemView, @Nullable EntryClickListener<Step> listener) {
        super(itemView);
        this.listener = listener;
        this.titleView = (TextView) itemView.findViewById(android.R.id.text1);
        this.subtitleView = (TextView) itemView.findViewById(android.R.id.text2);
        itemView.setOnClickListener(this);
    }

    public void bindView(@NonNull Step step, boolean isUserField, boolean isAvailable, BackgroundType backgroundType) {
        int backgroundRes = backgroundType.getBackgroundRes();
        itemView.setBackgroundResource(backgroundRes);
        this.step = step;
        // A row is clickable only when the field is not yet filled and the step is available.
        itemView.setEnabled(!isUserField && isAvailable);
        // A value of -1 means no resource was chosen. A step type outside 0 to 4 leaves both views
        // showing whatever text they had before.
        int titleResId = -1;
        int subtitleResId = -1;
        switch (step.getType()) {
            case 0:
                // For a filled field only the "complete" title is chosen. The subtitle resource
                // stays -1, so the subtitle view is not updated for that case.
                if (!isUserField) {
                    titleResId = R.string.complete_profile_steps_title_register;
                    subtitleResId = R.string.complete_profile_steps_subtitle_register;
                } else {
                    titleResId = R.string.complete_profile_steps_title_complete_register;
                }
                break;
            case 1:
                if (!isUserField) {
                    titleResId = R.string.complete_profile_steps_title_usernamepassword;
                    subtitleResId = R.string.complete_profile_steps_subtitle_usernamepassword;
                } else {
                    titleResId = R.string.complete_profile_steps_title_complete_usernamepassword;
                }
                break;
            case 2:
                if (!isUserField) {
                    titleResId = R.string.complete_profile_steps_title_emailverify;
                    subtitleResId = R.string.complete_profile_steps_subtitle_emailverify;
                } else {
                    titleResId = R.string.complete_profile_steps_title_complete_emailverify;
                }
                break;
            case 3:
                if (!isUserField) {
                    titleResId = R.string.complete_profile_steps_title_postaladdress;
                    subtitleResId = R.string.complete_profile_steps_subtitle_postaladdress;
                } else {
                    titleResId = R.string.complete_profile_steps_title_complete_postaladdress;
                }
                break;
            case 4:
                if (!isUserField) {
                    titleResId = R.string.complete_profile_steps_title_userbirthday;
                    subtitleResId = R.string.complete_profile_steps_subtitle_userbirthday;
                } else {
                    titleResId = R.string.complete_profile_steps_title_complete_userbirthday;
                }
                break;
        }

        if (titleResId != -1) {
            this.titleView.setText(titleResId);
        }
        if (subtitleResId != -1) {
            this.subtitleView.setText(subtitleResId);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps before the first bind, or with no listener, are ignored.
        if (this.listener != null && this.step != null) {
            this.listener.onEntryClick(v, this.step);
        }
    }
}
