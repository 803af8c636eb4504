/*
 * Holds a single shared FragmentCallbacks marker named NO_OWNER, built with argument 14.
 */
package app.semaphore;

import com.zennezo.ui.fragment.FragmentCallbacks;

public abstract class NoOwnerMarker {

    public static final FragmentCallbacks NO_OWNER = new FragmentCallbacks("NO_OWNER", 14);
}
