/*
 * Shows a report-birth card with boy and girl buttons and reports the chosen sex code to an
 * optional callback. bindView records the state's baby gender. When that gender is already "m" or
 * "f", the girl button is hidden, the boy button changes text, and any tap reports the stored
 * code. Otherwise both buttons show, and the tapped button decides the code.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.articles.OnReportBirthCallback;
import com.qualalia.view.R;

/**
 <p>Binds {@linkplain PersonalizationState} instance to {@linkplain View}.</p>
 */
public class ReportBirthViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @Nullable
    public final OnReportBirthCallback callback;
    @NonNull
    public TextView boyButton;
    @NonNull
    public TextView girlButton;

    @NonNull
    public String gender = "unknown";

    public ReportBirthViewHolder(@NonNull final View itemView, @Nullable OnReportBirthCallback callback) {
        super(itemView);
        this.callback = callback;
        boyButton = itemView.findViewById(R.id.boy);
        girlButton = itemView.findViewById(R.id.girl);
        boyButton.setOnClickListener(this);
        girlButton.setOnClickListener(this);
    }

    public void bindView(@NonNull PersonalizationState state) {
        String babyGender = state.getBabyGender();
        this.gender = babyGender;
        // The state must return a non-null gender, because a switch on a null String throws
        // NullPointerException.
        switch (babyGender) {
            case "f": // fall through
            case "m": {
                girlButton.setVisibility(View.GONE);
                // Both branches set all-caps and text, so a recycled row never keeps the other
                // branch's look.
                boyButton.setAllCaps(false);
                boyButton.setText(R.string.report_birth_card_defined_btn);
                break;
            }
            default: {
                boyButton.setAllCaps(true);
                boyButton.setText(R.string.report_birth_card_boy_btn);
                girlButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            String sex;
            switch (gender) {
                case "m": // fall through
                case "f": {
                    sex = gender;
                    break;
                }
                default:
                    // Any view other than the boy button maps to "f".
                    sex = v.getId() == R.id.boy ? "m" : "f";
            }
            callback.onReportBirth(v, sex);
        }
    }
}
