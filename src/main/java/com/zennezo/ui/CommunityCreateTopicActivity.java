/*
 * Builds the screen where a user writes a new community discussion: a title, a body, a horizontal
 * strip of attached image URIs, and a link preview under the body when the remote setting and the
 * account allow it. Picked images arrive through imageCallback and are appended to the adapter's
 * list, which refreshVisibility reads to show or hide the strip. Publishing validates the form,
 * locks the inputs through setMenuItemVisible(true), and starts loader 0 with the title, body,
 * image URIs and preview flag added to a copy of the launch extras. The attached URIs, the two
 * similar-discussion query strings, the preview controller's state and the file chooser's pending
 * request are written in onSaveInstanceState and read back during onCreate.
 */
package com.zennezo.ui;

import android.accounts.Account;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.adapter2.ConsentListAdapter2;
import app.ui.bridge.DispatchingCallback;
import app.feeding.tooltip.ClickHandler;
import com.zennezo.R;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ui.feeding.LifecycleBinding;
import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.CustomTabWrapper;
import com.zennezo.utils.FileChooserHandler;
import com.zennezo.utils.MiscHelpers;
import app.helpers.AppHelpers;
import app.dialog2.DialogItem;
import app.dialog2.ResultCallback;
import app.forms.AddressFieldState;
import app.forms.CompositeErrorPresenter;
import app.forms.FieldValidator;
import app.forms.InputErrorDisplay;
import app.forms.ToastErrorPresenter;
import app.forms.ValidationRule;
import app.forms.WeakTextWatcher;
import app.consent.ConsentDataHelper;
import app.consent.MessageControllerBuilder;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderHolder;
import app.view.insets.EdgeToEdgeKt;
import app.preferences.PreferencesAccess;
import app.tracking4.TrackingManager;
import app.validation.PositiveIntegerValidator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import uihelpers.LegalTextLayoutListener;

public class CommunityCreateTopicActivity extends BaseMenuActivity
    implements ResultCallback {
    /**
     * Every key is prefixed with the fully qualified class name, so it cannot collide with keys
     * that other classes put into the same Intent or Bundle.
     */
    public static final String EXTRA_ACCOUNT = CommunityCreateTopicActivity.class.getName() + ".ACCOUNT";
    public static final String EXTRA_ITEM_GUID = CommunityCreateTopicActivity.class.getName() + ".ITEM_GUID";
    public static final String EXTRA_GROUP_TYPE = CommunityCreateTopicActivity.class.getName() + ".GROUP_TYPE";
    public static final String EXTRA_GROUP_TITLE = CommunityCreateTopicActivity.class.getName() + ".GROUP_TITLE";
    public static final String EXTRA_GROUP_CATEGORY = CommunityCreateTopicActivity.class.getName() + ".GROUP_CATEGORY";
    public static final String EXTRA_TITLE = CommunityCreateTopicActivity.class.getName() + ".TITLE";
    public static final String EXTRA_TEXT = CommunityCreateTopicActivity.class.getName() + ".TEXT";
    public static final String EXTRA_IMAGES = CommunityCreateTopicActivity.class.getName() + ".IMAGES";
    /**
     * The STATE_ keys are only used between onSaveInstanceState and onCreate, to carry attachments
     * and query strings across recreation.
     */
    public static final String STATE_ATTACHMENTS = CommunityCreateTopicActivity.class.getName() + ".ATTACHMENTS";
    public static final String STATE_LAST_SIMILAR_DISCUSSIONS_QUERY = CommunityCreateTopicActivity.class.getName() + ".LAST_SIMILAR_DISCUSSIONS_QUERY";
    public static final String STATE_DISMISSED_SIMILAR_DISCUSSIONS_QUERY = CommunityCreateTopicActivity.class.getName() + ".DISMISSED_SIMILAR_DISCUSSIONS_QUERY";
    public static final String EXTRA_IS_PREVIEW_ENABLED = CommunityCreateTopicActivity.class.getName() + ".IS_PREVIEW_ENABLED";
    public static final String EXTRA_RESULT = CommunityCreateTopicActivity.class.getName() + ".RESULT";
    /**
     * Fragment tag for the one-time help dialog; onCreate looks it up before showing, so a dialog
     * the FragmentManager already restored is not added a second time.
     */
    public static final String TAG_HELP_COMMUNITY_SAFE = CommunityCreateTopicActivity.class.getName() + ".HELP_COMMUNITY_SAFE";

    public final com.lansano.otpublishers.headless.UI.fragment.d_2 similarDiscussionsCallback;
    public final ValueCallback imageCallback;
    public final androidx.core.view.e_2 adapterListener;
    public final TopicLoaderCallbacks loaderCallback;
    public final FocusChangeHandler focusListener;
    public final DispatchingCallback previewClickListener;

    public RecyclerView imageList;
    public ConsentListAdapter2 imageAdapter;
    public EditText titleEdit;
    public EditText bodyEdit;
    /**
     * Both query strings are saved in onSaveInstanceState and restored in onCreate, so they
     * survive a rotation or process restore.
     */
    public String lastSimilarQuery;
    public String dismissedSimilarQuery;
    public FileChooserHandler permissionHelper;
    public View submitButton;
    public MiscHelpers formValidator;
    public CustomSnackbar snackbar;
    public String groupCategory;
    public Account account;
    public SharedPreferences preferences;
    public TextView safeHelpView;
    public LinkPreviewController attachmentController;
    public View footerView;

    {
        similarDiscussionsCallback = new com.lansano.otpublishers.headless.UI.fragment.d_2(this, 3);
        // Receives each image URI from the file chooser. It drops the value when the adapter is
        // not built yet, when the URI is null, or when the strip is disabled, which
        // setMenuItemVisible(true) does while a publish runs. Otherwise the URI is appended, and
        // the insert is reported at the old size: with 2 images it lands at index 2, and the strip
        // is then made visible.
        imageCallback = new ValueCallback() {
            @Override
            public final void onReceiveValue(Object value) {
                Uri imageUri = (Uri) value;
                if (imageAdapter != null && imageUri != null
                    && imageList.isEnabled()) {
                    ArrayList items = (ArrayList) imageAdapter.items;
                    int size = items.size();
                    items.add(imageUri);
                    imageAdapter.notifyItemInserted(size);
                    refreshVisibility();
                }
            }
        };

        adapterListener = new androidx.core.view.e_2(this, 14);

        loaderCallback = new TopicLoaderCallbacks(this);
        focusListener = new FocusChangeHandler(this, 0);
        previewClickListener = new DispatchingCallback(this, 15);
    }

    @Override
    public final String getSubtitle() {
        return "Group_detail";
    }

    @Override
    public final String getDescription() {
        return "Community";
    }

    @Override
    public final String getImageUrl() {
        return "community";
    }

    @Override
    public final String getLink() {
        return "5b690f4481b3408cbcae99fb2739737b";
    }

    @Override
    public final String getLabel() {
        return "create_discussion";
    }

    /**
     * Order matters: the adapter is created and filled from saved state before refreshVisibility,
     * and before the chooser restores a pending request that may call imageCallback, which needs
     * imageAdapter and imageList.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_community_create_topic);

        // Setup the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_close_x);

        // The extras must be present; getString on a null bundle would throw here.
        Bundle args = getIntent().getExtras();

        TextView grid = findViewById(R.id.date_text);
        grid.setText(getString(R.string.health_group_bulletins_title,
            args.getString(CommunityCreateTopicActivity.EXTRA_GROUP_TITLE)));

        preferences = PreferencesAccess.getPreferences(this);

        groupCategory = args.getString(EXTRA_GROUP_CATEGORY);

        titleEdit = findViewById(R.id.title);
        bodyEdit = findViewById(android.R.id.edit);

        imageList = findViewById(android.R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        imageList.setLayoutManager(layoutManager);
        ImageLoader imageLoader = ImageLoaderHolder.getImageLoader(this);
        imageAdapter = new ConsentListAdapter2(this, imageLoader, 0);
        imageList.setAdapter(imageAdapter);

        // savedInstanceState is null on a first launch, so the strip starts empty and both queries
        // stay null.
        if (savedInstanceState != null) {
            imageAdapter.addUris(CommonUtils.getUriArray(savedInstanceState, STATE_ATTACHMENTS));
            lastSimilarQuery = savedInstanceState.getString(STATE_LAST_SIMILAR_DISCUSSIONS_QUERY);
            dismissedSimilarQuery = savedInstanceState.getString(STATE_DISMISSED_SIMILAR_DISCUSSIONS_QUERY);
        }

        imageAdapter.itemCallback_ = adapterListener;

        refreshVisibility();

        permissionHelper = new FileChooserHandler(new CustomTabWrapper(this, 4), 1, 2);
        // Gives the chooser the saved bundle, which may be null, and the callback that receives
        // picked URIs.
        permissionHelper.restoreState(savedInstanceState, imageCallback);

        submitButton = findViewById(R.id.btn_next);
        submitButton.setOnClickListener(new ClickHandler(this, 28));

        // Three presenters are registered: a composite holding the body rule and a rule on the
        // image list, a toast presenter, and the title rule; onOptionsItemSelected runs them
        // through validateViews.
        formValidator = new MiscHelpers(this, 1);
        formValidator.setItems(
            new CompositeErrorPresenter(new InputErrorDisplay[]{
                new FieldValidator(bodyEdit, new ValidationRule[]{new AddressFieldState(R.string.create_community_body_validation_error, null, true)}),
                new CompositeErrorPresenter(imageList, new ValidationRule[]{new PositiveIntegerValidator()})}),
            new ToastErrorPresenter(this),
            new FieldValidator(titleEdit, new ValidationRule[]{new AddressFieldState(R.string.create_community_title_validation_error, null, true)}));

        titleEdit.addTextChangedListener(new WeakTextWatcher(titleEdit));
        titleEdit.setOnFocusChangeListener(focusListener);
        bodyEdit.addTextChangedListener(new WeakTextWatcher(bodyEdit));

        LoaderManager loaderManager = LoaderManager.getInstance(this);

        // A loader 1 that already exists was started before the activity was recreated; initLoader
        // reconnects to it so its results reach this instance's loaderCallback. It reuses the
        // existing loader, so the bundle with the trimmed title is only used if a new loader has
        // to be made.
        if (loaderManager.getLoader(1) != null) {
            String query = titleEdit.getText().toString().trim();
            Bundle arguments = getIntent().getExtras();
            Bundle loaderArgs = new Bundle(arguments);

            loaderArgs.putString(EXTRA_TEXT, query);
            loaderManager.initLoader(1, loaderArgs, loaderCallback);
        }

        // When NavigationUtils.restartLoader reports true for loader 0, the form goes back to its
        // locked state from an earlier publish.
        if (NavigationUtils.restartLoader(loaderManager, 0,
            similarDiscussionsCallback)) {
            setMenuItemVisible(true);
        }

        account = AppHelpers.getParcelableCompat(args,
            CommunityCreateTopicActivity.EXTRA_ACCOUNT, Account.class);

        final AccountProfile profile = AccountUtil.createProfile(this, account);

        // False whenever the remote setting is off. Otherwise it is true when the profile has no
        // account, and else it is the account's "lp_enabled" value, which defaults to true.
        boolean lpEnabled = RemoteConfigReader.isSetting47Enabled(this)
            ? (profile.hasAccount() ? profile.getBoolean(profile.account, "lp_enabled", true) : true)
            : false;

        // The controller watches bodyEdit; owner and holder stay unset when preview is off, so no
        // preview view is attached.
        MessageControllerBuilder consentDataHelper = new MessageControllerBuilder();
        consentDataHelper.label = bodyEdit;
        consentDataHelper.items = this;
        new CreateTopicSupplier(this, 0);
        consentDataHelper.source = new CreateTopicSupplier(this, 1);
        // Show link preview only if link preview is enabled.
        if (lpEnabled) {
            consentDataHelper.owner = findViewById(R.id.snippet_stub);
            consentDataHelper.holder = previewClickListener;
        }
        attachmentController = consentDataHelper.buildMessageController();
        // Restores the preview state from the saved bundle; on a first launch the bundle is null.
        attachmentController.restoreState(savedInstanceState);

        safeHelpView = findViewById(R.id.help_info);
        // Turns the help text into clickable spans tagged with the same screen names that
        // getDescription and getSubtitle return, then applies edge-to-edge and keyboard insets.
        LegalTextLayoutListener.watchLegalText(safeHelpView);
        LegalTextLayoutListener.applyClickableSpans(safeHelpView, getResources().getString(R.string.helpcommunitysafe), "Community", "Group_detail");
        EdgeToEdgeKt.setupEdgeToEdge(safeHelpView);
        EdgeToEdgeKt.setupImeInsets(safeHelpView);
        footerView = findViewById(R.id.footer);

        // The mini timer observer is tied to this activity's lifecycle, so it follows the screen's
        // start and stop.
        ConsentDataHelper miniTimerAware = new ConsentDataHelper(this, 9);
        miniTimerAware.callbacks = new MiniTimerView((ViewGroup) findViewById(R.id.mini_timer_stub), null, true);
        getLifecycle().addObserver((LifecycleBinding) miniTimerAware.observer);

        // The preference is set before the dialog is shown, so only the first visit ever shows it.
        // The dialog cannot be cancelled and has to be dismissed from inside.
        if (!preferences.getBoolean("cdp_help_community_safe_enabled", false)) {
            preferences.edit()
                .putBoolean("cdp_help_community_safe_enabled", true)
                .apply();
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.findFragmentByTag(TAG_HELP_COMMUNITY_SAFE) == null) {
                DialogItem item = new DialogItem();
                item.setCancelable(false);
                item.show(fragmentManager, TAG_HELP_COMMUNITY_SAFE);
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.publish, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Publish checks the form with validateViews(true). Only a valid form locks the inputs,
     * dismisses any snackbar and starts loader 0 with similarDiscussionsCallback. Home closes the
     * screen. Both branches then fall through to the base class.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_publish) {
            formValidator.refreshAll();
            if (formValidator.validateViews(true)) {
                formValidator.refreshAll();
                setMenuItemVisible(true);
                // Dismiss existing Snackbar
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                LoaderManager loaderManager = LoaderManager.getInstance(this);
                CharSequence title = titleEdit.getText();
                CharSequence body = bodyEdit.getText();
                Uri[] uris = imageAdapter.getUris();
                // The preview flag is true only when a controller exists and still has an
                // unresolved URL.
                boolean hasPreview = attachmentController != null && attachmentController.hasUnresolvedUrl();

                Bundle arguments = getIntent().getExtras();
                // The launch extras are copied so the puts below do not change the Intent's own
                // bundle.
                Bundle loaderArgs = new Bundle(arguments);

                loaderArgs.putCharSequence(CommunityCreateTopicActivity.EXTRA_TITLE, title.toString());
                loaderArgs.putCharSequence(CommunityCreateTopicActivity.EXTRA_TEXT, body.toString());
                loaderArgs.putParcelableArray(CommunityCreateTopicActivity.EXTRA_IMAGES, uris);
                loaderArgs.putBoolean(CommunityCreateTopicActivity.EXTRA_IS_PREVIEW_ENABLED, hasPreview);

                loaderManager.initLoader(0, loaderArgs, similarDiscussionsCallback);
            }
        } else if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The publish item is hidden while the base class reports the menu state as visible, which
     * setMenuItemVisible(true) sets during a publish.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        boolean retValue = super.onPrepareOptionsMenu(menu);
        boolean visible = !getMenuVisible();
        MenuItem item = menu.findItem(R.id.action_publish);
        item.setVisible(visible);
        return visible | retValue;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
        int[] grantResults) {
        // The chooser handles its own request codes; any result it does not claim goes to the base
        // class.
        if (!permissionHelper.onRequestPermissionsResult(requestCode, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Uri[] uris = imageAdapter.getUris();
        savedInstanceState.putParcelableArray(STATE_ATTACHMENTS, uris);
        savedInstanceState.putString(STATE_LAST_SIMILAR_DISCUSSIONS_QUERY, lastSimilarQuery);
        savedInstanceState.putString(STATE_DISMISSED_SIMILAR_DISCUSSIONS_QUERY, dismissedSimilarQuery);
        if (attachmentController != null) {
            attachmentController.saveState(savedInstanceState);
        }
        // The chooser's pending request is stored under its own key so restoreState in onCreate
        // can resume it.
        savedInstanceState.putParcelable(FileChooserHandler.PENDING_REQUEST_KEY, permissionHelper.params);
    }

    /**
     * Hides the strip when it has no images, e.g. 0 items gives GONE and 1 item gives VISIBLE.
     */
    public final void refreshVisibility() {
        imageList.setVisibility(((ArrayList) imageAdapter.items).size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onResultReceived(int requestCode, int result, Intent data) {
        permissionHelper.onActivityResult(requestCode, result, data);
    }

    @Override
    public final void onResultReceived(int requestCode, Bundle args) {
    }

    @Override
    public final void onResultCancelled(int requestCode, Bundle args) {
    }

    /**
     * true locks the form for a publish and false unlocks it; the menu is rebuilt so
     * onPrepareOptionsMenu can hide or show publish. The view changes are skipped until onCreate
     * has found titleEdit.
     */
    @Override
    public final void setMenuItemVisible(boolean visible) {
        super.setMenuItemVisible(visible);
        supportInvalidateOptionsMenu();
        if (titleEdit != null) {
            boolean enabled = !visible;
            titleEdit.setEnabled(enabled);
            bodyEdit.setEnabled(enabled);
            imageList.setEnabled(enabled);
            submitButton.setEnabled(enabled);
        }
    }

    @Override
    public final void onFirstScreenTracked() {
        TrackingManager trackingManager = getTracker();
        String category = groupCategory;

        LinkedHashMap<String, String> fields = new LinkedHashMap<>();

        fields.put("internal_section", category);
        TrackingManager.putPageFields(fields, this);
        trackingManager.sendEvent("community_create_discussion_screen_view", fields, null);
    }
}
