/*
 * Shared instance holding a mutable Context, unset until something assigns it.
 */
package app.viewability;

import android.content.Context;

public final class AppContextHolder {

    public static final AppContextHolder instance = new AppContextHolder();
    public Context context;
}
