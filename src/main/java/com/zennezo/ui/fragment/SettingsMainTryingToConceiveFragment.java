/*
 * Runs the trying-to-conceive settings screen. It picks a record from saved state, from arguments
 * or from the account's active record, shows a child fragment to create or edit it, and keeps the
 * record current from a loader. showRecord gets the child class from getFragmentClass and replaces
 * the child tagged TAG_FRAGMENT only when that class changes. Requests from elsewhere go through
 * TryingToConceiveRecordHandler, so only the newest one runs and none runs after the view is gone.
 * When the loaded record differs from the held one, a local broadcast goes out, and children built
 * on TryingToConceiveBaseFragment react by reading the record back through the
 * TryingToConceiveSettingsHost2 methods this class implements.
 */
package com.zennezo.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.ObjectsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zennezo.auth.AccountInfo;
import com.zennezo.content.loaders.GetTryingToConceiveRecordLoader;
import com.zennezo.content.model.TryingToConceive;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.ui.ActionBarCreator;
import com.zennezo.ui.BaseActivity;
import com.zennezo.ui.ChildToolbarHandler;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.DueDateUtils;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.StringUtils;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.log.Log;
import com.qualalia.view.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SettingsMainTryingToConceiveFragment extends BaseAccountFragment implements ActionBarCreator,
        TryingToConceiveSettingsHost2 {

    /**
     * Pattern for formatConceptionDate; the month comes first, which is why that method passes
     * index 0 for capitalizing.
     */
    public static final String FORMAT_CONCEPTION_DATE = "MMM yyyy";

    public static final String TAG = FragmentUtils.getTag(SettingsMainTryingToConceiveFragment.class);
    public static final String TAG_FRAGMENT = TAG.concat(".FRAGMENT");

    /**
     * Key for willDisableRecord in saved state only; onCreate never reads it from arguments.
     */
    public static final String KEY_WILL_DISABLE_RECORD = TAG.concat(".WILL_DISABLE_RECORD");
    /**
     * Read from arguments and from saved state; when true, getFragmentClass picks
     * TryingToConceiveCreateFragment whatever record is held.
     */
    public static final String EXTRA_ADD_RECORD_ENABLED = TAG.concat(".ADD_RECORD_ENABLED");

    public static final String EXTRA_RECORD = TAG.concat(".RECORD");
    public static final String EXTRA_USER_LOCAL_ID = TAG.concat(".USER_LOCAL_ID");

    public static final String ACTION_RECORD_CHANGED = TAG.concat(".ACTION_RECORD_CHANGED");
    public AppBarLayout appBarLayout;
    public ToolbarPainter toolbarPainter;
    public HeaderAnimator headerAnimator;

    /**
     * Set through willDisableTryingToConceive and kept across recreation; while true, a null or
     * inactive record makes showRecord leave the current child alone instead of swapping it or
     * reporting the record as unsupported.
     */
    public boolean willDisableRecord;
    public boolean addRecordEnabled;
    public Toolbar toolbar;
    public TryingToConceive record;
    public LocalBroadcastManager localBroadcastManager;
    public TryingToConceiveRecordHandler recordHandler;

    /**
     * -1 means unset; on fresh creation onCreate replaces it with the cached local user id. It
     * keys the loader and the account-change check.
     */
    public long userLocalId = -1;

    public ChildToolbarHandler childToolbarHandler;
    public TryingToConceiveSettingsHost settingsHost;

    @NonNull
    public static Bundle prepareAddTryingToConceiveArgs(String initialPlace) {
        Bundle args = new Bundle(2);
        args.putString(TryingToConceiveCreateFragment.EXTRA_INITIAL_PLACE, initialPlace);
        args.putBoolean(EXTRA_ADD_RECORD_ENABLED, true);
        return args;
    }

    /**
     * Fills the values onCreate reads on fresh creation; outside add mode a supplied record skips
     * the fallback to the account's active record.
     */
    public static void setExtraTargetTryingToConceive(@NonNull Bundle args, long userLocalId,
                                                      @NonNull TryingToConceive record) {
        args.putLong(EXTRA_USER_LOCAL_ID, userLocalId);
        args.putParcelable(EXTRA_RECORD, record);
    }

    @Nullable
    @Override
    public TryingToConceive getRecord() {
        return record;
    }

    @Nullable
    @Override
    public String getTrackingScreen() {
        return "Settings";
    }

    @Nullable
    @Override
    public String getTrackingSection() {
        return "Update_profile";
    }

    @Override
    public void onTrackPage() {
        getTrackingManager().trackScreenSettings(getActivity(),
                getTrackingSection());
    }

    @Override
    public void onTryingToConceiveCreated(@Nullable TryingToConceive record) {
        settingsHost.onTryingToConceiveCreated(record);
    }

    @Override
    public void onTryingToConceiveDisabled(@NonNull TryingToConceive record) {
        settingsHost.onTryingToConceiveDisabled(record);
    }

    @Override
    public void setHeaderAnimationEnabled(boolean value) {
        headerAnimator.setHeaderAnimationEnabled(value);
    }

    @Override
    public void willDisableTryingToConceive(boolean willDisableRecord) {
        this.willDisableRecord = willDisableRecord;
    }

    /**
     * Relies on toolbar having been set in onCreateView. The painter gets the two colours and is
     * registered as an offset listener on the app bar; the appBarLayout stored here is what
     * onDestroyView uses to remove it again.
     */
    public final void initUI(View view) {
        final Context context = view.getContext();
        final CollapsingToolbarLayout collapsingToolbarLayout = view.findViewById(R.id.collapsing_toolbar_layout);
        toolbarPainter = ToolbarPainter.getInstance(collapsingToolbarLayout, toolbar,
                UIUtils.getColor(context, R.color.inverse1_5), UIUtils.getColor(context, R.color.neutral2_5));
        final AppBarLayout appBarLayout = view.findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(toolbarPainter);
        this.appBarLayout = appBarLayout;
        this.headerAnimator = HeaderAnimator.create(
                (LottieAnimationView) collapsingToolbarLayout.findViewById(R.id.animation_view));
    }

    @Override
    public void onAccountChanged(@NonNull AccountInfo oldAccountInfo, @NonNull UserDataCache oldUserCache) {
        super.onAccountChanged(oldAccountInfo, oldUserCache);
        // Compares the held user id with the local user id of the previous cache; on a mismatch a
        // showRecord for the current record is queued with reinstantiate false.
        if (userLocalId != oldUserCache.getLocalUserId()) {
            onUnsupportedRecord(null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both callbacks are resolved once here and used without null checks in onCreateView,
        // showRecord and the forwarding methods.
        this.childToolbarHandler = CallbackUtils.getCallback(this, ChildToolbarHandler.class);
        this.settingsHost = CallbackUtils.getCallback(this, TryingToConceiveSettingsHost.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments; this branch applies neither fallback, because the
        // values saved in onSaveInstanceState already include them.
        if (savedInstanceState != null) {
            willDisableRecord = savedInstanceState.getBoolean(KEY_WILL_DISABLE_RECORD, false);
            addRecordEnabled = savedInstanceState.getBoolean(EXTRA_ADD_RECORD_ENABLED, false);
            record = savedInstanceState.getParcelable(EXTRA_RECORD);
            userLocalId = savedInstanceState.getLong(EXTRA_USER_LOCAL_ID, -1);
        } else {
            Bundle args = getArguments();
            if (args != null) {
                addRecordEnabled = args.getBoolean(EXTRA_ADD_RECORD_ENABLED, false);
                record = args.getParcelable(EXTRA_RECORD);
                userLocalId = args.getLong(EXTRA_USER_LOCAL_ID, -1);
            }
            AccountInfo accountInfo = getAccountInfo();
            // Outside add mode, a missing record falls back to the account's active
            // trying-to-conceive record.
            if (!addRecordEnabled && record == null) {
                record = AccountInfo.getActiveTryingToConceive(accountInfo);
            }
            if (userLocalId == -1) {
                userLocalId = getCached().getLocalUserId();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_pregnancy_details, container, false);
        // Must be set here because initUI, called from onViewCreated, passes this toolbar to
        // ToolbarPainter.
        toolbar = view.findViewById(R.id.toolbar);
        childToolbarHandler.attachToolbar(toolbar);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes work from onViewCreated: the listener added in initUI, and queued showRecord
        // messages that would otherwise touch the child fragment manager after the view is gone.
        appBarLayout.removeOnOffsetChangedListener(toolbarPainter);
        recordHandler.cancelPendingRecord();
    }

    @Override
    public void onResume() {
        super.onResume();
        recordHandler.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_WILL_DISABLE_RECORD, willDisableRecord);
        outState.putBoolean(EXTRA_ADD_RECORD_ENABLED, addRecordEnabled);
        // Saving the record lets a recreated fragment show the same record before the loader
        // reports again.
        outState.putParcelable(EXTRA_RECORD, record);
        outState.putLong(EXTRA_USER_LOCAL_ID, userLocalId);
    }

    @Override
    public void onUnsupportedRecord(@Nullable TryingToConceive record) {
        // recordHandler exists only after onViewCreated, so earlier calls are dropped; otherwise a
        // showRecord for the held record is queued with reinstantiate false.
        if (recordHandler != null) {
            recordHandler.sendRecord(this.record, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppBarLayout appBarLayout = view.findViewById(R.id.appbar);
        // Opens the app bar fully, without animation, each time the view is created.
        appBarLayout.setExpanded(true, false);

        initUI(view);
        recordHandler = new TryingToConceiveRecordHandler(this);
        // Arguments reach the new child only when there is no saved state; after recreation the
        // restored child is kept if its class still matches the record.
        showRecord(record, savedInstanceState == null);

        // Must be set before the loader starts, because onLoadFinished leads to
        // sendRecordChangedBroadcast, which uses it.
        localBroadcastManager = LocalBroadcastManager.getInstance(requireContext());
        LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);
    }

    @Override
    public void playHeaderAnimation(int resId, @Nullable String message) {
        headerAnimator.playHeaderAnimation(resId, message);
    }

    @Override
    public void playHeaderAnimation(int resId, @Nullable String message,
                                    @NonNull AnimatedHeaderHost.Options options) {
        headerAnimator.playHeaderAnimation(resId, message, options);
    }

    public final void showRecord(@Nullable TryingToConceive record, boolean reinstantiate) {
        // Returning before any lookup means a disabled record neither removes the current child
        // nor reaches onUnsupportedRecord.
        if (isRecordDisabled(record)) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        Fragment contentFragment = fm.findFragmentByTag(TAG_FRAGMENT);
        // Example: outside add mode with an active record, an existing
        // TryingToConceiveEditFragment child is kept. With an inactive record and
        // willDisableRecord false, getFragmentClass gives null, createFragment returns null, and
        // the host's onUnsupportedRecord is called.
        if (contentFragment == null || !isFragmentForRecord(contentFragment, record)) {
            contentFragment = createFragment(record);
            if (contentFragment != null) {
                if (reinstantiate) {
                    Bundle args = getArguments();
                    if (args != null) {
                        contentFragment.setArguments(args);
                    }
                }
                // commit only schedules the transaction, so the new child is not attached at once.
                fm.beginTransaction()
                        .replace(R.id.content, contentFragment, TAG_FRAGMENT)
                        .commit();
            } else {
                settingsHost.onUnsupportedRecord(record);
            }
        }
    }

    @Nullable
    public final Fragment createFragment(@Nullable TryingToConceive record) {
        Fragment contentFragment = null;
        Class<? extends Fragment> fragmentClass = getFragmentClass(record);
        if (fragmentClass != null) {
            try {
                contentFragment = fragmentClass.newInstance();
            } catch (IllegalAccessException | java.lang.InstantiationException e) {
                Log.crashlytics(TAG, "Unable to instantiate fragment for record: "
                        + record, e);
            }
        }
        return contentFragment;
    }

    public final void updateRecord(long userLocalId, @Nullable TryingToConceive record) {
        TryingToConceive oldRecord = this.record;
        this.record = record != null ? record : null;
        // ObjectsCompat.equals is null-safe, so going from null to null, or to an equal record,
        // sends no broadcast.
        if (!ObjectsCompat.equals(this.record, oldRecord)) {
            sendRecordChangedBroadcast(this.record);
        }
    }

    public final boolean isRecordDisabled(@Nullable TryingToConceive record) {
        // True only when willDisableRecord is set and the record is null or inactive; an active
        // record always gives false.
        return (record == null || !record.isActive()) && willDisableRecord;
    }

    /**
     * Compares exact classes, so a subclass of the expected fragment does not match. When
     * getFragmentClass gives null, any real fragment fails the check.
     */
    public final boolean isFragmentForRecord(@NonNull Fragment fragment, @Nullable TryingToConceive record) {
        Class<?> fragmentClass = fragment.getClass();
        Class<?> recordFragmentClass = getFragmentClass(record);
        return ObjectsCompat.equals(recordFragmentClass, fragmentClass);
    }

    public final Class<? extends Fragment> getFragmentClass(@Nullable TryingToConceive record) {
        // Add mode takes precedence; otherwise only an active record has a fragment class, and
        // null means unsupported.
        return addRecordEnabled
                ? TryingToConceiveCreateFragment.class
                : (record != null && record.isActive() ? TryingToConceiveEditFragment.class : null);
    }

    public final void sendRecordChangedBroadcast(@Nullable TryingToConceive record) {
        // The intent carries only the action; receivers read the record back through getRecord.
        localBroadcastManager.sendBroadcast(new Intent(ACTION_RECORD_CHANGED));
    }

    /**
     * Base for the child content fragments. It resolves TryingToConceiveSettingsHost2, which the
     * outer fragment implements, and reads the target record through it. It listens for
     * ACTION_RECORD_CHANGED while its view exists and formats dates with formats built on first
     * use.
     */
    public static abstract class TryingToConceiveBaseFragment extends BaseAccountFragment {

        /**
         * Position in the formatted text handed to StringUtils.symbolsToUppercase; set together
         * with its format on first use.
         */
        public int conceptionDateCapitalizeIndex;
        public SimpleDateFormat conceptionDateFormat;

        public int birthdayCapitalizeIndex;
        public SimpleDateFormat birthdayFormat;

        public TryingToConceiveSettingsHost2 settingsHost;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            this.settingsHost = CallbackUtils.getCallback(this, TryingToConceiveSettingsHost2.class);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
            // Pairs with the registration in onViewCreated, so the receiver lives only as long as
            // the view.
            localBroadcastManager.unregisterReceiver(recordChangedReceiver);
        }

        @Override
        @Nullable
        public String getTrackingScreen() {
            return "Settings";
        }

        @Override
        @Nullable
        public String getTrackingSection() {
            return "Update_profile";
        }

        @NonNull
        public TryingToConceive onValidateTargetRecord(@Nullable TryingToConceive record) {
            if (record == null) {
                getSettingsHost().onUnsupportedRecord(null);
                throw new IllegalStateException("Trying To Conceive record is null");
            }
            return record;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(requireContext());
            // Unregistering first keeps at most one registration when the view is created again.
            localBroadcastManager.unregisterReceiver(recordChangedReceiver);
            localBroadcastManager.registerReceiver(recordChangedReceiver, new IntentFilter(getRecordChangedAction()));
        }

        @NonNull
        public final TryingToConceive requireTargetRecord() {
            return onValidateTargetRecord(getTargetRecord());
        }

        /**
         * Empty hook for subclasses.
         */
        public void setUiEnabled(boolean enabled) {

        }

        /**
         * Passes the value to the activity's menu visibility; does nothing when the activity is
         * null or not a BaseActivity.
         */
        public void setProgressEnabled(boolean enabled) {
            FragmentActivity activity = getActivity();
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).setMenuVisible(enabled);
            }
        }

        public final TryingToConceiveSettingsHost2 getSettingsHost() {
            return settingsHost;
        }

        @Nullable
        public final TryingToConceive getTargetRecord() {
            return getSettingsHost().getRecord();
        }

        @Nullable
        public final String formatConceptionDate(long time) {
            // Long.MIN_VALUE and the value one above it are both treated as unset and give null
            // instead of a formatted date.
            if (time == Long.MIN_VALUE || time == -9223372036854775807L) {
                return null;
            } else {
                // Built on first use with the default locale at that moment and reused afterwards;
                // index 0 because the pattern starts with the month.
                if (conceptionDateFormat == null) {
                    conceptionDateCapitalizeIndex = 0;
                    conceptionDateFormat = new SimpleDateFormat(FORMAT_CONCEPTION_DATE, Locale.getDefault());
                }
                return StringUtils.symbolsToUppercase(conceptionDateCapitalizeIndex,
                        1, conceptionDateFormat.format(time));
            }
        }

        @Nullable
        public final String formatBirthday(long time) {
            if (time == Long.MIN_VALUE || time == -9223372036854775807L) {
                return null;
            } else {
                if (birthdayFormat == null) {
                    // The index of the first "M" in the pattern is used as a position in the
                    // formatted text. For a pattern like "dd MMM yyyy" it is 3, which lines up
                    // with the output because "dd" always prints two digits.
                    String format = DueDateUtils.getDueDateFormat(getContext());
                    birthdayCapitalizeIndex = format.indexOf("M");
                    birthdayFormat = new SimpleDateFormat(format, Locale.getDefault());
                }
                return StringUtils.symbolsToUppercase(birthdayCapitalizeIndex,
                        1, birthdayFormat.format(time));
            }
        }

        /**
         * Empty hook, called by recordChangedReceiver when the outer fragment broadcasts a changed
         * record.
         */
        public void onTargetRecordChanged() {
        }

        public final BroadcastReceiver recordChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The getHost check drops broadcasts that arrive while the fragment is not
                // attached.
                if (getRecordChangedAction().equals(action) && getHost() != null) {
                    onTargetRecordChanged();
                }
            }
        };
    }

    /**
     * Serializes showRecord requests: sendRecord removes any queued request before posting, so
     * only the newest record is shown, and cancelPendingRecord clears the queue when the view goes
     * away.
     */
    public static class TryingToConceiveRecordHandler extends FragmentHandler<SettingsMainTryingToConceiveFragment> {

        public TryingToConceiveRecordHandler(@NonNull SettingsMainTryingToConceiveFragment fragment) {
            super(fragment);
        }

        @Override
        public void onHandleMessage(SettingsMainTryingToConceiveFragment fragment, Message msg) {
            switch (msg.what) {
                case 0:
                    TryingToConceive record = (TryingToConceive) msg.obj;
                    // arg1 carries the reinstantiate flag, which sendRecord encodes as 1 or 0 from
                    // its second argument.
                    boolean reinstantiate = (msg.arg1 == 1);
                    fragment.showRecord(record, reinstantiate);
                    break;
            }
        }

        public void sendRecord(TryingToConceive record, boolean defaultFragment) {
            removeMessages(0);
            sendMessage(obtainMessage(0, defaultFragment ? 1 : 0, 0, record));
        }

        public void cancelPendingRecord() {
            removeMessages(0);
        }
    }

    /**
     * Static accessors used by loaderCallbacks to reach this instance's state.
     */
    public static String getRecordChangedAction() {
        return ACTION_RECORD_CHANGED;
    }

    public static long getUserLocalId(SettingsMainTryingToConceiveFragment instance) {
        return instance.userLocalId;
    }

    public static void applyLoadedRecord(SettingsMainTryingToConceiveFragment instance,
                                         long userLocalId,
                                         TryingToConceive record) {
        instance.updateRecord(userLocalId, record);
    }

    public static void showRecord(SettingsMainTryingToConceiveFragment instance,
                                  TryingToConceive record,
                                  boolean reinstantiate) {
        instance.showRecord(record, reinstantiate);
    }

    /**
     * Only loader id 0 is built, keyed by the userLocalId held when it is created. Each result is
     * handed to updateRecord, which broadcasts only when the record differs from the held one.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<TryingToConceive>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<TryingToConceive>>() {
                @Override
                @NonNull
                public Loader<LoaderResponse<TryingToConceive>> onCreateLoader(int id, @Nullable Bundle args) {
                    return id == 0
                            ? GetTryingToConceiveRecordLoader.getRecord(requireContext(), getUserLocalId(SettingsMainTryingToConceiveFragment.this))
                            : null;
                }

                @Override
                public void onLoadFinished(@NonNull Loader<LoaderResponse<TryingToConceive>> loader,
                                           LoaderResponse<TryingToConceive> response) {
                    GetTryingToConceiveRecordLoader gtcrloader = (GetTryingToConceiveRecordLoader) loader;
                    TryingToConceive record = response.getData();
                    applyLoadedRecord(SettingsMainTryingToConceiveFragment.this, gtcrloader.getUserLocalId(), record);
                }

                @Override
                public void onLoaderReset(@NonNull Loader<LoaderResponse<TryingToConceive>> loader) {
                }
            };
}
