/*
 * Fragment that shows the navigation drawer list and reports selections to a host found at attach
 * time through DrawerCallbacks. It tracks the selection both by position and by adapter item ID.
 * onCreate restores both from the saved Bundle, onCreateView builds the list, and
 * onActivityCreated checks the saved ID against the current adapter before selecting an item. A
 * DataSetObserver keeps the position on the same ID when the data changes. The drawerLayout and
 * drawerToggle fields are never assigned by this class itself.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zennezo.tracking.Tracker;
import com.zennezo.ui.BaseActivity;
import com.zennezo.ui.adapter.DrawerAdapter;
import com.zennezo.ui.screen.ScreenInfo;
import com.zennezo.ui.view.ListScrollView;
import com.zennezo.utils.FragmentLocator;
import com.qualalia.view.R;

public class NavigationDrawerFragment extends Fragment {
    private DrawerAdapter adapter;

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    private static final String STATE_SELECTED_ITEM_ID = "selected_navigation_drawer_item_id";

    private Tracker tracker;

    DrawerCallbacks callbacks;
    private ScreenInfoProvider screenProvider;

    /** Whether to track NDF screen open event */
    public boolean trackScreenView = true;

    private ListScrollView drawerList;

    public View drawerView;

    public DrawerLayout drawerLayout;
    public android.support.v7.a.b_2 drawerToggle;

    public int selectedPosition;
    /**
     * -1 means no ID was ever recorded; Long.MIN_VALUE means the saved ID was searched for and is
     * no longer in the adapter.
     */
    private long selectedItemId = -1;

    /**
     * When the data changes, moves selectedPosition to wherever the remembered item ID now sits.
     * If the ID is gone, it marks the ID as lost and leaves the position unchanged.
     */
    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            int visibleItemPos = selectedPosition;
            // Fast path: the item at the old position still has the remembered ID.
            if (selectedItemId == adapter.getItemId(visibleItemPos)) return;
            int count = adapter.getCount();
            for (int pos = 0; pos < count; ++pos) {
                if (selectedItemId == adapter.getItemId(pos)) {
                    selectedPosition = pos;
                    adapter.setSelectedPosition(pos);
                    return;
                }
            }
            // No row has the ID, so it is marked lost; onActivityCreated then falls back to the
            // default position.
            selectedItemId = Long.MIN_VALUE;
        }

        @Override
        public void onInvalidated() {
            selectedItemId = Long.MIN_VALUE;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // callbacks is read here, so onAttach must have found a DrawerCallbacks host or this
            // throws NullPointerException.
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION, callbacks.getDefaultPosition());
            selectedItemId = savedInstanceState.getLong(STATE_SELECTED_ITEM_ID, -1);
        } else {
            selectedPosition = callbacks.getDefaultPosition();
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host's adapter must really be a DrawerAdapter, or this cast throws
        // ClassCastException.
        adapter = (DrawerAdapter) callbacks.getDrawerAdapter();

        drawerList = (ListScrollView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerList.setViewsBottomCount(1);

        View sideMenuHeader = inflater.inflate(R.layout.navigation_drawer_header, drawerList, false);
        drawerList.pinnedViews.add(sideMenuHeader);
        drawerList.setAdapter(adapter);
        drawerList.setItemChecked(selectedPosition);

        drawerList.setOnItemClickListener(new ListScrollView.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                int itemViewType = adapter.getItemViewType(position);
                // Clicks on non-selectable view types, such as headers, are ignored.
                if (!DrawerAdapter.isNonSelectableType(itemViewType))
                    selectItem(position, true, null);
            }
        });
        // Registered here and unregistered in onDestroyView, so each view lifetime has one
        // registration.
        adapter.registerDataSetObserver(adapterObserver);

        return drawerList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Example: ID 42 saved at position 3, and the adapter now has 42 at position 5. onChanged
        // moves selectedPosition to 5 and that is selected. If 42 is missing, the ID becomes
        // Long.MIN_VALUE and getDefaultPosition is used instead.
        int selectedPosition = this.selectedPosition;
        if (this.selectedItemId == -1 ||
            this.selectedItemId == adapter.getItemId(this.selectedPosition)) {
            // do nothing
        } else {
            adapterObserver.onChanged();
            selectedPosition =
                    this.selectedItemId == Long.MIN_VALUE
                        ? callbacks.getDefaultPosition()
                        : this.selectedPosition;
        }
        selectItem(selectedPosition, false, null);

        // Runs after selectItem, so the fragment still remembers its selection while the adapter
        // shows none.
        if (!((BaseActivity) getActivity()).isDrawerSelectionEnabled()) {
            adapter.selectedPosition = -1;
            adapter.notifyDataSetChanged();
        }

        if (trackScreenView)
            trackScreen();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
        }
        if (drawerToggle != null && drawerLayout != null) {
            drawerLayout.b(drawerToggle);
        }
    }

    public final boolean isDrawerOpen() {
        // False whenever no drawerLayout has been set.
        return drawerLayout != null && DrawerLayout.g(drawerView);
    }

    /**
     * Records the position and its item ID, then updates the adapter and the list. Without a
     * drawerLayout, the host is told at once and the options menu is refreshed. With one, an
     * animated pick on an open drawer calls f(drawerView) and skips the callback here.
     * NavigationDrawerToggle.b later reports selectedPosition with null extras, so extras are
     * dropped on that path.
     */
    public final void selectItem(int position, boolean animate, Bundle extras) {
        this.selectedPosition = position;
        this.selectedItemId = adapter.getItemId(position);
        adapter.setSelectedPosition(position);
        if (drawerList != null) {
            drawerList.setItemChecked(position);
        }
        if (drawerLayout == null) {
            if (callbacks != null)
                callbacks.onNavigationItemSelected(selectedPosition, extras);
            getActivity().supportInvalidateOptionsMenu();
        } else {
            if (animate && isDrawerOpen()) {
                drawerLayout.f(drawerView);
            } else if (callbacks != null) {
                callbacks.onNavigationItemSelected(selectedPosition, extras);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // All three come from FragmentLocator; trackScreen needs tracker and screenProvider to be
        // non-null.
        callbacks = FragmentLocator.findCallback(this, DrawerCallbacks.class);
        tracker = FragmentLocator.findCallback(this, Tracker.class);
        screenProvider = FragmentLocator.findCallback(this, ScreenInfoProvider.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only callbacks is cleared, which is why selectItem and the toggle check it for null.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are saved so onCreate can restore them and onActivityCreated can check the
        // ID against the adapter.
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
        outState.putLong(STATE_SELECTED_ITEM_ID, selectedItemId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refresh the drawer toggle's indicator and re-sync its state.
        if (drawerToggle != null) {
            android.support.v7.a.b_2 toggle = drawerToggle;
            if (!toggle.d) {
                toggle.b = toggle.b();
            }
            toggle.a();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the app name in the action bar.
        if (drawerLayout != null && isDrawerOpen()) {
            android.support.v7.a.a_2 actionbar = getActionBarCompat();
            if (actionbar != null) {
                actionbar.a();
                actionbar.b();
                actionbar.a(R.string.app_name);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null) {
            android.support.v7.a.b_2 toggle = drawerToggle;
            boolean handled = false;
            // Only the home item is handled, and only when the toggle's c flag is set.
            if (item != null && item.getItemId() == android.R.id.home && toggle.c) {
                // Toggle the start drawer unless its lock mode forbids it
                int lockMode = toggle.a.a(Gravity.START);
                View drawer = toggle.a.b(Gravity.START);
                boolean drawerVisible = drawer != null && DrawerLayout.h(drawer);
                if (drawerVisible && lockMode != 2) {
                    toggle.a.b();
                } else if (lockMode != 1) {
                    DrawerLayout layout = toggle.a;
                    View startDrawer = layout.b(Gravity.START);
                    if (startDrawer == null) {
                        // A start-gravity drawer must exist in the layout for this branch to act.
                        throw new IllegalArgumentException("No drawer view found with gravity "
                                + DrawerLayout.c(Gravity.START));
                    }
                    layout.e(startDrawer);
                }
                // The click counts as handled even when the lock mode blocked both actions, so the
                // event is still consumed.
                handled = true;
            }
            if (handled) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public final android.support.v7.a.a_2 getActionBarCompat() {
        android.support.v7.a.f act = (android.support.v7.a.f) getActivity();
        // Returns null when the fragment is detached; an attached activity must be an
        // android.support.v7.a.f, or the cast throws.
        return act != null ? act.e().a() : null;
    }

    /**
     * Tracks NDF screen open event.
     */
    final void trackScreen() {
        // getScreenInfo is called twice, once for the section and once for the name.
        tracker.getAnalytics().trackPageView(
                screenProvider.getScreenInfo().getSection(),
                screenProvider.getScreenInfo().getName(),
                "navigation drawer");
    }

    /**
     * Callbacks interface for client activity.
     */
    public interface DrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationItemSelected(int position, Bundle extras);

        /**
         * Called from NavigationDrawerToggle.b after the selection is reported and the menu is
         * invalidated.
         */
        void onDrawerClosed(View drawerView);

        void onDrawerOpened(View drawerView);

        /**
         * Must return a DrawerAdapter, because onCreateView casts it.
         */
        BaseAdapter getDrawerAdapter();

        /**
         * Used when there is no saved state, and when the saved item ID can no longer be found.
         */
        int getDefaultPosition();
    }

    public interface ScreenInfoProvider {
        ScreenInfo getScreenInfo();
    }
}
