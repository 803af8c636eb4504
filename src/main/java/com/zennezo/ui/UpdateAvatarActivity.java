/*
 * Lets the user pick an avatar from a grid of default images fed by loader 0, or upload one
 * through the image picker, and then save it through loader 1. The current choice is held in the
 * shared AccessibilityLabels state: a URI plus a type of 1 (none), 2 (uploaded) or 3 (default).
 * The border decoration reads that state to mark the selected cell, and the preview holder shows
 * uploads. Choosing a default while an upload is selected asks first, through dialog 17, and keeps
 * the candidate in pendingAvatarUri until onResultReceived applies it. The selection, the pending
 * choice and the picker request all survive recreation through saved state.
 */
package com.zennezo.ui;

import android.accounts.Account;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountHelper;
import app.adapter2.MixedContentAdapter;
import app.adapter2.ObjectActionListener;
import com.zennezo.R;
import com.zennezo.ui.feeding.LifecycleBinding;
import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.utils.CustomTabWrapper;
import com.zennezo.utils.FileChooserHandler;
import app.consent.ConsentDataHelper;
import app.dialog2.AutoFitGridLayoutManager;
import app.dialog2.BaseDialogFragment;
import app.dialog2.PlaceholderDialogFragment;
import app.dialog2.ResultCallback;
import hashing.HashUtils;
import app.feed.ui.ListViewHolder;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderHolder;
import app.view.insets.EdgeToEdgeKt;
import app.consent.util.IntentActions;
import app.breastfeeding.AccountsListener;
import app.color.AccessibilityLabels;
import app.notification.WeakCallbackHandler;

public class UpdateAvatarActivity extends BaseMenuActivity
		implements View.OnClickListener, ObjectActionListener, ResultCallback {
	/**
	 * Saved-state key for a default avatar that is waiting for confirmation.
	 */
	public static final String EXTRA_PENDING_DEFAULT_UPDATE = UpdateAvatarActivity.class.getName() + ".PENDING_DEFAULT_AVATAR_UPDATE";
	
	/**
	 * Read as an intent extra that seeds a default selection, and also used as the key for the
	 * chosen URI in the save loader's arguments.
	 */
	public static final String EXTRA_AVATAR_URI = UpdateAvatarActivity.class.getName() + ".AVATAR_URI";
	public static final String EXTRA_ACCOUNT = UpdateAvatarActivity.class.getName() + ".ACCOUNT";
	
	public final AccountsListener accountsListener = new AccountsListener(this, 5);
	public final AvatarLayoutChangeListener layoutChangeListener = new AvatarLayoutChangeListener(this);
	/**
	 * Receives the picker's result. A null URI leaves the selection unchanged. A non-null one
	 * becomes the uploaded selection, so the preview shows it, the decoration stops marking grid
	 * cells, and the menu is rebuilt so Save can appear.
	 */
	public final ValueCallback<Uri> fileChooserCallback = new ValueCallback<Uri>() {
		@Override
		public final void onReceiveValue(Uri uri) {
			if (uri != null) {
				// Update avatar
				AccessibilityLabels state = avatarState;
				String link = uri.toString();
				state.avatarUri = link;
				state.avatarType = 2;
				ListViewHolder holder = (ListViewHolder) state.viewHolder;
				holder.loadImage(link);
				holder.loadImage(state.avatarType == 2
						? (String) state.avatarUri : null);
				supportInvalidateOptionsMenu();
			}
		}
	};
	public final androidx.appcompat.view.menu.n_2 fetchLoaderCallbacks =
			new androidx.appcompat.view.menu.n_2((Object) this, 19);
	public final com.lansano.otpublishers.headless.UI.fragment.d_2 saveLoaderCallbacks =
			new com.lansano.otpublishers.headless.UI.fragment.d_2(this, 11);

	public final FileChooserHandler imagePicker =
			new FileChooserHandler(new CustomTabWrapper(this,
					4), 1, 2);
	public Handler handler;

	public AccessibilityLabels avatarState;
	public RecyclerView recyclerView;
	public View progressContainer;
	public MixedContentAdapter avatarAdapter;
	public int avatarSize;
	/**
	 * A default avatar chosen while an upload is selected. It only becomes the selection when
	 * dialog 17 reports a result.
	 */
	public String pendingAvatarUri;

	@Override
	public final void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		final AccessibilityLabels state = this.avatarState;
		outState.putString("AVATAR_URI", (String) state.avatarUri);
		final String type;
		// The type must be 1, 2 or 3 when state is saved; any other value throws.
		switch (state.avatarType) {
			case 1: {
				type = "NONE";
				break;
			}
			case 2: {
				type = "UPLOADED";
				break;
			}
			case 3: {
				type = "DEFAULT";
				break;
			}
			default: {
				throw new NullPointerException();
			}
		}
		outState.putString("AVATAR_TYPE", type);
		// The picker's pending request is saved so that restoreState in onCreate can reconnect it
		// to the callback.
		outState.putParcelable(FileChooserHandler.PENDING_REQUEST_KEY, imagePicker.params);
		outState.putString(EXTRA_PENDING_DEFAULT_UPDATE, this.pendingAvatarUri);
	}

	@Override
	public final void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		// This overload stores only the picker's request.
		outState.putParcelable(FileChooserHandler.PENDING_REQUEST_KEY, imagePicker.params);
	}

	/**
	 * Clears the grid, then starts loader 0 with the account. If loader 0 already exists,
	 * initLoader reconnects to it and keeps its earlier arguments.
	 */
	public final void loadAccountAvatar() {
		this.avatarAdapter.setItems(null);
		final Bundle newArgs = new Bundle(1);
		newArgs.putParcelable(IntentActions.EXTRA_ACCOUNT, getAccount());
		androidx.loader.app.LoaderManager.getInstance(this).initLoader(0, newArgs, this.fetchLoaderCallbacks);
	}

	@Override
	public final String getImageUrl() {
		return "Settings";
	}

	@Override
	public final void onItemClick2(@Nullable View view, @NonNull Object object) {
		final String avatarUri = (String) object;
		// Empty or null items are ignored.
		if (!TextUtils.isEmpty(avatarUri)) {
			final AccessibilityLabels state = avatarState;
			// With no upload selected, the default replaces the selection at once. The preview
			// gets null because it shows only uploaded images (type 2).
			if (state.avatarType != 2) {
				// Update avatar
				state.avatarUri = avatarUri;
				state.avatarType = 3;
				final ListViewHolder holder = (ListViewHolder) state.viewHolder;
				holder.loadImage(null);
				// The redraw lets the border decoration move its mark to the new cell.
				this.recyclerView.invalidate();
				supportInvalidateOptionsMenu();
			} else {
				// An upload is selected, so the choice is held back and the user is asked first.
				// The tag check keeps a second dialog from stacking on one already shown, for
				// example after rotation.
				this.pendingAvatarUri = avatarUri;
				FragmentManager fm = getSupportFragmentManager();
				if (fm.findFragmentByTag("V7.E") == null) {
					PlaceholderDialogFragment fragment = new PlaceholderDialogFragment();
					Bundle args = new Bundle();
					// 17 is the same number as the case handled in onResultReceived(int, Bundle).
					args.putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 17);
					String title = getString(R.string.update_avatar_dialog_title);
					args.putCharSequence(BaseDialogFragment.TITLE_KEY, title);
					args.putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, getString(R.string.update_avatar_dialog_message));
					args.putString(BaseDialogFragment.LEFT_BUTTON_ACTION_KEY, getString(R.string.update_avatar_dialog_upload_btn));
					args.putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, getString(R.string.update_avatar_dialog_select_btn));
					fragment.setArguments(args);
					fragment.show(fm, "V7.E");
				}
			}
		}
	}

	@Override
	public final String getDescription() {
		return "Update_profile";
	}

	@Override
	public final void onResultCancelled(int requestCode, @Nullable Bundle args) {
		// no-op
	}

	@Override
	public void onClick(View v) {
		final ValueCallback<Uri> callback = this.fileChooserCallback;
		imagePicker.openChooserIfIdle(callback, "image/*", "filesystem");
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The pending default is restored before anything else, so a dialog result after
		// recreation can still apply it.
		if (savedInstanceState != null) {
			this.pendingAvatarUri = savedInstanceState.getString(EXTRA_PENDING_DEFAULT_UPDATE);
		}
		setContentView(R.layout.update_avatar_activity);
		setSupportActionBar((Toolbar) findViewById(R.id.v7_toolbar));
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.wte_back);
		this.progressContainer = findViewById(R.id.progress_container);
		final View currentAvatarContainer = findViewById(R.id.current_avatar_container);
		final ListViewHolder holder = new ListViewHolder(currentAvatarContainer,
				ImageLoaderHolder.getImageLoader(this), this);
		// The state wraps the preview holder, and every later selection change goes through it.
		this.avatarState = new AccessibilityLabels(holder);
		final RecyclerView recyclerView = findViewById(android.R.id.list);
		// Draws a border and a check mark over the selected avatar.
		recyclerView.addItemDecoration(new AvatarBorderDecoration(this, this.avatarState));
		// The mode-0 RowDecoration fills the area behind the grouped rows.
		recyclerView.addItemDecoration(new RowDecoration(this));
		EdgeToEdgeKt.setupRecyclerInsets(recyclerView);
		final ImageLoader loader = ImageLoaderHolder.getImageLoader(this);
		this.avatarAdapter = new MixedContentAdapter(this, loader, this);
		recyclerView.setAdapter(this.avatarAdapter);
		this.recyclerView = recyclerView;
		// The intent seeds a default selection; saved state read below overrides it after
		// recreation.
		String defaultAvatarUri = getIntent().getStringExtra(EXTRA_AVATAR_URI);
		if (!TextUtils.isEmpty(defaultAvatarUri)) {
			final AccessibilityLabels state = this.avatarState;
			state.avatarUri = defaultAvatarUri;
			state.avatarType = 3;
			// Update avatar
			final ListViewHolder h = (ListViewHolder) state.viewHolder;
			h.loadImage(null);
		}
		// Bind current avatar
		AccessibilityLabels state = this.avatarState;
		if (savedInstanceState != null) {
			// A saved type that fails to parse is ignored, which leaves the type set earlier.
			state.avatarUri = savedInstanceState.getString("AVATAR_URI");
			String type = savedInstanceState.getString("AVATAR_TYPE");
			if (!TextUtils.isEmpty(type)) {
				try {
					state.avatarType = HashUtils.parseAvatarType(type);
				} catch (Exception ignored) { }
			}
		}
		// The preview gets a URL only for an uploaded selection.
		String url = state.avatarType == 2
				? (String) state.avatarUri : null;
		ListViewHolder h = (ListViewHolder) state.viewHolder;
		h.loadImage(url);

		Resources res = getResources();
		this.avatarSize = res.getDimensionPixelSize(R.dimen.v6_tool_avatar_xxl);
		int spacingSize = res.getDimensionPixelSize(R.dimen.v7_tool_settings_item_spacing);
		int edgeSize = res.getDimensionPixelSize(R.dimen.v7_tool_side_spacing);
		AutoFitGridLayoutManager lm = new AutoFitGridLayoutManager(avatarSize,
				2 * edgeSize + spacingSize, 1);
		lm.setSpanSizeLookup(new AvatarSpanSizeLookup(this, lm));
		recyclerView.setLayoutManager(lm);
		// Message 0 on this main-thread handler is removed in onDestroy.
		this.handler = new Handler(Looper.getMainLooper(), new WeakCallbackHandler(recyclerView));
		recyclerView.addOnLayoutChangeListener(this.layoutChangeListener);
		loadAccountAvatar();
		final ValueCallback<Uri> callback = this.fileChooserCallback;
		// Runs after the callback exists, so a picker request still open from before recreation
		// delivers to this instance.
		imagePicker.restoreState(savedInstanceState, callback);
		// Paired with the unregister call in onDestroy.
		AccountHelper.getInstance(this).registerListener(this.accountsListener);
		// Setup save callback if Loader exists
		final androidx.loader.app.LoaderManager lm2 = androidx.loader.app.LoaderManager.getInstance(this);
		// Reconnects to a save that is already running. A new save starts only from the Save
		// action, and setMenuItemVisible(true) is called first.
		if (lm2.getLoader(1) != null) {
			setMenuItemVisible(true);
			lm2.initLoader(1, Bundle.EMPTY,
					this.saveLoaderCallbacks);
		}
		final ConsentDataHelper consentHelper = new ConsentDataHelper(this, 9);
		// The consent helper gets the snackbar container, and its observer follows this activity's
		// lifecycle.
		consentHelper.callbacks = new MiniTimerView((ViewGroup) findViewById(R.id.consent_snackbar),
				null, true);
		getLifecycle().addObserver((LifecycleBinding) consentHelper.observer);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Save is inflated only when a URI is selected and getMenuVisible() returns false.
		if (!TextUtils.isEmpty((String) this.avatarState.avatarUri)) {
			if (!getMenuVisible()) {
				getMenuInflater().inflate(R.menu.toolbar_save, menu);
			}
		}
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		AccountHelper.getInstance(this).unregisterListener(this.accountsListener);
		// Removes any queued message 0 so the handler does not act after destruction.
		this.handler.removeMessages(0);
		this.recyclerView.removeOnLayoutChangeListener(this.layoutChangeListener);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_save) {
			AccessibilityLabels avatarState = this.avatarState;
			final String localUri = (String) avatarState.avatarUri;
			final Account account = getAccount();
			// If loader 1 already exists, initLoader keeps its first arguments and ignores these.
			final Uri uri = Uri.parse(localUri);
			final androidx.loader.app.LoaderManager lm2 = androidx.loader.app.LoaderManager.getInstance(this);
			final Bundle args = new Bundle(2);
			args.putParcelable(EXTRA_ACCOUNT, account);
			args.putParcelable(EXTRA_AVATAR_URI, uri);
			lm2.initLoader(1, args, this.saveLoaderCallbacks);
			return true;
		} else if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The picker takes its own permission results; all others go to the superclass.
		if (!imagePicker.onRequestPermissionsResult(requestCode, grantResults)) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public final void onResultReceived(int requestCode, int resultCode, Intent data) {
		// Every activity result is passed to the picker.
		imagePicker.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onResultReceived(int requestCode, Bundle args) {
		switch (requestCode) {
			// Result from the confirmation dialog: it applies pendingAvatarUri as a default
			// selection, like the immediate path in onItemClick2. Nothing happens before the
			// adapter exists.
			case 17: {
				final MixedContentAdapter adapter = this.avatarAdapter;
				if (adapter != null) {
					// Update avatar
					final AccessibilityLabels state = this.avatarState;
					state.avatarUri = this.pendingAvatarUri;
					state.avatarType = 3;
					final ListViewHolder holder = (ListViewHolder) state.viewHolder;
					holder.loadImage(null);
					this.recyclerView.invalidate();
					supportInvalidateOptionsMenu();
				}
			}
		}
	}
}
