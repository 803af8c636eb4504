/*
 * Lets a user edit an existing community message, which can be the topic's opening post, an entry
 * replying to another, or any other entry, by changing its body text, attached images and link
 * preview. onCreate reads the account, topic and message from the intent, derives editMode from
 * them, and on a first launch fills the body and image strip from the message. Publishing finishes
 * at once when nothing changed; otherwise it validates, locks the inputs and starts loader 0 with
 * the new text and the images split into already-uploaded and newly picked ones. Attached URIs,
 * the chooser's pending request and the preview controller state survive recreation through
 * onSaveInstanceState.
 */
package com.zennezo.ui;

import android.accounts.Account;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.adapter2.ConsentListAdapter2;
import com.zennezo.R;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ui.feeding.LifecycleBinding;
import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.ui.fragment.SnackbarListFragment;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.CustomTabWrapper;
import com.zennezo.utils.FileChooserHandler;
import com.zennezo.utils.MiscHelpers;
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
import app.feed.ui.MultiActionClickListener;
import app.feed.model.GroupTypeCodec;
import app.feed.model.Message2;
import app.feed.model.Topic2;
import app.validation.PositiveIntegerValidator;

import java.util.ArrayList;

public class CommunityEditEntryActivity extends BaseMenuActivity {
    public static final String EXTRA_ACCOUNT = CommunityEditEntryActivity.class.getName() + ".ACCOUNT";
    public static final String EXTRA_MESSAGE = CommunityEditEntryActivity.class.getName() + ".MESSAGE";
    public static final String EXTRA_TOPIC = CommunityEditEntryActivity.class.getName() + ".TOPIC";
    public static final String EXTRA_GROUP_TYPE = CommunityEditEntryActivity.class.getName() + ".GROUP_TYPE";
    public static final String EXTRA_GROUP_TITLE = CommunityEditEntryActivity.class.getName() + ".GROUP_TITLE";
    public static final String EXTRA_TOPIC_TITLE = CommunityEditEntryActivity.class.getName() + ".TOPIC_TITLE";
    public static final String EXTRA_MESSAGE_TEXT = CommunityEditEntryActivity.class.getName() + ".MESSAGE_TEXT";
    public static final String EXTRA_MESSAGE_ID = CommunityEditEntryActivity.class.getName() + ".MESSAGE_ID";
    public static final String EXTRA_UPLOADED_IMAGES = CommunityEditEntryActivity.class.getName() + ".UPLOADED_IMAGES";
    public static final String EXTRA_NEW_IMAGES = CommunityEditEntryActivity.class.getName() + ".NEW_IMAGES";
    public static final String STATE_ATTACHMENTS = CommunityEditEntryActivity.class.getName() + ".ATTACHMENTS";
    public static final String EXTRA_IS_PREVIEW_ENABLED = CommunityEditEntryActivity.class.getName() + ".IS_PREVIEW_ENABLED";

    public final ValueCallback imageCallback;
    public final androidx.appcompat.view.menu.n_2 loaderCallback;
    public Topic2 topic;
    public Message2 message;
    // 1: the topic itself, 2: an entry with a reply target, 3: any other entry
    public int editMode;
    public RecyclerView imageList;
    public ConsentListAdapter2 imageAdapter;
    public EditText bodyEdit;
    public FileChooserHandler permissionHelper;
    public View submitButton;
    public MiscHelpers formValidator;
    public Account account;
    public LinkPreviewController attachmentController;
    public final com.lansano.otpublishers.headless.UI.fragment.d_2 previewClickListener;

    {
        // Appends each picked image URI unless the adapter is missing, the URI is null, or the
        // strip is disabled during a save; with 3 images present, the new one is reported inserted
        // at index 3.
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
        loaderCallback = new androidx.appcompat.view.menu.n_2((Object) this, 11);
        previewClickListener = new com.lansano.otpublishers.headless.UI.fragment.d_2(this, 4);
    }

    /**
     * Packs the three extras that onCreate requires and hands the intent to the fragment with
     * request code 7.
     */
    public static void start(SnackbarListFragment fragment, Account account, Topic2 topic, Message2 message) {
        Intent intent = new Intent(fragment.getContext(), CommunityEditEntryActivity.class);
        intent.putExtra(CommunityEditEntryActivity.EXTRA_ACCOUNT, account);
        intent.putExtra(CommunityEditEntryActivity.EXTRA_TOPIC, topic);
        intent.putExtra(CommunityEditEntryActivity.EXTRA_MESSAGE, message);
        fragment.handleActivityResult(7, intent);
    }

    @Override
    public final String getSubtitle() {
        return "Discussion_detail";
    }

    @Override
    public final String getDescription() {
        return "Community";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_community_edit_entry);

        Intent i = getIntent();
        account = CommonUtils.getParcelableExtraCompat(i, EXTRA_ACCOUNT, Account.class);
        topic = CommonUtils.getParcelableExtraCompat(i, EXTRA_TOPIC, Topic2.class);
        message = CommonUtils.getParcelableExtraCompat(i, EXTRA_MESSAGE, Message2.class);

        // editMode is 1 when the message id equals the topic's subtitle (TextUtils.equals also
        // treats two nulls as equal), 2 when the message has a replyTo, and 3 otherwise.
        String topicId = topic.subtitle;
        editMode = TextUtils.equals(message.messageId, topicId) ?
            1 : (message.replyTo != null ?
            2 : 3);

        // Only a first launch seeds the body from the message; after recreation the EditText
        // restores the user's edited text on its own.
        boolean isNew = savedInstanceState == null;

        // Setup the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_close_x);

        int titleRes;
        // Mode 1 gets the topic title, mode 2 the comment title, and mode 3 falls to the reply
        // title.
        switch (editMode) {
            case 1:
                titleRes = R.string.edit_community_topic_title;
                break;
            case 2:
                titleRes = R.string.edit_community_comment_title;
                break;
            default:
                titleRes = R.string.edit_community_reply_title;
        }

        ab.setTitle(titleRes);

        TextView topicTitle = findViewById(R.id.topic_title);
        String topicTitleText;
        // The heading shows the topic title alone in mode 1 and wraps it in a comment or reply
        // phrase otherwise.
        switch (editMode) {
            case 1:
                topicTitleText = topic.title;
                break;
            case 2:
                topicTitleText = getString(R.string.explore_community_comment_body, topic.title);
                break;
            default:
                topicTitleText = getString(R.string.explore_community_reply_body, topic.title);
        }
        topicTitle.setText(topicTitleText);

        submitButton = findViewById(R.id.btn_next);
        submitButton.setOnClickListener(new MultiActionClickListener(this, 4));

        bodyEdit = findViewById(android.R.id.edit);
        bodyEdit.addTextChangedListener(new WeakTextWatcher(bodyEdit));

        if (isNew) {
            bodyEdit.setText(message.text);
            // Puts the cursor at the end of the seeded text; message.text must not be null here.
            bodyEdit.setSelection(message.text.length());
        }

        imageList = findViewById(android.R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        imageList.setLayoutManager(layoutManager);
        ImageLoader imageLoader = ImageLoaderHolder.getImageLoader(this);
        imageAdapter = new ConsentListAdapter2(this, imageLoader, 0);
        imageList.setAdapter(imageAdapter);

        imageAdapter.itemCallback_ = new CommunityEditEntryCallback(this, 2);

        formValidator = new MiscHelpers(this, 1);
        formValidator.setItems(
            new CompositeErrorPresenter(new InputErrorDisplay[]{
                new FieldValidator(bodyEdit, new ValidationRule[]{new AddressFieldState(R.string.create_community_body_validation_error, null, true)}),
                new CompositeErrorPresenter(imageList, new ValidationRule[]{new PositiveIntegerValidator()})
            }),
            new ToastErrorPresenter(this));

        // After recreation the saved URIs are used. On a first launch each stored attachment URL
        // is parsed into a Uri in order, so 2 URLs give 2 entries.
        if (savedInstanceState != null) {
            imageAdapter.addUris(CommonUtils.getUriArray(savedInstanceState, STATE_ATTACHMENTS));
        } else {
            Uri[] uris = new Uri[message.attachmentUrls.length];
            for (int index = 0; index < uris.length; ++index) {
                uris[index] = Uri.parse(message.attachmentUrls[index]);
            }
            imageAdapter.addUris(uris);
        }

        refreshVisibility();

        permissionHelper = new FileChooserHandler(new CustomTabWrapper(this, 4), 1, 1);
        permissionHelper.restoreState(savedInstanceState, imageCallback);

        LoaderManager lm = LoaderManager.getInstance(this);
        // A loader 0 that already exists is a save started before recreation: the form is locked
        // again and reconnected. initLoader reuses that loader, so Bundle.EMPTY is never used as
        // its arguments.
        if (lm.getLoader(0) != null) {
            setMenuItemVisible(true);
            lm.initLoader(0, Bundle.EMPTY, loaderCallback);
        }

        AccountProfile profile = AccountUtil.createProfile(this, account);
        // False when the remote setting is off. Otherwise it is true for a profile with no
        // account, and else the account's "lp_enabled" value, which defaults to true.
        boolean lpEnabled = RemoteConfigReader.isSetting47Enabled(this)
            ? (profile.hasAccount() ? profile.getBoolean(profile.account, "lp_enabled", true) : true)
            : false;

        MessageControllerBuilder consentDataHelper = new MessageControllerBuilder();
        consentDataHelper.label = bodyEdit;
        consentDataHelper.items = this;
        new CommunityEditEntryCallback(this, 0);
        consentDataHelper.source = new CommunityEditEntryCallback(this, 1);
        // Show link preview only if link preview is enabled.
        if (lpEnabled) {
            consentDataHelper.owner = findViewById(R.id.snippet_stub);
            consentDataHelper.holder = previewClickListener;
        }
        attachmentController = consentDataHelper.buildMessageController();
        attachmentController.restoreState(savedInstanceState);
        // On a first launch the body was filled by setText above, so the existing text is scanned
        // once for a link to preview.
        if (savedInstanceState == null) {
            // Previously entered text
            attachmentController.previewBinder.scheduleExtraction(attachmentController.editText.getText());
        }

        ConsentDataHelper miniTimerAware = new ConsentDataHelper(this, 9);
        miniTimerAware.callbacks = new MiniTimerView((ViewGroup) findViewById(R.id.mini_timer_stub), null, true);
        getLifecycle().addObserver((LifecycleBinding) miniTimerAware.observer);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.publish, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_publish) {
            CharSequence newBody = bodyEdit.getText();
            // TextUtils.equals compares characters, so a body that is unchanged but held as a
            // different CharSequence type still counts as the same.
            boolean textSame = TextUtils.equals(message.text, newBody);
            String[] previousUrls = message.attachmentUrls;
            Uri[] uris = imageAdapter.getUris();
            // Images count as changed when the count differs or any position differs, so the order
            // counts too: [a, b] against [b, a] is a change.
            boolean imagesChanged = previousUrls.length != uris.length;

            if (!imagesChanged) {
                for (int i = 0; i < previousUrls.length; i++) {
                    if (!TextUtils.equals(previousUrls[i], uris[i].toString())) {
                        imagesChanged = true;
                        break;
                    }
                }
            }

            boolean previewInProgress = attachmentController != null && attachmentController.hasUnresolvedUrl();
            String newLinkUrl = attachmentController != null ? attachmentController.requestedUrl : null;
            String linkUrl = message.linkUrl;
            // With no previous link, it counts as a change only if a URL was requested and its
            // preview is still unresolved. With a previous link, it counts as a change when the
            // requested URL differs or no preview is pending. For example, the previous "x" with
            // "x" still pending is unchanged.
            boolean linkUrlChanged = TextUtils.isEmpty(linkUrl) ?
                !TextUtils.isEmpty(newLinkUrl) && previewInProgress :
                (!linkUrl.equals(newLinkUrl) || !previewInProgress);

            // Nothing changed, so the screen closes without starting a save.
            if (textSame && !imagesChanged && !linkUrlChanged) {
                finish();
                return true;
            }

            formValidator.refreshAll();
            if (formValidator.validateViews(true)) {
                formValidator.refreshAll();
                setMenuItemVisible(true);

                Bundle data = new Bundle(8);
                data.putParcelable(CommunityEditEntryActivity.EXTRA_ACCOUNT, account);
                data.putCharSequence(CommunityEditEntryActivity.EXTRA_MESSAGE_TEXT, newBody);
                data.putString(CommunityEditEntryActivity.EXTRA_GROUP_TYPE, GroupTypeCodec.encode(topic.groupType));
                data.putString(CommunityEditEntryActivity.EXTRA_GROUP_TITLE, topic.category);
                data.putString(CommunityEditEntryActivity.EXTRA_TOPIC_TITLE, topic.title);
                data.putString(CommunityEditEntryActivity.EXTRA_MESSAGE_ID, message.messageId);
                ArrayList<Uri> uploadedUri = new ArrayList<>();
                ArrayList<Uri> newUri = new ArrayList<>();
                // Each current URI whose string matches a previous URL goes to uploaded, and the
                // rest go to new. For example, previous [a] and current [a, c] give uploaded [a]
                // and new [c].
                for (Uri uri : uris) {
                    boolean isNew = true;
                    for (String s : previousUrls) {
                        if (TextUtils.equals(s, uri.toString())) {
                            isNew = false;
                            break;
                        }
                    }
                    if (isNew) {
                        newUri.add(uri);
                    } else {
                        uploadedUri.add(uri);
                    }
                }
                data.putParcelableArray(CommunityEditEntryActivity.EXTRA_UPLOADED_IMAGES,
                    uploadedUri.toArray(new Uri[uploadedUri.size()]));
                data.putParcelableArray(CommunityEditEntryActivity.EXTRA_NEW_IMAGES,
                    newUri.toArray(new Uri[newUri.size()]));
                data.putBoolean(CommunityEditEntryActivity.EXTRA_IS_PREVIEW_ENABLED, previewInProgress);

                LoaderManager lm = LoaderManager.getInstance(this);
                lm.initLoader(0, data, loaderCallback);
            }
            // true is returned after a publish tap whether validation passed or not, so the base
            // class never sees that item.
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!permissionHelper.onRequestPermissionsResult(requestCode, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Uri[] uris = imageAdapter.getUris();
        outState.putParcelableArray(STATE_ATTACHMENTS, uris);
        outState.putParcelable(FileChooserHandler.PENDING_REQUEST_KEY, permissionHelper.params);
        if (attachmentController != null) {
            attachmentController.saveState(outState);
        }
    }

    public final void refreshVisibility() {
        imageList.setVisibility(((ArrayList) imageAdapter.items).size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onResultReceived(int requestCode, int result,
        Intent data) {
        permissionHelper.onActivityResult(requestCode, result, data);
    }

    @Override
    public final void setMenuItemVisible(boolean visible) {
        super.setMenuItemVisible(visible);
        boolean enabled = !visible;
        bodyEdit.setEnabled(enabled);
        imageList.setEnabled(enabled);
        submitButton.setEnabled(enabled);
    }
}
