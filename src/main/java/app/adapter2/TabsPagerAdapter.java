/*
 * Pager adapter whose tabs come from a list of TabSpec or LoaderKey entries, depending on which
 * constructor ran. A SearchActivity sets mode 0 with TabSpec entries; a TrackerActivity sets mode
 * 1 with LoaderKey entries. Each constructor resolves every tab title once from a string resource
 * id. createFragment builds the page's fragment by reflection from the entry's class and
 * arguments. The item list is kept by reference, so its size and order must stay as they were when
 * the titles were resolved.
 */
package app.adapter2;

import app.dispatch4.ItemRefresher;
import app.log.CrashLog;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.zennezo.ui.SearchActivity;
import com.zennezo.ui.TabSpec;
import com.zennezo.ui.feeding.LoaderKey;
import com.zennezo.ui.feeding.TrackerActivity;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public final class TabsPagerAdapter extends ItemRefresher {
    public final int mode;
    public final String[] titles;
    public final List items;
    public TabsPagerAdapter(@NonNull SearchActivity activity, FragmentManager fm, Lifecycle lifecycle, @NonNull List tabItems) {
        super(fm, lifecycle);
        mode = 0;
        final int count = tabItems.size();
        titles = new String[count];
        items = tabItems;
        for (int i = 0; i < count; i++) {
            // iconResId is used here as the string resource for the tab title.
            titles[i] = activity.getString(((TabSpec) tabItems.get(i)).iconResId);
        }
    }

    public TabsPagerAdapter(@NonNull TrackerActivity activity, FragmentManager fm, Lifecycle lifecycle, @NonNull List tabItems) {
        super(fm, lifecycle);
        mode = 1;
        final int count = tabItems.size();
        titles = new String[count];
        items = tabItems;
        for (int i = 0; i < count; i++) {
            LoaderKey tab = (LoaderKey) tabItems.get(i);
            titles[i] = activity.getString(tab.screenType);
        }
    }

    @Override
    public final int getItemCount() {
        // Both modes return the number of titles, which is fixed at construction.
        switch (mode) {
            case 0: {
                return titles.length;
            }
            case 1:
            default:
                return titles.length;

        }
    }

    @NonNull
    @Override
    public final Fragment createFragment(int position) {
        switch (mode) {
            case 0: {
                TabSpec tab = (TabSpec) items.get(position);
                Fragment res = null;
                try {
                    // Needs a no-argument constructor. If it is missing or inaccessible, or if it
                    // throws, the error is logged and null is returned.
                    res = (Fragment) tab.fragmentClass
                            .getDeclaredConstructor().newInstance();
                    res.setArguments(tab.arguments);
                } catch (IllegalAccessException |
                        InstantiationException |
                        NoSuchMethodException |
                        InvocationTargetException e) {
                    CrashLog.logErrorWithCause("CommunityGlobalSearchAdapter", "Unable to create fragment", e);
                }
                return res;
            }
            case 1:
            default: {
                LoaderKey tab = (LoaderKey) items.get(position);
                Fragment res = null;
                try {
                    res = (Fragment) tab.targetClass
                            .getDeclaredConstructor().newInstance();
                    // Same reflection path as mode 0, using targetClass and extras.
                    res.setArguments(tab.extras);
                } catch (IllegalAccessException |
                        InstantiationException |
                        NoSuchMethodException |
                        InvocationTargetException e) {
                    CrashLog.logErrorWithCause("FeedingTabsAdapter", "Unable to create fragment", e);
                }
                return res;
            }
        }
    }
}
