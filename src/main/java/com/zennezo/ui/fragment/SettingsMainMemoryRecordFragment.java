/*
 * Shows one child settings screen for a memory record and keeps it in step with the stored records
 * and the active account. onCreate resolves the record, user id and screen type from saved state,
 * or else from arguments with fallbacks. onViewCreated builds the collapsing header, shows the
 * matching child, then starts loader 0, whose results replace the record and send a local
 * broadcast when it changes. Children extending BaseRecordFragment receive that broadcast and read
 * the record back through MemoryRecordSettingsHost2. Account switches and unsupported records go
 * through RecordHandler, which defers the child swap onto the message queue.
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
import com.zennezo.content.loaders.GetMemoryRecordsLoader;
import com.zennezo.content.model.Child;
import com.zennezo.content.model.MemoryRecord;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.net.commands.UserInsertHelper;
import com.zennezo.ui.ActionBarCreator;
import com.zennezo.ui.BaseActivity;
import com.zennezo.ui.ChildToolbarHandler;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.log.Log;
import com.qualalia.view.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as MemoryRecordSettingsHost2 for its children, passing header calls to headerAnimator and
 * record outcomes up to the MemoryRecordSettingsHost found on attach.
 */
public class SettingsMainMemoryRecordFragment
		extends BaseAccountFragment
		implements ActionBarCreator, MemoryRecordSettingsHost2 {

	public static final String TAG = FragmentUtils.getTag(SettingsMainMemoryRecordFragment.class);

	public static final String FRAGMENT_TAG = TAG + ".FRAGMENT";

	/**
	 * Saved-state key for willDisableHealing; the next key does the same for willRemoveRecord.
	 */
	public static final String WILL_DISABLE_HEALING_MODE_KEY = TAG + ".WILL_DISABLE_HEALING_MODE";

	public static final String WILL_REMOVE_MEMORY_RECORD_KEY = TAG + ".WILL_REMOVE_MEMORY_RECORD";

	// Extras.
	public static final String MEMORY_RECORD_KEY = TAG + ".MEMORY_RECORD";

	public static final String USER_LOCAL_ID_KEY = TAG + ".USER_LOCAL_ID";

	/**
	 * Holds HEALING_MODE (1) or CONFIRM_REPORT_OF_LOSS (0); readers default to -1 when it is
	 * absent.
	 */
	public static final String TYPE_KEY = TAG + ".TYPE";

	/**
	 * Carries no extras, so receivers must read the current record from the host.
	 */
	public static final String ACTION_MEMORY_RECORD_CHANGED = TAG + ".ACTION_MEMORY_RECORD_CHANGED";

	private static final int HEALING_MODE = 1;

	private static final int CONFIRM_REPORT_OF_LOSS = 0;

	/**
	 * Holds no record or user id, so onCreate falls back to the active healing record and the
	 * cached user.
	 */
	public static Bundle prepareHealingModeArgs() {
		Bundle args = new Bundle(1);
		args.putInt(TYPE_KEY, HEALING_MODE);
		return args;
	}

	/**
	 * Child-specific keys go into the same bundle because showRecordFragment hands this fragment's
	 * own arguments to the new child. The Bundle size is only an initial capacity.
	 */
	@NonNull
	public static Bundle prepareHealingTimeOfLossConfirmArgs(
			@NonNull Context context,
			@NonNull Child child,
			@Nullable ArrayList<Group> groups,
			int week,
			String source
	) {
		Bundle args = new Bundle(4);
		args.putInt(TYPE_KEY, CONFIRM_REPORT_OF_LOSS);
		args.putString(SettingsMainPregnancyChildFragment.KEY_ADD_REPORT_LOSS_TACTIC_MODE, source);
		MemoryRecordConfirmWeekOfLossFragment.prepareArgs(
				args,
				context,
				child,
				groups,
				week,
				source
		);
		return args;
	}

	/**
	 * Adds to an existing bundle; onCreate reads these only on first creation, since later it
	 * restores them from saved state.
	 */
	public static void setExtraTargetMemoryRecord(@NonNull Bundle args, long userLocalId, @NonNull MemoryRecord record) {
		args.putLong(USER_LOCAL_ID_KEY, userLocalId);
		args.putParcelable(MEMORY_RECORD_KEY, record);
	}

	/**
	 * Loader 0 loads every record for the userLocalId field as it stands when the loader is
	 * created.
	 */
	public final LoaderManager.LoaderCallbacks<LoaderResponse<List<MemoryRecord>>> loaderCallbacks =
			new LoaderManager.LoaderCallbacks<LoaderResponse<List<MemoryRecord>>>() {
				@Override
				public void onLoadFinished(@NonNull Loader<LoaderResponse<List<MemoryRecord>>> loader,
				                           LoaderResponse<List<MemoryRecord>> response) {
					long userLocalId = ((GetMemoryRecordsLoader) loader).getUserLocalId();
					applyLoadedRecords(userLocalId, response.getData());
				}

				@Override
				public void onLoaderReset(@NonNull Loader<LoaderResponse<List<MemoryRecord>>> loader) {
				}

				@NonNull
				@Override
				public Loader<LoaderResponse<List<MemoryRecord>>> onCreateLoader(int id, @Nullable Bundle args) {
					// Only id 0 is ever started (in onViewCreated); any other id yields no loader.
					if (id == 0) {
						return GetMemoryRecordsLoader.getAllRecords(requireContext(), userLocalId);
					}
					return null;
				}
			};

	public ToolbarPainter toolbarPainter;

	public HeaderAnimator headerAnimator;

	public MemoryRecordSettingsHost settingsHost;

	public Toolbar toolbar;

	public AppBarLayout appBarLayout;

	public ChildToolbarHandler toolbarHandler;

	public RecordHandler recordHandler;

	public LocalBroadcastManager localBroadcastManager;

	public MemoryRecord memoryRecord;

	/**
	 * -1 means not yet resolved; a fresh onCreate replaces it with the cached user's id.
	 */
	public long userLocalId = -1;

	/**
	 * -1 matches neither type, so getFragmentClassFor returns null and the host is told the record
	 * is unsupported.
	 */
	public int recordType = -1;

	/**
	 * Set by a child before it disables healing; while true, a record whose healing turned off
	 * does not replace the current child.
	 */
	public boolean willDisableHealing;

	/**
	 * Set by a child before it removes the record; while true, a null record does not replace the
	 * current child.
	 */
	public boolean willRemoveRecord;

	public SettingsMainMemoryRecordFragment() {
	}

	@Override
	public void onAccountChanged(@NonNull AccountInfo accountInfo, @NonNull UserDataCache cache) {
		super.onAccountChanged(accountInfo, cache);
		// A different user means the held record no longer applies; posting null finds no child
		// class, so the host's onUnsupportedMemoryRecord(null) runs unless willRemoveRecord
		// suppresses it.
		if (userLocalId != cache.getLocalUserId()) {
			onUnsupportedMemoryRecord(null);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Both hosts are resolved here because onCreateView and showRecordFragment use them before
		// any other setup.
		toolbarHandler = CallbackUtils.getCallback(this, ChildToolbarHandler.class);
		settingsHost = CallbackUtils.getCallback(this, MemoryRecordSettingsHost.class);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state already holds resolved values, so the fallbacks below run only on first
		// creation.
		if (savedInstanceState != null) {
			willDisableHealing = savedInstanceState.getBoolean(WILL_DISABLE_HEALING_MODE_KEY, false);
			willRemoveRecord = savedInstanceState.getBoolean(WILL_REMOVE_MEMORY_RECORD_KEY, false);
			recordType = savedInstanceState.getInt(TYPE_KEY, -1);
			memoryRecord = savedInstanceState.getParcelable(MEMORY_RECORD_KEY);
			userLocalId = savedInstanceState.getLong(USER_LOCAL_ID_KEY, -1);
		} else {
			Bundle arguments = getArguments();
			if (arguments != null) {
				recordType = arguments.getInt(TYPE_KEY, -1);
				memoryRecord = arguments.getParcelable(MEMORY_RECORD_KEY);
				userLocalId = arguments.getLong(USER_LOCAL_ID_KEY, -1);
			}
			AccountInfo accountInfo = getAccountInfo();
			if (memoryRecord == null) {
				// With no record in the arguments, the account's active healing record is used,
				// which may itself be null.
				memoryRecord = AccountInfo.getActiveHealingMemoryRecord(accountInfo);
			}
			if (userLocalId == -1) {
				// Fall back to the currently cached user.
				userLocalId = getCached().getLocalUserId();
			}
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_memory_record_details, container, false);
		toolbar = view.findViewById(R.id.toolbar);
		// This runs before initViews, which reads the toolbar field when it builds the
		// ToolbarPainter.
		toolbarHandler.attachToolbar(toolbar);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// remove listener.
		appBarLayout.removeOnOffsetChangedListener(toolbarPainter);
		// Drops queued show requests so no child transaction runs for a view that is gone.
		recordHandler.cancelPending();
	}

	@Override
	public void onResume() {
		super.onResume();
		recordHandler.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(WILL_DISABLE_HEALING_MODE_KEY, willDisableHealing);
		outState.putBoolean(WILL_REMOVE_MEMORY_RECORD_KEY, willRemoveRecord);
		outState.putParcelable(MEMORY_RECORD_KEY, memoryRecord);
		outState.putLong(USER_LOCAL_ID_KEY, userLocalId);
		outState.putInt(TYPE_KEY, recordType);
	}

	@Override
	public void onUnsupportedMemoryRecord(@Nullable MemoryRecord record) {
		// The handler exists only after onViewCreated, so calls made before then are dropped
		// rather than queued.
		RecordHandler handler = this.recordHandler;
		if (handler != null) {
			handler.postRecord(record, false);
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);

		recordHandler = new RecordHandler(this);
		// Show the fragment for the current memory record.
		showRecordFragment(memoryRecord, savedInstanceState == null);

		localBroadcastManager = LocalBroadcastManager.getInstance(requireContext());
		// localBroadcastManager is set first because onLoadFinished may broadcast through it.
		LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);
	}

	@Override
	public void playHeaderAnimation(int animRes, @Nullable String text) {
		headerAnimator.playHeaderAnimation(animRes, text);
	}

	@Override
	public void playHeaderAnimation(int animRes, @Nullable String text, @NonNull AnimatedHeaderHost.Options options) {
		headerAnimator.playHeaderAnimation(animRes, text, options);
	}

	/**
	 * The held record is looked up among the loaded ones with UserInsertHelper.find; a null list
	 * clears it. A broadcast goes out only when the result differs by equals, e.g. an unchanged
	 * reload sends nothing, while a record that turns into null does.
	 */
	public final void applyLoadedRecords(long userLocalId, @Nullable List<MemoryRecord> memoryRecords) {
		MemoryRecord targetRecord = memoryRecord;
		if (memoryRecords != null) {
			memoryRecord = UserInsertHelper.find(
					targetRecord,
					memoryRecords.toArray(new MemoryRecord[memoryRecords.size()])
			);
		} else {
			memoryRecord = null;
		}
		if (!ObjectsCompat.equals(memoryRecord, targetRecord)) {
			broadcastRecordChanged(memoryRecord);
		}
	}

	public final boolean isFragmentSuppressed(@Nullable MemoryRecord nextMemoryRecord) {
		// Example: after a child disables healing, the reloaded record has healing off and
		// willDisableHealing is true, so the current child stays put.
		return nextMemoryRecord == null ? willRemoveRecord : (!nextMemoryRecord.isHealingActive() && willDisableHealing);
	}

	public final Class<? extends Fragment> getFragmentClassFor(@Nullable MemoryRecord nextMemoryRecord) {
		// Only a record with healing active maps to a child; a null or inactive record gives null
		// whatever the type.
		if (nextMemoryRecord != null && nextMemoryRecord.isHealingActive()) {
			if (recordType == CONFIRM_REPORT_OF_LOSS) {
				return MemoryRecordConfirmWeekOfLossFragment.class;
			} else if (recordType == HEALING_MODE) {
				return MemoryRecordHealingModeFragment.class;
			}
		}
		return null;
	}

	public final boolean isFragmentOfRecordType(@NonNull Fragment fragment, @Nullable MemoryRecord memoryRecord) {
		Class<? extends Fragment> expectedClass = getFragmentClassFor(memoryRecord);
		Class<? extends Fragment> fragmentClass = fragment.getClass();
		// A null expected class never equals a real fragment class, so such a child is always
		// treated as mismatched.
		return ObjectsCompat.equals(expectedClass, fragmentClass);
	}

	@Nullable
	public final Fragment createFragmentFor(@Nullable MemoryRecord nextMemoryRecord) {
		Class<? extends Fragment> fragmentClass = getFragmentClassFor(nextMemoryRecord);
		if (fragmentClass != null) {
			try {
				// Needs a public no-argument constructor; failures are logged and null is
				// returned, which makes showRecordFragment report the record as unsupported.
				return fragmentClass.newInstance();
			} catch (IllegalAccessException | java.lang.InstantiationException e) {
				Log.crashlytics(TAG, "Unable to instantiate fragment for type: " + nextMemoryRecord, e);
			}
		}
		return null;
	}

	public final void showRecordFragment(@Nullable MemoryRecord nextMemoryRecord, boolean isDataSource) {
		if (!isFragmentSuppressed(nextMemoryRecord)) {
			FragmentManager fragmentManager = getChildFragmentManager();
			String tag = FRAGMENT_TAG;

			Fragment fragment = fragmentManager.findFragmentByTag(tag);
			// An existing child of the same class is kept, so repeated calls for the same type do
			// not recreate it.
			if (fragment == null || !isFragmentOfRecordType(fragment, nextMemoryRecord)) {
				fragment = createFragmentFor(nextMemoryRecord);
				if (fragment != null) {
					if (isDataSource) {
						Bundle args = getArguments();
						if (args != null) {
							// The whole host bundle goes to the child, including TYPE_KEY and any
							// keys from prepareHealingTimeOfLossConfirmArgs.
							fragment.setArguments(args);
						}
					}
					fragmentManager.beginTransaction()
							.replace(R.id.content, fragment, tag)
							.commit();
				} else {
					// No child class applies, so the host decides what to do with the record.
					settingsHost.onUnsupportedMemoryRecord(nextMemoryRecord);
				}
			}
		}
	}

	/**
	 * Defers showRecordFragment onto the message queue; FragmentHandler hands the target fragment
	 * to onHandleMessage.
	 */
	public static class RecordHandler
			extends FragmentHandler<SettingsMainMemoryRecordFragment> {

		private static final int MSG_SHOW_RECORD = 0;

		public RecordHandler(@NonNull SettingsMainMemoryRecordFragment fragment) {
			super(fragment);
		}

		@Override
		public void onHandleMessage(SettingsMainMemoryRecordFragment fragment, Message msg) {
			if (msg.what == MSG_SHOW_RECORD) {
				MemoryRecord newMemoryRecord = (MemoryRecord) msg.obj;
				// arg1 encodes the boolean: 1 is true, anything else false.
				boolean isDataSource = (msg.arg1 == 1);
				showRecordIn(fragment, newMemoryRecord, isDataSource);
			}
		}

		public void postRecord(MemoryRecord record, boolean isDataSource) {
			// Only the latest request survives, e.g. two quick account switches lead to a single
			// child swap.
			removeMessages(MSG_SHOW_RECORD);
			sendMessage(obtainMessage(MSG_SHOW_RECORD, isDataSource ? 1 : 0, 0, record));
		}

		public void cancelPending() {
			removeMessages(MSG_SHOW_RECORD);
		}
	}

	@Nullable
	@Override
	public String getTrackingSection() {
		return "Update_profile";
	}

	@Nullable
	@Override
	public String getTrackingScreen() {
		return "Settings";
	}

	@Override
	public void setHeaderAnimationEnabled(boolean headerAnimationEnabled) {
		headerAnimator.setHeaderAnimationEnabled(headerAnimationEnabled);
	}

	@Nullable
	@Override
	public MemoryRecord getMemoryRecord() {
		return memoryRecord;
	}

	@Override
	public void willDisableHealingMode(boolean healingState) {
		willDisableHealing = healingState;
	}

	@Override
	public void willRemoveMemoryRecord(boolean removeRecord) {
		willRemoveRecord = removeRecord;
	}

	@Override
	public void onHealingModeDisabled(@NonNull MemoryRecord memoryRecord) {
		settingsHost.onHealingModeDisabled(memoryRecord);
	}

	@Override
	public void onMemoryRecordConfirmed(@NonNull MemoryRecord memoryRecord) {
		settingsHost.onMemoryRecordConfirmed(memoryRecord);
	}

	@Override
	public void onMemoryRecordRemoved(@NonNull MemoryRecord memoryRecord) {
		settingsHost.onMemoryRecordRemoved(memoryRecord);
	}

	/**
	 * Static so that the static nested BaseRecordFragment can reach the action without an outer
	 * instance.
	 */
	private static String getRecordChangedAction() {
		return ACTION_MEMORY_RECORD_CHANGED;
	}

	private static void showRecordIn(
			@NonNull SettingsMainMemoryRecordFragment fragment,
			@Nullable MemoryRecord newMemoryRecord,
			boolean isDataSource) {
		fragment.showRecordFragment(newMemoryRecord, isDataSource);
	}

	public final void broadcastRecordChanged(@Nullable MemoryRecord memoryRecord) {
		Intent intent = new Intent(ACTION_MEMORY_RECORD_CHANGED);
		localBroadcastManager.sendBroadcast(intent);
	}

	public final void initViews(@NonNull View view) {
		final Context context = view.getContext();

		final CollapsingToolbarLayout collapsingToolbarLayout =
				view.findViewById(R.id.collapsing_toolbar_layout);

		// The painter follows the app bar's offset through the listener added below; the two
		// colours are passed as given.
		toolbarPainter = ToolbarPainter.getInstance(
				collapsingToolbarLayout,
				toolbar,
				UIUtils.getColor(context, R.color.inverse1_5),
				UIUtils.getColor(context, R.color.neutral2_5)
		);

		appBarLayout = view.findViewById(R.id.appbar);
		appBarLayout.addOnOffsetChangedListener(toolbarPainter);

		final View headerView = collapsingToolbarLayout.findViewById(R.id.animation_view);

		// The header view must be a LottieAnimationView, or the cast throws.
		headerAnimator = HeaderAnimator.create((LottieAnimationView) headerView);
	}

	/**
	 * Base for the child screens: it reads the target record from the host, and its receiver
	 * listens for record-change broadcasts while its view exists.
	 */
	public static abstract class BaseRecordFragment extends BaseAccountFragment {
		public MemoryRecordSettingsHost2 settingsHost;

		public final BroadcastReceiver recordReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The host check skips the callback once the fragment is no longer attached.
				if (getRecordChangedAction().equals(intent.getAction()) && getHost() != null) {
					onTargetMemoryRecordChanged();
				}
			}
		};

		@Override
		public void onAttach(Context context) {
			super.onAttach(context);
			settingsHost = CallbackUtils.getCallback(this, MemoryRecordSettingsHost2.class);
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			LocalBroadcastManager.getInstance(requireContext())
					.unregisterReceiver(recordReceiver);
		}

		@NonNull
		public MemoryRecord onValidateTargetMemoryRecord(@Nullable MemoryRecord memoryRecord) {
			// The host is told first, then the throw stops the caller, so
			// requireTargetMemoryRecord never returns null.
			if (memoryRecord == null) {
				getSettingsHost().onUnsupportedMemoryRecord(memoryRecord);
				throw new IllegalStateException("MemoryRecord is null");
			}
			return memoryRecord;
		}

		@Override
		public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			LocalBroadcastManager manager = LocalBroadcastManager.getInstance(requireContext());
			// Unregistering first keeps a single registration even if onViewCreated runs again
			// without onDestroyView.
			manager.unregisterReceiver(recordReceiver);
			IntentFilter f = new IntentFilter(getRecordChangedAction());
			manager.registerReceiver(recordReceiver, f);
		}

		public void onTargetMemoryRecordChanged() {
		}

		public void setUiEnabled(boolean enabled) {
		}

		/**
		 * Only a BaseActivity is affected, and its menu visibility is set straight to the given
		 * value; other activities ignore the call.
		 */
		public void setProgressEnabled(boolean enabled) {
			FragmentActivity activity = getActivity();
			if (activity instanceof BaseActivity) {
				((BaseActivity) activity).setMenuVisible(enabled);
			}
		}

		public final MemoryRecordSettingsHost2 getSettingsHost() {
			return settingsHost;
		}

		@Nullable
		public final MemoryRecord getTargetMemoryRecord() {
			return getSettingsHost().getMemoryRecord();
		}

		@NonNull
		public final MemoryRecord requireTargetMemoryRecord() {
			return onValidateTargetMemoryRecord(getTargetMemoryRecord());
		}

		@Nullable
		@Override
		public String getTrackingSection() {
			return "Update_profile";
		}

		@Nullable
		@Override
		public String getTrackingScreen() {
			return "Settings";
		}
	}

	/**
	 * Source-only marker, discarded at compile time.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface Type {
	}
}
