/*
 * Shared base for feed helpers that each use the untyped fields store and extra in their own way:
 * a listener registry whose notifications are posted through a Handler, a wrapper that registers a
 * BreastfeedingActionReceiver with a Context, row and column math over per-item span sizes, and an
 * image callback tied to a weakly held view. A subclass takes one constructor and overrides only
 * the hooks that its layout calls.
 */
package app.feed.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import app.breastfeeding.BreastfeedingActionReceiver;
import app.core.ActionHandler;
import app.dispatch3.DispatchRunnable;
import app.events2.EventListener;
import app.player.event.EventType;
import app.imageloader.ImageCallback;
import app.tasks.ImageRetriever;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * store and extra mean different things depending on the constructor. Each method assumes the
 * layout set by one constructor and throws ClassCastException or NullPointerException under
 * another. Handler: listener map. Context: receiver. No-arg: two SparseIntArrays. url/ImageView:
 * weak view plus url.
 */
public abstract class BaseHolder
implements ImageCallback, app.events.ListenerRegistry
{
    public Object store;
    public Object extra;

    public BaseHolder(Handler handler) {
        this.extra = new HashMap();
        this.store = handler;
    }

    /** Receiver layout: extra is the Context that registerReceiver uses. */
    public BaseHolder(Context context) {
        this.extra = context;
    }

    /**
     * A Context argument picks the Context constructor as the more specific overload; any other
     * object lands in store, with extra left null.
     */
    public BaseHolder(Object queue) {
        this.store = queue;
    }

    public BaseHolder() {
        this.store = new SparseIntArray();
        this.extra = new SparseIntArray();
    }

    public BaseHolder(String url, ImageView imageView) {
        this.store = new WeakReference(imageView);
        this.extra = url;
    }

    /**
     * eventType must be an EventType, or the cast throws ClassCastException; a null listener fails
     * isInstance and then throws NullPointerException while the message is built.
     */
    public static void validateListener(Enum eventType, EventListener listener) {
        Class listenerClass = ((EventType) eventType).getListenerClass();
        if (!listenerClass.isInstance(listener)) {
            throw new RuntimeException(
                    listener.getClass().getSimpleName() +
                            " must implement the " +
                            listenerClass.getSimpleName() +
                            " interface!");
        }
    }

    /**
     * Each event ordinal gets a CopyOnWriteArraySet on first use, so a set already handed to a
     * posted dispatch can still be iterated while listeners change. Returns false for a listener
     * that is already registered.
     */
    public boolean addListener(Enum eventType, EventListener listener) {
        validateListener(eventType, listener);
        int key = eventType.ordinal();
        HashMap listeners = (HashMap) this.extra;
        if (listeners.get(key) == null) {
            listeners.put(key, new CopyOnWriteArraySet<EventListener>());
        }
        Set listenerSet =
                (Set) Objects.requireNonNull(
                        listeners.get(key));
        return listenerSet.add(listener);
    }

    // Each hook below belongs to one layout, and only the subclasses of that layout override it
    // (dispatchers: dispatch; span lookups: getItemSize; image targets: onBindText; receivers:
    // createFilter, reset, getItemCount). Called on a holder of another layout, it throws.

    /** Called by DispatchRunnable (kind 3) on the Handler's thread with the listeners of eventType. */
    public void dispatch(Enum eventType, Set listeners, ActionHandler handler) {
        throw unsupported("dispatch");
    }

    public int getItemCount() {
        throw unsupported("getItemCount");
    }

    public void reset() {
        throw unsupported("reset");
    }

    public int getItemSize(int rowId) {
        throw unsupported("getItemSize");
    }

    public IntentFilter createFilter() {
        throw unsupported("createFilter");
    }

    public void onBindText(View itemView, String textContent) {
        throw unsupported("onBindText");
    }

    private UnsupportedOperationException unsupported(String hook) {
        return new UnsupportedOperationException(
                getClass().getSimpleName() + " does not implement " + hook);
    }

    /**
     * The type check runs here too, so a listener of the wrong type throws instead of returning
     * false; an event with no set gets an empty one.
     */
    public boolean removeListener(Enum eventType, EventListener listener) {
        validateListener(eventType, listener);
        int key = eventType.ordinal();
        HashMap listeners = (HashMap) this.extra;
        if (listeners.get(key) == null) {
            listeners.put(key, new CopyOnWriteArraySet<EventListener>());
        }
        Set listenerSet =
                (Set) Objects.requireNonNull(
                        listeners.get(key));
        return listenerSet.remove(listener);
    }

    /**
     * Image layout: the retry is posted to the view's own queue, and only while the view is still
     * reachable and a url is set; once the view is collected, neither callback does anything.
     */
    @Override
    public void onFailure() {
        View view = (View) ((WeakReference) this.store).get();
        if (view != null && (String) this.extra != null) {
            view.post(new ImageRetriever(20, this, view));
        }
    }

    /**
     * Returns the zero-based row of item pos by replaying rows from item 0: reaching spanCount
     * exactly closes a row, and overshooting opens a new row that holds only the overshooting
     * item. Example with spanCount 4, sizes 2, 3, 1 and pos 2: the row holds 2, then 5, so one row
     * is counted and 3 is carried; 3 plus 1 still fits, so 1 is returned.
     */
    public int countRows(int pos, int spanCount) {
        int itemSize = getItemSize(pos);
        int rowSize = 0;
        int numRows = 0;

        for (int i = 0; i < pos; ++i) {
            int size = getItemSize(i);
            rowSize += size;
            if (rowSize == spanCount) {
                ++numRows;
                rowSize = 0;
            } else if (rowSize > spanCount) {
                ++numRows;
                rowSize = size;
            }
        }

        return rowSize + itemSize > spanCount ? numRows + 1 : numRows;
    }

    /**
     * Same row sweep as countRows, but the result is the first span column of pos; a full-width
     * item returns 0 at once, and an item that does not fit starts a new row at 0. In the
     * countRows example, 3 is carried and 3 plus 1 fits, so 3 is returned.
     */
    public int findOffsetInRow(int pos, int spanCount) {
        int itemSize = getItemSize(pos);

        if (itemSize == spanCount) {
            return 0;
        }

        int rowSize = 0;
        for (int i = 0; i < pos; ++i) {
            int size = getItemSize(i);
            rowSize += size;
            if (rowSize == spanCount) {
                rowSize = 0;
            } else if (rowSize > spanCount) {
                rowSize = size;
            }
        }

        return itemSize + rowSize <= spanCount ? rowSize : 0;
    }

    public void onItemShown(View itemView) {
    }

    public void clearSizes() {
        SparseIntArray sizeArray = (SparseIntArray) this.store;
        sizeArray.clear();
    }

    /**
     * Unregistering first also drops the old receiver, so each call registers a fresh
     * BreastfeedingActionReceiver and never leaves two registered. An empty filter returns early
     * with nothing registered.
     */
    public void registerReceiver() {
        unregisterReceiver();
        IntentFilter filter = createFilter();
        if (filter.countActions() == 0) {
            return;
        }
        if ((BreastfeedingActionReceiver) this.store == null) {
            this.store = new BreastfeedingActionReceiver(this, 14);
        }
        ((Context) this.extra).registerReceiver((BreastfeedingActionReceiver) this.store, filter);
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered; that is ignored, and store is cleared anyway.
     */
    public void unregisterReceiver() {
        BreastfeedingActionReceiver receiver = (BreastfeedingActionReceiver) this.store;
        if (receiver != null) {
            try {
                ((Context) this.extra).unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
            }
            this.store = null;
        }
    }

    @Override
    public void onSuccess() {
        View iv = (View) ((WeakReference) this.store).get();
        if (iv != null) {
            onItemShown(iv);
        }
    }

    /**
     * Returns without posting when the event has no listeners; otherwise the set that was found
     * goes to a DispatchRunnable on the Handler in store, so listeners run after this call rather
     * than inside it.
     */
    public void notifyListeners(Enum eventType, ActionHandler handler) {
        int key = eventType.ordinal();
        Set listeners = (Set) ((HashMap) this.extra).get(key);
        if (listeners != null && listeners.size() != 0) {
            DispatchRunnable runnable = new DispatchRunnable(3, this, eventType, listeners, handler);
            ((Handler) this.store).post(runnable);
        }
    }
}
