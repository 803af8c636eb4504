package app.community;

import app.dialog.DialogTrackingDelegate;
import app.loaders.ResolvingLoader;
import app.network.NetworkAvailabilityListener;
import app.taskloader.Loader;
import app.tracking4.ContentItem;
import supplier.AccountSupplier;

import com.zennezo.ui.fragment.PostalAddressCaptureFragment;

/**
 * One class that serves many single-method callbacks. Each instance holds a target and a kind.
 * Methods with several cases choose the target's type by kind, so target must have the type that
 * kind expects, or the cast throws ClassCastException. Methods without a switch ignore kind.
 * The kinds the app creates: 0 and 1 supply the account of a UserServiceEntryCommand or
 * ZipToStateCommand to its decoder chain, 4 is ResolvingLoader's network listener, 5 supplies
 * DialogTrackingDelegate's screen source, 8 only holds the HLS seek handler, 10 supplies
 * PostalAddressCaptureFragment's address sync helper. The libraries' own callbacks that had been
 * merged into this class (track selection, display, subtitle, transport, crash reporting and view
 * callbacks, which nothing in the app creates) are left out.
 */
public final class DelegatingCallback implements AccountSupplier, NetworkAvailabilityListener {

    public final int kind;
    public final Object target;

    public DelegatingCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAvailabilityChanged(boolean isChecked) {
        Loader loader = (ResolvingLoader)target;
        if (isChecked) {
            loader.onContentChanged();
        } else {
            loader.getClass();
        }
    }

    @Override
    public Object get() {
        Object result;
        switch (kind) {
            // Kinds other than 0, 1 and 5 read the fragment's addressSyncHelper.
            default:
                result = ((PostalAddressCaptureFragment)target).addressSyncHelper;
                break;
            case 1:
                result = ((ZipToStateCommand)target).account;
                break;
            case 5:
                {
                    // Kind 5 yields null when no trackable is set.
                    DialogTrackingDelegate delegate = (DialogTrackingDelegate)target;
                    ContentItem trackable = delegate.trackable;
                    result = trackable != null ? trackable.getAction2() : null;
                }
                break;
            case 0:
                result = ((UserServiceEntryCommand)target).account;
                break;
        }
        return result;
    }
}
