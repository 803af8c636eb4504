/*
 * Promo card whose action rows depend on a numeric user state. bindView turns a new state into a
 * list of action texts. updateHeaders then brings the container in line with that list: rows whose
 * text is still wanted are rebound, missing rows are inflated through createHeader, and leftover
 * rows are removed. Each text selects its own layout and listener, so only the three known strings
 * can be added. The notice view is shown only for states 1 and 2.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.EntryClickListener;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedingPromoUserStateViewHolder extends RecyclerView.ViewHolder {
    @NonNull
    public final LayoutInflater inflater;
    @NonNull
    public final LinearLayout actionsContainer;
    @NonNull
    public final View noticeView;
    /**
     * Rows currently in actionsContainer, keyed by their action text, and kept in step with the
     * container by addHeader and updateHeaders.
     */
    public final HashMap<String, HeaderWithActionViewHolder> actionHolders;
    /**
     * Texts wanted for the current state, in display order. bindView rebuilds this list before
     * updateHeaders reads it.
     */
    @NonNull
    public final List<String> actionTexts;
    public final String startTrackingText;
    public final String addChildText;
    public final String reportBirthText;

    @NonNull
    public EntryClickListener<Void> startTrackingListener;
    @NonNull
    public EntryClickListener<Void> addChildListener;
    @NonNull
    public EntryClickListener<Void> reportBirthListener;
    /**
     * Last applied state. It starts at 0, a value bindView never applies, so the first non-zero
     * state always rebuilds the rows.
     */
    public int state = 0;

    public FeedingPromoUserStateViewHolder(@NonNull LayoutInflater inflater,
                                           @NonNull View itemView,
                                           @NonNull EntryClickListener<Void> startTrackingListener,
                                           @NonNull EntryClickListener<Void> addChildListener,
                                           @NonNull EntryClickListener<Void> reportBirthListener) {
        super(itemView);
        Resources res = itemView.getResources();
        actionsContainer = itemView.findViewById(R.id.feeding_promo_actions_container);
        noticeView = itemView.findViewById(R.id.feeding_promo_notice);
        actionHolders = new HashMap<>();
        actionTexts = new ArrayList<>();
        startTrackingText = res.getString(R.string.feeding_promo_start_tracking);
        addChildText = res.getString(R.string.feeding_promo_add_a_child);
        reportBirthText = res.getString(R.string.feeding_promo_report_a_birth);
        this.startTrackingListener = startTrackingListener;
        this.addChildListener = addChildListener;
        this.reportBirthListener = reportBirthListener;
        this.inflater = inflater;
    }

    public final void addHeader(@NonNull String text) {
        HeaderWithActionViewHolder h = createHeader(text);
        // Registering the row under its text lets updateHeaders find and reuse it on the next
        // state change.
        actionHolders.put(text, h);
        // New rows are appended, so their order follows the order in which their texts are first
        // added.
        actionsContainer.addView(h.itemView);
        h.bindView(text);
    }

    public final HeaderWithActionViewHolder createHeader(@NonNull String text) {
        // Compares string content against the resource texts loaded in the constructor, and any
        // other text throws IllegalArgumentException.
        if (text.equals(startTrackingText)) {
            return new HeaderWithActionViewHolder(inflater.inflate(R.layout.view_native_article_feeding_promo_start_tracking, actionsContainer, false), startTrackingListener);
        } else if (text.equals(addChildText)) {
            return new HeaderWithActionViewHolder(inflater.inflate(R.layout.view_native_article_feeding_promo_add_child, actionsContainer, false), addChildListener);
        } else if (text.equals(reportBirthText)) {
            return new HeaderWithActionViewHolder(inflater.inflate(R.layout.view_native_article_feeding_promo_report_birth, actionsContainer, false), reportBirthListener);
        } else {
            throw new IllegalArgumentException("Unsupported actionText = " + text);
        }
    }

    public final void updateHeaders() {
        // Works on a copy, so removing matched entries during the scan leaves actionHolders
        // unchanged. Whatever remains afterwards is exactly the set of rows to drop.
        HashMap<String, HeaderWithActionViewHolder> removeActionMap = new HashMap<>(actionHolders);
        for (String text : actionTexts) {
            // A holder whose key equals the text is rebound, and a text with no holder is added
            // in list order. Holders matching no text are removed from both the container and
            // actionHolders afterwards.
            HeaderWithActionViewHolder existing = removeActionMap.remove(text);
            if (existing == null) {
                addHeader(text);
            } else {
                existing.bindView(text);
            }
        }
        for (Map.Entry<String, HeaderWithActionViewHolder> holder : removeActionMap.entrySet()) {
            HeaderWithActionViewHolder vh = holder.getValue();
            if (vh != null) {
                actionsContainer.removeView(vh.itemView);
            }
            actionHolders.remove(holder.getKey());
        }
    }

    public void bindView(int state) {
        // A state of 0, or the state already applied, is ignored, so binding the same value again
        // leaves the rows untouched.
        if (state != 0 && state != this.state) {
            this.state = state;
            actionTexts.clear();
            // States 3 and 4 show start tracking, 2 shows add child, and 1 shows add child then
            // report birth. Any other non-zero state leaves the list empty, so updateHeaders
            // removes every row. Going from 1 to 2 keeps and rebinds the add-child row and removes
            // the report-birth row.
            switch (this.state) {
                case 3:
                case 4:
                    actionTexts.add(startTrackingText);
                    break;
                case 2:
                    actionTexts.add(addChildText);
                    break;
                case 1:
                    actionTexts.add(addChildText);
                    actionTexts.add(reportBirthText);
                    break;
            }
            updateHeaders();
            noticeView.setVisibility(state == 1 || state == 2 ? View.VISIBLE : View.GONE);
        }
    }
}
