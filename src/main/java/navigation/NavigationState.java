package navigation;

import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * The main screen's pages for one user mode. A page is given by its type, 1 to 10 (the 0-based
 * position plus 1, 0 meaning no page).
 */
public interface NavigationState {

    /**
     * Whether the mode has the page, and so its fragment and its action bar menu.
     */
    boolean hasMenu(int navigationType);

    /**
     * A new fragment for the page; only for pages {@link #hasMenu} accepts.
     */
    @NonNull
    Fragment createFragment(int navigationType);

    /**
     * The action bar menu of the page.
     */
    @MenuRes
    int getMenuRes(int navigationType);

    /**
     * The tag the page's fragment is added under, so it is found again.
     */
    String getFragmentTag(int navigationType);

    /**
     * The page the main screen opens on in this mode.
     */
    int getVersion();

    /**
     * The bottom navigation menu of the mode.
     */
    @MenuRes
    int resolveMenuRes();
}
