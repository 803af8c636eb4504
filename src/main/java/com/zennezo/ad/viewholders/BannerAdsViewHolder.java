/*
 * Shows Google Ad Manager banner ads in RecyclerView rows and keeps each banner's ad view alive in
 * a StatePool keyed by the request's order position, so a row scrolled back into view can reattach
 * an ad that has already loaded instead of requesting a new one. On bind, the holder detaches its
 * current State, then reuses or creates the State for that position. It adds the State's ad view
 * to the container, replays the last pause or resume, and starts a load only for a newly created
 * state. A DelegateListener routes ad callbacks back to the holder, which hides the placeholder
 * and sends tracking events. Fragment lifecycle callbacks pause, resume or recycle the current
 * state, and the pool recycles its states when it gets onDestroy.
 */
package com.zennezo.ad.viewholders;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.zennezo.R;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdsDebugInfoHolder;
import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.NimbusAdsRequestHelper;
import com.zennezo.ui.fragment.FragmentLifecycleListener;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.ui.fragment.LifecycleListenerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import app.tracking4.AdListener2;
import app.tracking4.CompositeAdListener;
import app.tracking4.TrackingHelper;
import app.tracking4.TrackingManager;
import app.tracking4.Trackers;

import app.log.CrashLog;

import androidx.collection.LruCache;
import androidx.collection.SparseArrayCompat;

public class BannerAdsViewHolder extends RecyclerView.ViewHolder implements AdsDebugInfoHolder {

    public static void configureRecyclerViewPool(@NonNull RecyclerView.RecycledViewPool pool, int maxDesignAds) {
    }

    public final ItemCallback itemCallback;
    public final TrackingManager tracker;

    public final FrameLayout adContainer;
    public final View placeholder;
    /**
     * Created lazily on the main looper by getHandler and handed to BannerAdRequest.resolveRequest
     * when a load starts.
     */
    public Handler handler;
    /**
     * State now shown in adContainer. It is null before the first bind, after recycling, or when
     * state creation failed. The pool can recycle it while it is still referenced here, which is
     * why uses go through isValid.
     */
    public State currentState;

    /**
     * Keeps lifecycleListener from being registered with itemCallback more than once. It is set on
     * the first bind that changes state and is never cleared.
     */
    public boolean listenerRegistered;

    public final View closeButton;
    public OnBannerAdCloseListener closeListener;

    /**
     * The lifecycleListener sets resumed and paused as an opposite pair. Both stay false until the
     * first event, and until then restoreLifecycleState does nothing.
     */
    public boolean resumed;
    public boolean paused;

    @NonNull
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public BannerAdsViewHolder(@NonNull View itemView, @NonNull ItemCallback itemCallback) {
        super(itemView);
        this.adContainer = itemView.findViewById(R.id.ad_container);
        this.placeholder = itemView.findViewById(R.id.ad_placeholder);
        this.itemCallback = itemCallback;
        this.closeButton = itemView.findViewById(R.id.bn_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(closeClickListener);
        }
        this.tracker = TrackingManager.getInstance(itemView.getContext());
    }

    @NonNull
    public String getTag() {
        return "BannerAdsViewHolder";
    }

    /**
     * A state is usable only if it is present and not recycled. State.getAdView and getRequest
     * throw once the state is recycled, so accesses to currentState are guarded by this check.
     */
    public boolean isValid(@Nullable State state) {
        return state != null && !state.isRecycled();
    }

    /**
     * Replays the last pause or resume onto an ad view that has just been attached, so a state
     * bound while the fragment is paused starts paused.
     */
    private void restoreLifecycleState() {
        if (resumed) {
            lifecycleListener.onResume();
        } else if (paused) {
            lifecycleListener.onPause();
        }
    }

    /**
     * Clears the field before recycling. The State itself stays in the pool, where its recycled
     * flag makes the next bind of that position build a fresh state.
     */
    public void recycleInternal() {
        State current = this.currentState;
        this.currentState = null;
        if (current != null) {
            current.recycle();
        }
    }

    /**
     * Removes the ad view from its parent and drops its listener but does not destroy it, so the
     * pooled state can be reattached later.
     */
    public void onDetachState(@NonNull BannerAdsViewHolder.State state) {
        state.detach();
    }

    /**
     * Returns true when this holder switched to a different State. For example, the first bind of
     * position 5 finds no pooled state, so it creates one, stores it at key 5 and loads it. A
     * later bind of position 5 with the same request object, unit id and AdSize instance finds
     * that state, reattaches it with recycled=true and skips the load. If the current state is
     * already the pool's state, nothing happens and false is returned.
     */
    public boolean onBindView(@NonNull BannerAdRequest request, @NonNull BannerAdsViewHolder.StatePool pool, @NonNull AdSize adSize) {
        BannerAdsViewHolder.State current = this.currentState;
        int orderPosition = request.getOrderPosition();
        BannerAdsViewHolder.State state = pool.get(orderPosition);
        boolean changed = current == null || current != state;
        if (changed) {
            // The placeholder stays visible until a reused state hides it or an ad callback does.
            setAdPlaceholderVisibility(View.VISIBLE);
            // Detach current state.
            if (isValid(current)) {
                onDetachState(current);
            }
            // Create or update state
            String unitName = request.getUnitId();
            boolean load;
            // Request and AdSize are compared by reference, so a new request object or a different
            // AdSize instance for the same position forces a fresh ad view and a new load.
            if (isValid(state) &&
                    unitName.equals(state.getAdView().getAdUnitId()) &&
                    state.getRequest() == request &&
                    state.getAdSize() == adSize) {
                load = false;
                setAdPlaceholderVisibility(View.GONE);
            } else {
                load = true;
                // The stale pooled state is recycled, which destroys its ad view, before it is
                // replaced; recycling is a no-op if it was already recycled.
                if (state != null) {
                    state.recycle();
                }
                // onInitState returns null when the ad SDK is not initialized or view creation
                // throws. The null is still put into the pool: a FixedSizePool then drops the
                // entry, an UnlimitedPool keeps an empty slot, and nothing is attached.
                state = onInitState(request, adSize, unitName);
                pool.put(orderPosition, state);
            }
            // Update holder
            this.currentState = state;
            if (!listenerRegistered) {
                listenerRegistered = true;
                itemCallback.onItemSelected(lifecycleListener);
            }
            if (state != null) {
                // !load is true for a reused state whose ad is already loaded; subclasses receive
                // it as the recycled flag.
                onAttachState(adContainer, state, !load);
                // Restore lifecycle state.
                restoreLifecycleState();
                if (load) {
                    onLoadAd(state);
                }
            }
        }
        return changed;
    }

    public void bindView(@NonNull BannerAdRequest request, @NonNull StatePool statePool, @NonNull AdSize adSize) {
        onBindView(request, statePool, adSize);
    }

    /**
     * Scans children from last to first and throws IllegalStateException if any child is an
     * AdManagerAdView.
     */
    private void assertNoAds(@NonNull ViewGroup viewGroup) {
        for (int i = viewGroup.getChildCount() - 1; i >= 0; --i) {
            if (viewGroup.getChildAt(i) instanceof AdManagerAdView) {
                throw new IllegalStateException(getTag() + ". Ad View is not detached");
            }
        }
    }

    private void setAdPlaceholderVisibility(int visibility) {
        View holder = placeholder;
        if (holder != null) {
            holder.setVisibility(visibility);
        }
    }

    public void recycle() {
        recycleInternal();
    }

    /**
     * The request is first resolved through resolveRequest with the holder's main-looper handler.
     * The callback checks isRecycled again in case the pool or the lifecycle recycled the state
     * before it ran, since getAdView would then throw. Failures while starting resolution are
     * logged, not rethrown.
     */
    public void onLoadAd(@NonNull State state) {
        try {
            BannerAdRequest request = state.getRequest();
            request.resolveRequest(getTag(), getHandler(),
                    (Object adRequest) -> {
                        if (!state.isRecycled()) {
                            getTag();
                            request.getDebugInfo();
                            state.getAdView().loadAd((AdManagerAdRequest) adRequest);
                        }
                    });
        } catch (Exception e) {
            CrashLog.logErrorWithCause(getTag(), "onLoadAd()", e);
        }
    }

    /**
     * Creates an ad view only when AdManager reports that it is initialized. Otherwise, or if
     * anything throws, it returns null and this bind shows no ad. Focus is blocked for the ad's
     * descendants, so views inside the banner cannot take focus.
     */
    public BannerAdsViewHolder.State onInitState(@NonNull BannerAdRequest request,
            @NonNull AdSize adSize,
            @NonNull String name) {
        State result = null;
        try {
            Context context = itemView.getContext();
            if (AdManager.getInstance(context).isInitialized()) {
                AdManagerAdView view = new AdManagerAdView(context);
                view.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                view.setAdUnitId(name);
                view.setAdSizes(adSize);
                NimbusAdsRequestHelper.attachListeners(view, "BannerAdsViewHolder");
                // The state's tag is built from the holder's tag, for example
                // BannerAdsViewHolder_state.
                result = new State(view, request, adSize).setTag(getTag());
            }
        } catch (Exception e) {
            CrashLog.logErrorWithCause(getTag(), "onInitState()", e);
        }
        return result;
    }

    /**
     * Layout params are built only when the ad view has none. They are sized from its AdSize in
     * pixels for the container's context and centered when the container is a FrameLayout.
     */
    public void onAttachState(@NonNull ViewGroup container, @NonNull State state, boolean recycled) {
        Context context = container.getContext();
        AdManagerAdView view = state.getAdView();
        AdSize adSize = view.getAdSize();
        ViewGroup.LayoutParams lp = view.getLayoutParams();

        if (lp == null && adSize != null) {
            if (container instanceof FrameLayout) {
                lp = new FrameLayout.LayoutParams(
                        adSize.getWidthInPixels(context),
                        adSize.getHeightInPixels(context), Gravity.CENTER
                );
            } else {
                lp = new ViewGroup.LayoutParams(
                        adSize.getWidthInPixels(context),
                        adSize.getHeightInPixels(context)
                );
            }
        }
        state.attach(this, container, lp);
    }

    /**
     * Hides the placeholder even when the state is no longer valid. For a valid state it starts
     * the impression tracker, then reports the load if the request allows tracking.
     */
    public void onAdLoaded() {
        setAdPlaceholderVisibility(View.GONE);
        if (isValid(currentState)) {
            currentState.onAdLoaded();
            BannerAdRequest request = currentState.request;
            if (request.isTrackingAllowed()) {
                tracker.trackMobileAdReceived(
                        request.getContainer(), request.getSlot(), request.getSnowplowScreenId());
            }
        }
    }

    /**
     * Like the other ad callbacks, it always hides the placeholder and tracks only for a valid
     * state whose request allows tracking.
     */
    public void onAdFailedToLoad() {
        setAdPlaceholderVisibility(View.GONE);
        if (isValid(currentState)) {
            BannerAdRequest request = currentState.request;
            if (request.isTrackingAllowed()) {
                tracker.trackMobileAdFailed(
                        request.getContainer(), request.getSlot(), request.getSnowplowScreenId());
            }
        }
    }

    public void onAdImpression() {
        setAdPlaceholderVisibility(View.GONE);
        if (isValid(currentState)) {
            BannerAdRequest request = currentState.request;
            if (request.isTrackingAllowed()) {
                tracker.trackMobileRecordImpression(request.getContainer(), request.getSlot(), request.getSnowplowScreenId());
            }
        }
    }

    public void onAdClicked() {
        setAdPlaceholderVisibility(View.GONE);
        if (isValid(currentState)) {
            BannerAdRequest request = currentState.request;
            if (request.isTrackingAllowed()) {
                tracker.trackMobileTapOnAds(request.getContainer(), request.getSlot(), request.getSnowplowScreenId());
            }
        }
    }

    @Override
    public String getShortDebugInfo() {
        return "Banner Ad";
    }

    @Override
    public String getLongDebugInfo() {
        // Returns null when there is no valid state.
        String payload = null;
        if (isValid(currentState)) {
            payload = currentState.getRequest().getDebugInfo();
        }
        return payload;
    }

    /**
     * The close button is shown only while a listener is set.
     */
    public void setOnCloseListener(OnBannerAdCloseListener listener) {
        this.closeListener = listener;
        if (closeButton != null) {
            closeButton.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Forwards SDK ad events to a holder through a weak reference, so an ad view kept in the pool
     * does not hold the holder strongly; events that arrive after the holder is gone are dropped.
     * Each attach installs a new instance, and each detach clears it.
     */
    public static class DelegateListener extends AdListener {

        public final WeakReference<BannerAdsViewHolder> holderRef;

        public DelegateListener(@NonNull BannerAdsViewHolder holder) {
            holderRef = new WeakReference<>(holder);
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            BannerAdsViewHolder holder = holderRef.get();
            if (holder != null) {
                holder.onAdClicked();
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError error) {
            super.onAdFailedToLoad(error);
            BannerAdsViewHolder holder = holderRef.get();
            if (holder != null) {
                holder.onAdFailedToLoad();
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            BannerAdsViewHolder holder = holderRef.get();
            if (holder != null) {
                holder.onAdImpression();
            }
        }

        @Override
        public void onAdLoaded() {
            BannerAdsViewHolder holder = holderRef.get();
            if (holder != null) {
                holder.onAdLoaded();
            }
        }

    }

    /**
     * A click is acted on only after a first bind has registered the lifecycle listener, while a
     * listener is set and the state is live; the state's request is then passed to the listener.
     */
    public final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listenerRegistered &&
                    closeListener != null &&
                    isValid(currentState)) {
                closeListener.onCloseBannerAd(currentState.getRequest());
            }
        }
    };

    /**
     * Registered with itemCallback on the first bind. onDestroy recycles only the current state,
     * while the StatePool recycles its pooled states through its own listener.
     */
    public final FragmentLifecycleListener lifecycleListener = new LifecycleListenerAdapter() {
        @Override
        public void onDestroy() {
            recycleInternal();
        }

        @Override
        public void onPause() {
            // The flags are recorded even when there is no valid state, so the next bind can
            // replay them through restoreLifecycleState.
            resumed = false;
            paused = true;
            if (isValid(currentState)) {
                try {
                    AdManagerAdView adView = currentState.getAdView();
                    adView.pause();
                } catch (Exception e) {
                    CrashLog.logErrorWithCause(getTag(), "onPause()", e);
                }
            }
        }

        @Override
        public void onResume() {
            resumed = true;
            paused = false;
            if (isValid(currentState)) {
                try {
                    AdManagerAdView adView = currentState.getAdView();
                    adView.resume();
                } catch (Exception e) {
                    CrashLog.logErrorWithCause(getTag(), "onResume()", e);
                }
            }
        }
    };

    /**
     * Owns one ad view together with the request and size it was created for. After recycle the
     * view is destroyed, the references are cleared and the accessors throw, so holders check
     * isRecycled or isValid before use.
     */
    public static final class State {

        public AdManagerAdView adView;
        public BannerAdRequest request;
        public final AdSize adSize;
        public boolean recycled;
        /**
         * Composite listener created on each load and destroyed before the next load or on
         * recycle.
         */
        public CompositeAdListener impressionTracker;

        public String tag;

        public State(@NonNull AdManagerAdView adView, @NonNull BannerAdRequest request, @NonNull AdSize adSize) {
            this.adView = adView;
            this.request = request;
            this.adSize = adSize;
        }

        public State setTag(String tag) {
            this.tag = tag + "_state";
            return this;
        }

        public String getTag() {
            return tag;
        }


        @NonNull
        public AdSize getAdSize() {
            return adSize;
        }

        /**
         * Detaches the view from any previous parent first, because an Android view can have only
         * one parent and addView throws otherwise. The new DelegateListener routes callbacks to
         * the holder that attached the view.
         */
        public void attach(@NonNull BannerAdsViewHolder holder, @NonNull ViewGroup container,
                ViewGroup.LayoutParams lp) {
            AdManagerAdView view = adView;
            detach(view);
            container.addView(view, lp);
            view.setAdListener(new DelegateListener(holder));
        }

        public void detach() {
            detach(adView);
        }

        /**
         * The listener is cleared first, so a detached view no longer reports to its former
         * holder.
         */
        private void detach(@NonNull AdManagerAdView view) {
            view.setAdListener(null);
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                view.clearFocus();
                ((ViewGroup) parent).removeView(view);
            }
        }

        @NonNull
        public AdManagerAdView getAdView() {
            assertState();
            return adView;
        }

        @NonNull
        public BannerAdRequest getRequest() {
            assertState();
            return request;
        }

        /**
         * Idempotent: the recycled flag turns repeated calls into no-ops, and the pools depend on
         * this when one state is recycled more than once. The flag is set before anything else, so
         * the accessors throw from that point on, even if destroy fails.
         */
        public void recycle() {
            if (!recycled) {
                recycled = true;
                AdManagerAdView view = adView;
                this.adView = null;
                this.request = null;
                detach(view);
                try {
                    view.destroy();
                } catch (Exception e) {
                    CrashLog.logErrorWithCause(getTag(), "recycleInternal()", e);
                }
                destroyTracker();
            }
        }

        public boolean isRecycled() {
            return recycled;
        }

        private void assertState() {
            if (recycled) {
                throw new IllegalStateException("Already recycled");
            }
        }

        /**
         * Drops any tracker left from an earlier load. TrackingHelper.checkMainThread is called
         * before the trackers are read, and requireNonNull throws if getTagTrackers returns null.
         * The composite gets one entry per tag tracker, each of them Trackers.noOpTracker; for
         * example, three tag trackers give a composite of three no-op listeners.
         */
        public void onAdLoaded() {
            destroyTracker();
            if (!isRecycled()) {
                TrackingManager manager = TrackingManager.getInstance(adView.getContext());
                TrackingHelper.checkMainThread();
                // One impression listener per registered tracker
                Trackers[] tagTrackers = Objects.requireNonNull(manager.getTagTrackers());
                ArrayList<AdListener2> listeners = new ArrayList<>(tagTrackers.length);
                for (Trackers tracker : tagTrackers) {
                    listeners.add(Trackers.noOpTracker);
                }
                impressionTracker = new CompositeAdListener(listeners);
                impressionTracker.onAdLoaded();
            }
        }

        private void destroyTracker() {
            if (impressionTracker != null) {
                impressionTracker.destroy();
                impressionTracker = null;
            }
        }
    }

    /**
     * Holds States by order position across holders and registers itself with the given
     * ItemCallback, so its pooled states are recycled when onDestroy arrives.
     */
    public static class StatePool {
        public final FragmentLifecycleListener lifecycleListener = new LifecycleListenerAdapter() {
            @Override
            public void onDestroy() {
                recycle();
            }
        };
        public final Pool pool;
        public final ItemCallback lifecycle;

        @NonNull
        public static StatePool getInstance(@NonNull ItemCallback lifecycle) {
            return getInstance(lifecycle, 0);
        }

        /**
         * A maxCacheSize below 1 selects an unbounded pool, and any other value an LRU pool of
         * that many states. For example, with 3, putting a fourth position evicts the least
         * recently used state and recycles it.
         */
        @NonNull
        public static StatePool getInstance(@NonNull ItemCallback lifecycle, int maxCacheSize) {
            StatePool statePool = new StatePool(lifecycle,
                    maxCacheSize < 1 ? new UnlimitedPool() : new FixedSizePool(maxCacheSize));
            statePool.init();
            return statePool;
        }

        private StatePool(@NonNull ItemCallback lifecycle, @NonNull Pool pool) {
            this.pool = pool;
            this.lifecycle = lifecycle;
        }

        /**
         * Runs once from getInstance after construction, when the listener field has already been
         * initialized.
         */
        private void init() {
            lifecycle.onItemSelected(lifecycleListener);
        }

        public State get(int key) {
            return pool.get(key);
        }

        public void recycle() {
            pool.recycle();
        }

        public boolean isEmpty() {
            return pool.isEmpty();
        }

        public void put(int orderPosition, State state) {
            pool.put(orderPosition, state);
        }

        public interface Pool {
            State remove(int orderPosition);

            State get(int orderPosition);

            void put(int orderPosition, State state);

            void recycle();

            boolean isEmpty();
        }

        /**
         * Never evicts: states stay until recycle destroys them and clears the map.
         */
        public static class UnlimitedPool implements Pool {

            public final SparseArrayCompat<State> entries = new SparseArrayCompat<>();

            @Override
            public State get(int orderPosition) {
                return entries.get(orderPosition);
            }

            @Override
            public void recycle() {
                for (int i = 0, e = entries.size(); i < e; ++i) {
                    State state = entries.valueAt(i);
                    if (state != null) {
                        state.recycle();
                    }
                }
                entries.clear();
            }

            @Override
            public boolean isEmpty() {
                return entries.isEmpty();
            }

            @Override
            public void put(int orderPosition, State state) {
                entries.put(orderPosition, state);
            }

            @Override
            public State remove(int orderPosition) {
                // Keeps the key but nulls its value, so get returns null afterwards while the slot
                // still counts toward size and isEmpty.
                int index = entries.indexOfKey(orderPosition);
                State old = null;
                if (index >= 0) {
                    // Clear the slot and hand back the previous value
                    old = entries.valueAt(index);
                    entries.setValueAt(index, null);
                }
                return old;
            }
        }

        /**
         * Bounded by entry count, since LruCache's default sizeOf counts each state as 1.
         */
        public static class FixedSizePool implements Pool {

            public final LruCache<Integer, State> cache;

            public FixedSizePool(int size) {
                this.cache = new LruCache<Integer, State>(size) {
                    @Override
                    protected void entryRemoved(boolean evicted, @NonNull Integer key,
                            @NonNull State oldValue, @Nullable State newValue) {
                        // Only capacity evictions and evictAll report evicted=true. Replacements
                        // from put and explicit removes report false, so put recycles a replaced
                        // state itself and remove leaves the state to the caller.
                        if (evicted) {
                            oldValue.recycle();
                        }
                    }
                };
            }

            @Override
            public State get(int orderPosition) {
                return cache.get(orderPosition);
            }

            @Override
            public void recycle() {
                // evictAll already recycles each entry through entryRemoved, and the loop over the
                // snapshot repeats this without effect because State.recycle is idempotent.
                Map<Integer, State> snapshot = cache.snapshot();
                cache.evictAll();
                for (State state : snapshot.values()) {
                    if (state != null) {
                        state.recycle();
                    }
                }
            }

            @Override
            public boolean isEmpty() {
                return cache.size() == 0;
            }

            @Override
            public void put(int orderPosition, State state) {

                State old;
                // A null state removes the position. The previous state is recycled unless it is
                // the same object being stored again; for example, putting back the state already
                // cached at key 5 keeps it alive.
                if (state != null) {
                    old = cache.put(orderPosition, state);
                } else {
                    old = cache.remove(orderPosition);
                }
                if (old != state && old != null) {
                    old.recycle();
                }
            }

            @Override
            public State remove(int orderPosition) {
                return cache.remove(orderPosition);
            }
        }

    }
}
