/*
 * Adapts either an activity (kind 0) or a fragment (kind 1) to the host methods that AuthFlow
 * calls, so the same flow runs in both. holder keeps the wrapped object, and kind picks the cast
 * in each method. Any kind other than 0 is treated as a fragment.
 */
package app.account;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import app.background.AuthLoaderCallbacks;
import app.log.CrashLog;

import com.zennezo.ui.TrackingBaseActivity;
import com.zennezo.ui.ResultIntentCallback;
import com.zennezo.ui.fragment.BaseFragment;

import loader2.LoaderManager;
import loader2.LoaderManager2;

public final class ComponentHost extends androidx.datastore.preferences.protobuf.i_2 {
    public final Object holder;
    public final int kind;

    public ComponentHost(TrackingBaseActivity fragmentActivity, int loaderId) {
        super(loaderId, CrashLog.getClassName(fragmentActivity.getClass()));
        this.kind = 0;
        this.holder = fragmentActivity;
    }

    public ComponentHost(BaseFragment fragment, int loaderId) {
        super(loaderId, CrashLog.getClassName(fragment.getClass()));
        this.kind = 1;
        this.holder = fragment;
    }

    // Whether the host is in a state that allows starting loaders
    @Override
    public final boolean g() {
        // An activity allows loaders only when it has a FragmentManager whose state is not yet
        // saved. A fragment must be resumed.
        boolean z = true;
        switch (this.kind) {
            case 0:
                FragmentManager supportFragmentManager = ((TrackingBaseActivity) this.holder).getSupportFragmentManager();
                if (supportFragmentManager == null || supportFragmentManager.isStateSaved()) {
                    z = false;
                }
                return z;
            default:
                return ((BaseFragment) this.holder).isResumed();
        }
    }

    /**
     * The activity itself is the Context. For a fragment, requireContext throws
     * IllegalStateException when the fragment is not attached.
     */
    @NonNull
    @Override
    public final Context b() {
        switch (this.kind) {
            case 0:
                return (TrackingBaseActivity) this.holder;
            default:
                Context context = ((BaseFragment) this.holder).requireContext();
                return context;
        }
    }

    @Override
    public final LoaderManager2 c() {
        // Calls LoaderManager.create for the wrapped activity or fragment on every call; the
        // result is not cached here.
        switch (this.kind) {
            case 0:
                return LoaderManager.create((TrackingBaseActivity) this.holder);
            default:
                return LoaderManager.create((BaseFragment) this.holder);
        }
    }

    // Whether the host is attached
    @Override
    public final boolean f() {
        // An activity always counts as attached; a fragment counts as attached only while
        // getHost() is non-null.
        boolean z = true;
        switch (this.kind) {
            case 0:
                return true;
            default:
                if (((BaseFragment) this.holder).getHost() == null) {
                    z = false;
                }
                return z;
        }
    }

    // Creates the loader callbacks for the given loader id and request code
    @Override
    public final AuthLoaderCallbacks h(int loaderId, int requestCode) {
        // Both kinds get a ResultIntentCallback built from the wrapped component, the loader id
        // and the request code.
        switch (this.kind) {
            case 0:
                return new ResultIntentCallback((TrackingBaseActivity) this.holder, loaderId, requestCode);
            default:
                return new ResultIntentCallback((BaseFragment) this.holder, loaderId, requestCode);
        }
    }
}
