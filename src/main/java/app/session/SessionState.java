/*
 * Holds session containers in one of two shapes. The first constructor stores collaborators and
 * starts an ArrayList and an ActivityRegistry. The second records an index and flags and makes
 * every container a SparseArray.
 */
package app.session;

import app.collections.ActivityRegistry;
import app.dispatch.TrackController;
import app.events.ErrorEventBridge;

import android.util.SparseArray;

import com.lansano.otpublishers.headless.Internal.Helper.d_2;

import java.util.ArrayList;

public final class SessionState {
    public Object listener;
    /**
     * Stays -1 unless the second constructor sets it.
     */
    public int currentIndex = -1;
    public Object host;
    public Object options;
    /**
     * Typed loosely so the values from both constructors fit; readers must know which constructor
     * was used before casting.
     */
    public final Object bitmaps;
    public final Object views;
    public int flags = 0;
    public final Cloneable items;
    public final Cloneable cache;

    public SessionState(d_2 schedule,
                 TrackController context,
                 ErrorEventBridge state,
                 com.longtailvideo.jwplayer.f.c.a_2 accessibility,
                 String config) {
        this.bitmaps = context;
        this.options = config;
        this.views = accessibility;

        items = new ArrayList();
        cache = new ActivityRegistry(null);

        this.host = schedule;
        this.listener = state;
    }

    public SessionState(int currentIndex, int flags) {
        this.currentIndex = currentIndex;
        this.flags = flags;

        items = new SparseArray();
        cache = new SparseArray();
        bitmaps = new SparseArray();
        this.options = new SparseArray();
        this.views = new SparseArray();
    }
}
