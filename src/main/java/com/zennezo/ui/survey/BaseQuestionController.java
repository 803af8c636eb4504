/*
 * Builds a question page inside a ConstraintLayout: a header text, one option view per
 * SurveyOption laid out by a Flow helper, and a footer button. attach must run first, because it
 * sets root, the inflater and the Flow that bind uses. bind creates holders through createHolder
 * and leaves the element type, the rollup choice and option binding to subclasses. It gives each
 * option view an id keyed by "questionId:optionId". saveState stores the hierarchy state and those
 * ids, so a later bind with that Bundle reuses the same ids and the saved view states land on the
 * matching views.
 */
package com.zennezo.ui.survey;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;

import builder.UiBuilder;

import com.zennezo.R;
import com.zennezo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public abstract class BaseQuestionController extends UiBuilder {
    /**
     * These are the Bundle keys shared by saveState and bind: the id values, their name keys, and
     * the saved view hierarchy.
     */
    public static final String VIEW_IDS = "SimpleUiBuilder" + ".VIEW_IDS";
    public static final String VIEW_ID_KEYS = "SimpleUiBuilder" + ".VIEW_ID_KEYS";
    public static final String PARENT_STATE = "SimpleUiBuilder" + ".PARENT_STATE";

    // Id that user must assign to [Flow] view in Ui Builder layout.
    public static final int FLOW_ID = R.id.recycler_view;

    public final ViewClickDispatcher clickListener = new ViewClickDispatcher(this, 0);
    /**
     * Maps "questionId:optionId" to the view id given to that option's view. The field persists
     * between binds and is written out by saveState.
     */
    public final HashMap<String, Integer> viewIds = new HashMap<>();
    public final ArrayList<QuestionViewHolder> viewHolders = new ArrayList<>();

    public LayoutInflater inflater;
    public FooterViewHolder buttonHolder;
    public Flow flow;
    /**
     * Set from shouldRollup at the start of bind; it picks the footer text.
     */
    public boolean rollup;

    @Override
    public void bind(ConstraintLayout parent, SurveyQuestion question, SurveyHost callback, Bundle state) {
        rollup = shouldRollup(question);

        // Type 0 reuses an existing header view with id text1 if the layout has one, so a rebind
        // does not add a second header.
        TextViewHolder header = (TextViewHolder) createHolder(parent, 0,
                parent.getViewById(android.R.id.text1));
        header.textView.setText(question.text);
        View headerView = header.view;
        headerView.setId(android.R.id.text1);
        // A reused view already has a parent, and adding it again would throw.
        if (headerView.getParent() == null) {
            parent.addView(headerView);
        }
        final HashMap<String, Integer> viewIds = this.viewIds;
        final long questionId = question.questionId;

        if (state != null) {
            // ids and names are parallel arrays from saveState: index i maps names[i] to ids[i].
            int[] ids = state.getIntArray(VIEW_IDS);
            String[] names = state.getStringArray(VIEW_ID_KEYS);
            if (ids != null && names != null) {
                final int n = ids.length;
                for (int i = 0; i < n; i++) {
                    viewIds.put(names[i], ids[i]);
                }
                // Keep restored ids only if each option has one.
                if (viewIds.size() != question.options.size()) {
                    viewIds.clear();
                } else {
                    // Restored ids are all or nothing. For question 7 with options 3 and 4, the
                    // Bundle must hold exactly "7:3" and "7:4"; otherwise every id is dropped and
                    // new ones are generated below.
                    for (SurveyOption option : question.options) {
                        String name = String.format(Locale.US, "%d:%d", questionId, option.id);
                        if (!viewIds.containsKey(name)) {
                            viewIds.clear();
                            break;
                        }
                    }
                }
            }
        }

        // More than six options allow two elements per Flow line, otherwise one: seven options
        // give 2, six give 1.
        flow.setMaxElementsWrap(question.options.size() > 6 ? 2 : 1);

        for (SurveyOption option : question.options) {
            QuestionViewHolder holder = createHolder(parent, getElementType(), null);
            bindQuestion(holder, question, option);
            String name = String.format(Locale.US, "%d:%d", questionId, option.id);
            Integer id = viewIds.get(name);
            // View.generateViewId gives ids that do not clash with ids from resources.
            if (id == null) {
                id = View.generateViewId();
                viewIds.put(name, id);
            }
            View view = holder.view;
            // The id is set before the view is added to the Flow, which references views by id.
            view.setId(id);
            parent.addView(view);
            flow.addView(view);
            viewHolders.add(holder);
        }

        FooterViewHolder button = (FooterViewHolder) createHolder(parent, 3,
                parent.getViewById(android.R.id.button1));
        updateButtonText(button, question);
        button.button.setOnClickListener(clickListener);
        View buttonView = button.view;
        buttonView.setId(android.R.id.button1);
        if (buttonView.getParent() == null) {
            parent.addView(buttonView);
        }
        buttonHolder = button;

        // Restoring runs only after every view has its id, because hierarchy state is matched to
        // views by id.
        if (state != null) {
            // Restore view group hierarchy.
            parent.restoreHierarchyState((SparseArray<Parcelable>) CommonUtils.getSparseParcelableArrayCompat(state,
                    PARENT_STATE, Parcelable.class));
            if (buttonHolder != null) {
                // data comes from the superclass and must hold a SurveyQuestion here, or the cast
                // throws.
                updateButtonText(buttonHolder, (SurveyQuestion) data);
            }
        }
    }

    @Override
    public void clearViews() {
        // Only the option views referenced by the Flow are removed. The header and footer stay for
        // the next bind to reuse.
        ConstraintLayout parent = (ConstraintLayout) root;
        // Remove views
        for (int id : flow.getReferencedIds()) {
            parent.removeView(parent.getViewById(id));
        }
        flow.setReferencedIds(new int[0]);
    }

    public final QuestionViewHolder createHolder(ConstraintLayout parent, int viewType, View view) {
        final LayoutInflater inflater = this.inflater;
        final QuestionViewHolder holder;
        // Types 0 and 3 reuse a given view. Types 1 and 2 always inflate a new one and ignore it.
        // Any other type throws UnsupportedOperationException.
        switch (viewType) {
            case 0: {
                if (view == null) {
                    view = inflater.inflate(2131624854, parent, false);
                }
                holder = new TextViewHolder(view);
                break;
            }
            case 1: {
                holder = new ChoiceViewHolder(inflater.inflate(2131624849,
                        parent, false));
                break;
            }
            case 2: {
                holder = new ProgressViewHolder(inflater.inflate(2131624850,
                        parent, false));
                break;
            }
            case 3: {
                if (view == null) {
                    view = inflater.inflate(2131624853,
                            parent, false);
                }
                holder = new FooterViewHolder(view);
                break;
            }
            default: {
                throw new UnsupportedOperationException("Not supported view type: " + viewType);
            }
        }
        holder.viewType = viewType;
        return holder;
    }

    public abstract int getElementType();

    public abstract boolean shouldRollup(SurveyQuestion question);

    public abstract void bindQuestion(QuestionViewHolder holder, SurveyQuestion question, SurveyOption option);

    public void updateButtonText(FooterViewHolder holder, SurveyQuestion question) {
        // rollup picks one of two footer strings.
        if (rollup) {
            holder.textView.setText(2132019281);
            return;
        }
        holder.textView.setText(2132019282);
    }

    public abstract void onAnswerSelected(SurveyAnswers answers);

    public final Bundle saveState() {
        final Bundle out = new Bundle();
        // root must be the ConstraintLayout passed to attach, or the cast fails.
        final ConstraintLayout parent = (ConstraintLayout) root;

        final SparseArray<Parcelable> parentState = new SparseArray<>();

        parent.saveHierarchyState(parentState);
        out.putSparseParcelableArray(PARENT_STATE, parentState);

        final HashMap<String, Integer> viewIds = this.viewIds;
        final String[] strings = new String[viewIds.size()];
        final int[] ints = new int[viewIds.size()];
        int i = 0;

        // Each key and its id are written at the same index, matching how bind reads them back.
        for (String key : viewIds.keySet()) {
            Integer viewId = viewIds.get(key);
            if (viewId != null) {
                ints[i] = viewId;
                strings[i++] = key;
            }
        }

        out.putIntArray(VIEW_IDS, ints);
        out.putStringArray(VIEW_ID_KEYS, strings);
        return out;
    }

    public final void attach(ConstraintLayout parent) {
        parent.getContext();
        root = parent;
        inflater = LayoutInflater.from(parent.getContext());
        // Turns off saving and restoring driven by the parent's own parent, so this hierarchy's
        // state moves only through saveState and bind.
        parent.setSaveFromParentEnabled(false);
        int flowId = FLOW_ID;
        flow = (Flow) parent.getViewById(flowId);
        // If the layout has no Flow with FLOW_ID, a layout holding one is inflated and added, and
        // the Flow is taken from inside it.
        if (flow == null) {
            final View v = inflater.inflate(2131624851,
                    parent, false);
            flow = (Flow) v.findViewById(flowId);
            parent.addView(v);
        }
    }
}
