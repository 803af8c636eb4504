package com.zennezo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;

/**
 * Focus listener shared by two screens, chosen by kind; target must be the type that kind casts it
 * to. Kind 0: leaving CommunityCreateTopicActivity's title looks up similar discussions for the
 * typed title (loader 1). Kind 1: focusing SearchActivity's search field while the screen is
 * resumed (SearchActivity.paused) opens SearchPromptActivity (request 1), whose query comes back
 * through SearchActivity.onResultReceived. Kind 1 is also that field's query listener: a submitted
 * query is searched through SearchActivity.applyQuery.
 */
public final class FocusChangeHandler implements View.OnFocusChangeListener, SearchView.OnQueryTextListener {
    public final Object target;
    public final int kind;

    public FocusChangeHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (kind == 0) {
            CommunityCreateTopicActivity activity = (CommunityCreateTopicActivity) target;
            String title = activity.titleEdit.getText().toString().trim();
            // The lookup runs once the title is left, and only for a title with text.
            if (!hasFocus && !title.isEmpty()) {
                Bundle extras = activity.getIntent().getExtras();
                Bundle args = extras != null ? new Bundle(extras) : new Bundle(1);
                args.putString(CommunityCreateTopicActivity.EXTRA_TEXT, title);
                LoaderManager.getInstance(activity).restartLoader(1, args, activity.loaderCallback);
            }
            return;
        }
        SearchActivity activity = (SearchActivity) target;
        // The field takes no typing itself: focusing it hands the query over to the prompt. Focus
        // that moves to it while the screen closes opens nothing.
        if (hasFocus && !activity.paused) {
            Intent intent = new Intent(activity, SearchPromptActivity.class);
            if (activity.promptConfig != null) {
                intent.putExtras(activity.promptConfig);
            }
            intent.putExtra(SearchPromptActivity.TEXT_KEY, activity.query);
            activity.dispatchActivityResult(1, intent);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        ((SearchActivity) target).applyQuery(query);
        return true;
    }

    /** The field takes no typed text; a query set from the prompt needs no handling here. */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
