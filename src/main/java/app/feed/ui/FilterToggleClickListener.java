package app.feed.ui;

import android.view.View;

public final class FilterToggleClickListener implements View.OnClickListener {
    public final int filterType;
    public final EmailShareDialog owner;

    public FilterToggleClickListener(EmailShareDialog owner, int filterType) {
        this.filterType = filterType;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        boolean expanded;
        // Example: filterType 0 with showSummary false sets showSummary to true, expands leftPanel
        // through expandIcon and calls setFilter(3, true). A second click reverses all three.
        switch (filterType) {
            case 0:
                expanded = owner.showSummary;
                expanded = !expanded;
                owner.showSummary = expanded;
                EmailShareDialog.updateExpandState(owner.expandIcon, owner.leftPanel, expanded);
                owner.adapterState.filters.setFilter(
                        3,
                        owner.showSummary
                );
                break;
            case 1:
                expanded = owner.showNotes;
                expanded = !expanded;
                owner.showNotes = expanded;
                EmailShareDialog.updateExpandState(owner.trailIcon, owner.bottomPanel, expanded);
                owner.adapterState.filters.setFilter(
                        1,
                        owner.showNotes
                );
                break;
            case 2:
                expanded = owner.showPrevious;
                expanded = !expanded;
                owner.showPrevious = expanded;
                EmailShareDialog.updateExpandState(owner.collapseIcon, owner.rightPanel, expanded);
                owner.adapterState.filters.setFilter(
                        2,
                        owner.showPrevious
                );
                break;
            default:
                expanded = owner.showTodo;
                expanded = !expanded;
                owner.showTodo = expanded;
                EmailShareDialog.updateExpandState(owner.leadIcon, owner.topPanel, expanded);
                owner.adapterState.filters.setFilter(
                        0,
                        owner.showTodo
                );
                break;
        }
    }
}
