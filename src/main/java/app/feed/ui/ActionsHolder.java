/*
 * Keeps a LinearLayout of action widgets in step with an integer action type. setActionType maps
 * the type to a list of label strings. It reuses the TextClickViewHolder already mapped to a
 * label, inflates and adds a new one for each label not yet shown, and removes views whose labels
 * dropped out. actionViews and actionTexts carry this state from one call to the next, and the
 * divider is shown only for types 1 and 2.
 */
package app.feed.ui;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ChildActionListener;
import com.zennezo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ActionsHolder extends RecyclerView.ViewHolder {

    public final LayoutInflater inflater;
    public final LinearLayout actionContainer;
    public final View divider;

    /**
     * The current action type.
     */
    public int actionType;

    /**
     * The map of actions bound with initially received {@link ActionsHolder#actionTexts} items.
     */
    public final HashMap<String, TextClickViewHolder> actionViews;

    /**
     * The list of actions' text values.
     */
    public final ArrayList<String> actionTexts;

    public final ChildActionListener firstListener;
    public final ChildActionListener secondListener;
    public final ChildActionListener thirdListener;

    /**
     * The widget text labels.
     */
    public final String firstLabel;
    public final String secondLabel;
    public final String thirdLabel;

    public ActionsHolder(LayoutInflater inflater,
                         View itemView,
                         ChildActionListener firstListener,
                         ChildActionListener secondListener,
                         ChildActionListener thirdListener) {
        super(itemView);

        // 0 means no type has been applied yet. setActionType ignores 0, so the first nonzero type
        // always triggers a rebuild.
        actionType = 0;

        Resources resources = itemView.getResources();
        actionContainer = itemView.findViewById(R.id.action_container);
        divider = itemView.findViewById(R.id.divider);

        actionViews = new HashMap<>();
        actionTexts = new ArrayList<>();

        // Each label is both a map key and the selector of which layout and listener are inflated.
        // If two of these strings resolved to the same text, the first matching branch in
        // setActionType would always win.
        firstLabel = resources.getString(R.string.actions_share);
        secondLabel = resources.getString(R.string.actions_copy_link);
        thirdLabel = resources.getString(R.string.actions_main_context);

        this.firstListener = firstListener;
        this.secondListener = secondListener;
        this.thirdListener = thirdListener;
        this.inflater = inflater;
    }

    /**
     * Rebuilds only when type is nonzero and differs from the current one, so repeated calls with
     * the same type keep the existing views. Example: going from type 1 (second and third labels)
     * to type 2 (second label) reuses the second-label view and removes the third-label view.
     */
    public void setActionType(int type) {
        if (type != 0 && type != actionType) {
            actionType = type;

            ArrayList<String> actionTexts = this.actionTexts;
            actionTexts.clear();

            // Types 3 and 4 both show the single first-label action. Any other nonzero type leaves
            // the list empty, so the removal loop below drops every existing view.
            switch (actionType) {
                case 1:
                    actionTexts.add(secondLabel);
                    actionTexts.add(thirdLabel);
                    break;
                case 2:
                    actionTexts.add(secondLabel);
                    break;
                case 3:
                case 4:
                    actionTexts.add(firstLabel);
                    break;
            }

            // This is a snapshot copy, so entries can be removed from actionViews while the
            // removal loop below iterates over the copy.
            HashMap<String, TextClickViewHolder> currentActionMap =
                    new HashMap<>(actionViews);
            for (String actionText : actionTexts) {
                // A view is inflated when none existed for this text before this call; an existing
                // one takes the text again. Entries no longer listed are removed after this loop.
                if (!currentActionMap.containsKey(actionText)) {
                    LayoutInflater inflater = this.inflater;
                    LinearLayout container = actionContainer;
                    TextClickViewHolder actionHolder;
                    if (actionText.equals(firstLabel)) {
                        actionHolder = new TextClickViewHolder(
                                inflater.inflate(R.layout.widget_article_action, container, false),
                                firstListener);
                    } else if (actionText.equals(secondLabel)) {
                        actionHolder = new TextClickViewHolder(
                                inflater.inflate(R.layout.widget_as_text_with_icon, container, false),
                                secondListener);
                    } else if (actionText.equals(thirdLabel)) {
                        actionHolder = new TextClickViewHolder(
                                inflater.inflate(R.layout.widget_play_2, container, false),
                                thirdListener);
                    } else {
                        // Lists built by the switch above never reach this branch, because every
                        // text they add is one of the three labels.
                        throw new IllegalArgumentException("Unsupported actionText = " +
                                actionText);
                    }

                    actionViews.put(actionText, actionHolder);
                    container.addView(actionHolder.itemView);
                    actionHolder.setTextValue(actionText);
                } else {
                    // Scans the snapshot for the entry with this key, and only the matching holder
                    // gets its text set again.
                    for (Map.Entry<String, TextClickViewHolder> entry :
                            currentActionMap.entrySet()) {
                        TextClickViewHolder actionHolder = entry.getValue();
                        if (actionText.equals(entry.getKey())) {
                            actionHolder.setTextValue(actionText);
                        }
                    }
                }
            }
            for (Map.Entry<String, TextClickViewHolder> entry : currentActionMap.entrySet()) {
                if (!actionTexts.contains(entry.getKey())) {
                    if (entry.getValue() != null) {
                        actionContainer.removeView(entry.getValue().itemView);
                    }
                    actionViews.remove(entry.getKey());
                }
            }
            // The divider is visible only for types 1 and 2, the two types that list the second
            // label. Types 3, 4 and any others hide it.
            int visibility = View.GONE;
            if ((actionType == 1) ||
                    (actionType == 2)) {
                visibility = View.VISIBLE;
            }
            divider.setVisibility(visibility);
        }
    }

}
