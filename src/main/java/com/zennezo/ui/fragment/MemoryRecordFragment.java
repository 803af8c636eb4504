/*
 * Container screen for one memory record: it settles which record, user and child screen type
 * apply, then swaps in a child fragment chosen from the type and the record's flags. State comes
 * from saved instance state if present, else from arguments, with the account's healing-mode
 * record and the current auth user id as fallbacks. onViewCreated wires the collapsing toolbar
 * tint, a Lottie holder, a message handler and loader 0. Record changes are queued on that handler
 * as message 0, and record callbacks from the child go to the host ChildEventListener.
 */
package com.zennezo.ui.fragment;

import androidx.loader.app.LoaderManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zennezo.R;
import com.zennezo.ui.ActionBarHelper;
import com.zennezo.ui.ContentMarker;
import com.zennezo.utils.CommonUtils;

import app.account.AccountProfile;
import app.feed.model.AccountSettings;
import app.helpers.AppHelpers;
import app.log.CrashLog;
import app.ads2.MemoryRecord;
import app.tracking4.ScreenSourceContext;

import java.lang.reflect.InvocationTargetException;
import java.util.Objects;

public class MemoryRecordFragment extends BaseCallbackFragment implements ContentMarker,
        ListFragmentCallbacks {

    /**
     * Tag under which the child screen is kept in the child fragment manager; showFragment looks
     * it up to decide whether to replace it.
     */
    public static final String EXTRA_FRAGMENT =
            MemoryRecordFragment.class.getName() + ".FRAGMENT";

    /**
     * Keys are prefixed with the class name and serve both for arguments and for saved state.
     */
    public static final String EXTRA_WILL_DISABLE_HEALING_MODE =
            MemoryRecordFragment.class.getName() + ".WILL_DISABLE_HEALING_MODE";

    public static final String EXTRA_WILL_REMOVE_MEMORY_RECORD =
            MemoryRecordFragment.class.getName() + ".WILL_REMOVE_MEMORY_RECORD";

    public static final String EXTRA_TYPE =
            MemoryRecordFragment.class.getName() + ".TYPE";
    public static final String EXTRA_MEMORY_RECORD =
            MemoryRecordFragment.class.getName() + ".MEMORY_RECORD";
    public static final String EXTRA_USER_LOCAL_ID =
            MemoryRecordFragment.class.getName() + ".USER_LOCAL_ID";
    /**
     * Reuses the profile screen's key, so the same tactic argument works for both screens.
     */
    public static final String EXTRA_TAG =
            ProfileSettingsFragment.TACTIC_INITIAL_PLACE_KEY;

    /**
     * Broadcast action that a type 0 BaseRecordFragment listens for while its view exists.
     */
    public static final String ACTION_MEMORY_RECORD_CHANGED =
            MemoryRecordFragment.class.getName() + ".ACTION_MEMORY_RECORD_CHANGED";

    public ChildEventListener presenter3;
    public FragmentMessageHandler handler;

    /**
     * Gates in showFragment: willDisableHealingMode blocks a record with memory enabled but
     * healing inactive, and willRemoveMemoryRecord blocks a null record or one with memory
     * disabled. Both survive recreation through saved state.
     */
    public boolean willDisableHealingMode;
    public boolean willRemoveMemoryRecord;

    public Toolbar toolbar;
    public AppBarLayout appBarLayout;
    public CollapsingToolbarTinter offsetListener;
    public ActionBarHelper actionBarHelper;

    public LottieAnimationHolder loadingHelper;

    /**
     * The record the child screen is picked for: restored, given in arguments, or loaded as the
     * account's healing-mode record.
     */
    public MemoryRecord record;
    /**
     * -1 marks no user id yet, which onCreate replaces with the current auth user; type -1 matches
     * no case in getFragmentClass, so no child class is chosen.
     */
    public long userLocalId = -1L;
    public int type = -1;

    public String tag;

    public LocalBroadcastManager broadcastManager;

    /**
     * Callbacks handed to loader 0 in onViewCreated.
     */
    public final FragmentCallbacks loaderCallbacks = new FragmentCallbacks(this, 2);

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        actionBarHelper = CommonUtils.requireCallbackHost(
                this,
                ActionBarHelper.class
        );
        presenter3 = CommonUtils.requireCallbackHost(
                this,
                ChildEventListener.class
        );
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins: all fields are read from it and the method returns, so the
        // healing-mode and user fallbacks below run only on a fresh start, and a restored null
        // record stays null.
        if (savedInstanceState != null) {
            willDisableHealingMode =
                    savedInstanceState.getBoolean(EXTRA_WILL_DISABLE_HEALING_MODE, false);
            willRemoveMemoryRecord =
                    savedInstanceState.getBoolean(EXTRA_WILL_REMOVE_MEMORY_RECORD, false);
            type = savedInstanceState.getInt(EXTRA_TYPE, -1);
            record = AppHelpers.getParcelableCompat(
                    savedInstanceState,
                    EXTRA_MEMORY_RECORD,
                    MemoryRecord.class
            );
            userLocalId = savedInstanceState.getLong(EXTRA_USER_LOCAL_ID, -1L);
            tag = savedInstanceState.getString(EXTRA_TAG);
            return;
        } else {
            // Missing arguments leave the defaults, type -1 and no record, which the fallbacks
            // then partly fill.
            Bundle args = getArguments();
            if (args != null) {
                type = args.getInt(EXTRA_TYPE, -1);
                record = AppHelpers.getParcelableCompat(
                        args,
                        EXTRA_MEMORY_RECORD,
                        MemoryRecord.class
                );
                userLocalId = args.getLong(EXTRA_USER_LOCAL_ID, -1L);
                tag = args.getString(EXTRA_TAG);
            }
        }
        final AccountProfile request = getCurrentRequest();

        final MemoryRecord record = this.record;
        // Without a record from arguments, the account's healing-mode record is loaded for the
        // current request.
        if (record == null) {
            this.record = AccountProfile.loadHealingMode(request);
        }

        long userLocalId = this.userLocalId;
        // Example: no user id argument leaves -1, which becomes the user id of the current auth
        // state.
        if (userLocalId == -1L) {
            this.userLocalId = presenter.getAuthState().userId;
        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The toolbar is handed to the host's helper as soon as the view is inflated.
        View view = inflater.inflate(2131624224, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        actionBarHelper.setupToolbar(toolbar);
        return view;
    }

    @Override
    public final void onDestroyView() {
        // Undoes what onViewCreated set up: the offset listener and any queued message 0 are
        // removed, so no queued record change is handled once the view is gone.
        super.onDestroyView();
        appBarLayout.removeOnOffsetChangedListener(offsetListener);
        handler.removeMessages(0);
    }

    @Override
    public final void onResume() {
        // handler exists by now, because onViewCreated runs before onResume.
        super.onResume();
        handler.register();
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        // Writes the same keys that onCreate reads back, so a restored instance skips argument
        // parsing and the fallbacks.
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_WILL_DISABLE_HEALING_MODE, willDisableHealingMode);
        outState.putBoolean(EXTRA_WILL_REMOVE_MEMORY_RECORD, willRemoveMemoryRecord);
        outState.putParcelable(EXTRA_MEMORY_RECORD, record);
        outState.putLong(EXTRA_USER_LOCAL_ID, userLocalId);
        outState.putInt(EXTRA_TYPE, type);
        outState.putString(EXTRA_TAG, tag);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CollapsingToolbarLayout collapsingToolbarLayout =
                view.findViewById(R.id.collapsing_toolbar);
        // The tint listener is built for this toolbar, then added to the app bar, which reports
        // offset changes to it; onDestroyView removes it.
        offsetListener = CollapsingToolbarTinter.attachWithDefaultColors(
                requireActivity(),
                collapsingToolbarLayout,
                toolbar
        );
        appBarLayout = view.findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(offsetListener);

        LottieAnimationView animationView =
                collapsingToolbarLayout.findViewById(R.id.animation_view);

        loadingHelper = new LottieAnimationHolder(animationView);

        // The handler is created here, so postRecordChange does nothing before the view exists.
        handler = new FragmentMessageHandler(this, 4);

        // Arguments are passed to the child only on a first creation; after recreation the
        // restored child keeps its own.
        showFragment(record, savedInstanceState == null);
        broadcastManager = LocalBroadcastManager.getInstance(requireContext());

        final LoaderManager loaderManager = LoaderManager.getInstance(this);

        // Loader 0 starts after the child screen is chosen; initLoader reuses an existing loader
        // with this id.
        loaderManager.initLoader(0, null, loaderCallbacks);
    }

    @Override
    public final void postRecordChange(@Nullable MemoryRecord memoryRecord) {
        // Removing queued message 0 first leaves only the latest record pending; the record
        // travels as the message object, with both int arguments 0.
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeMessages(0);
            Message msg = handler.obtainMessage(0, 0, 0, memoryRecord);
            handler.sendMessage(msg);
        }
    }

    @Override
    public final void onAccountValidated(AccountProfile request, AccountSettings settings) {
        // Example: a screen opened for user 5 and a validation for user 7 posts a null record;
        // matching ids change nothing.
        if (userLocalId != settings.userId) {
            postRecordChange(null);
        }
    }

    /**
     * Maps type and flags to a screen: 0 to ReportLossFragment2 and 1 to HealingDetailFragment
     * when healingActive; 2 and 3 (the memory's update) to LossMemoryFragment when
     * memoryEnabled. Everything else, including a null record, gives null.
     */
    public final Class getFragmentClass(@Nullable MemoryRecord record) {
        Class clazz;
        if (record != null) {
            // showFragment compares this result with the current child's class, so an equal result
            // keeps the existing child.
            switch (type) {
                case 0: {
                    if (record.healingActive) {
                        clazz = ReportLossFragment2.class;
                    } else {
                        clazz = null;
                    }
                } break;
                case 1: {
                    if (record.healingActive) {
                        clazz = HealingDetailFragment.class;
                    } else {
                        clazz = null;
                    }
                } break;
                case 2: {
                    if (record.memoryEnabled) {
                        clazz = LossMemoryFragment.class;
                    } else {
                        clazz = null;
                    }
                } break;
                case 3: {
                    if (record.memoryEnabled) {
                        clazz = LossMemoryFragment.class;
                    } else {
                        clazz = null;
                    }
                } break;
                default: {
                    clazz = null;
                }
            }
        } else {
            clazz = null;
        }
        return clazz;
    }

    public final void showFragment(@Nullable MemoryRecord record, boolean isFirst) {
        // Example: a record with memory enabled, healing inactive and willDisableHealingMode set
        // gives false, and nothing changes; a null record is shown unless willRemoveMemoryRecord
        // is set.
        boolean canShow = record != null && record.memoryEnabled
                ? record.healingActive || !willDisableHealingMode
                : !willRemoveMemoryRecord;
        if (canShow) {
            FragmentManager manager = getChildFragmentManager();
            Fragment oldFragment = manager.findFragmentByTag(EXTRA_FRAGMENT);
            // The child is replaced only when there is none yet or its class differs from the
            // wanted one, so repeat calls for the same kind keep the child and its state; when no
            // class fits, the old child stays in place.
            if (oldFragment == null || !Objects.equals(
                    getFragmentClass(record),
                    oldFragment.getClass())) {
                Fragment fragment;
                Class clazz = getFragmentClass(record);
                if (clazz != null) {
                    try {
                        // Reflection needs a no-argument constructor; any failure is logged and
                        // then handled like having no class.
                        fragment = (Fragment) clazz.getDeclaredConstructor().newInstance();
                    } catch (IllegalAccessException | java.lang.InstantiationException |
                            NoSuchMethodException | InvocationTargetException e) {
                        CrashLog.logErrorWithCause(
                                "com.zennezo.ui.fragment.d3",
                                "Unable to instantiate fragment for type: " + record,
                                e
                        );
                        fragment = null;
                    }
                } else {
                    fragment = null;
                }
                if (fragment != null) {
                    Bundle args = getArguments();
                    if (isFirst && args != null) {
                        fragment.setArguments(args);
                    }
                    FragmentTransaction transaction = manager.beginTransaction();
                    // The new child goes into the content frame under the shared tag, so the next
                    // lookup finds it.
                    transaction.replace(R.id.content_frame, fragment, EXTRA_FRAGMENT);
                    transaction.commit();
                } else {
                    // With no child to show, the host is told through postRecordChange instead.
                    presenter3.postRecordChange(record);
                }
            }
        }
    }

    @Override
    public final void onRecordSelected(@Nullable MemoryRecord record, String tactic) {
        // Record callbacks are forwarded one to one to the host's methods of the same name.
        presenter3.onRecordSelected(record, tactic);
    }

    @Override
    public final void onEditMemoryRecord(@Nullable MemoryRecord record, String tactic) {
        presenter3.onEditMemoryRecord(record, tactic);
    }

    @Override
    public final void onRecordUpdated(@Nullable MemoryRecord record, String tactic) {
        presenter3.onRecordUpdated(record, tactic);
    }

    @Override
    public final void onRecordRemoved(@Nullable MemoryRecord record) {
        presenter3.onRecordRemoved(record);
    }

    @NonNull
    @Override
    public final ScreenSourceContext getTrackingInfo() {
        // Copies the parent's tracking info and only swaps its tactic for tag, which may be null.
        ScreenSourceContext result = new ScreenSourceContext(getParentTrackingInfo());
        result.tactic = tag;
        return result;
    }

    @Override
    public final String getSubtitle() {
        return "Settings";
    }

    @Override
    public final String getDescription() {
        return "Update_profile";
    }

    @Nullable
    @Override
    public final String getImageUrl() {
        return "settings";
    }
}
