/*
 * Lets the user report a community post or comment: they pick a violation type from a spinner and
 * write an explanation. The send action validates both fields, then starts loader 0 with arguments
 * built from the launching intent's extras plus the report text. The static putReportArgs fills
 * those extras, and onCreate reads them back, adapts the title to the group type, and reattaches
 * to a loader that is still running after recreation. The send item is shown only while
 * getMenuVisible() is false, and setMenuItemVisible also disables the text field while it is true.
 */
package com.zennezo.ui;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.e_2;

import app.adapter2.SpinnerLabelAdapter;
import app.forms.AddressFieldState;
import forms.SpinnerFieldValidator;
import app.forms.FieldValidator;
import app.forms.ToastErrorPresenter;
import app.forms.ValidationRule;
import app.forms.WeakTextWatcher;
import app.consent.ConsentDataHelper;
import app.consent.util.IntentActions;
import app.feed.model.AccountSettings;
import app.feed.model.GroupTypeCodec;
import app.feed.model.Message2;
import app.validation.LengthValidator;
import com.zennezo.R;
import com.zennezo.ui.feeding.LifecycleBinding;
import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.ui.fragment.discussion.CommunityMessagesTreeFragment;
import com.zennezo.utils.MiscHelpers;

import java.util.Arrays;

public class CommunityReportViolationActivity extends BaseMenuActivity {
    /**
     * The keys are prefixed with the class name; EXTRA_TEXT and EXTRA_VIOLATION_TYPE are added
     * only by buildReportArgs.
     */
    public static final String EXTRA_ITEM_GUID = CommunityReportViolationActivity.class.getName() + ".ITEM_GUID";
    public static final String EXTRA_GROUP_TYPE = CommunityReportViolationActivity.class.getName() + ".GROUP_TYPE";
    public static final String EXTRA_TEXT = CommunityReportViolationActivity.class.getName() + ".TEXT";
    public static final String EXTRA_VIOLATION_TYPE = CommunityReportViolationActivity.class.getName() + ".VIOLATION_TYPE";
    public Spinner violationSpinner;
    public EditText messageField;
    public int groupType;
    public Account account;
    /**
     * Long.MIN_VALUE means no comment id; onCreate passes the same default to getLongExtra.
     */
    public long commentId = Long.MIN_VALUE;
    public MiscHelpers validator;
    public String itemGuid;
    public final ReportViolationCallbacks loaderCallbacks = new ReportViolationCallbacks(this);

    /**
     * The comment id is written only when messageSource is 2. For any other source, onCreate reads
     * the Long.MIN_VALUE default.
     */
    public static void putReportArgs(@NonNull Bundle outArgs, @NonNull Message2 message, int messageSource, @NonNull AccountSettings profile) {
        outArgs.putParcelable(IntentActions.EXTRA_ACCOUNT, profile.account);
        // The message's group type (Message2 keeps it as its messageType, a GroupTypeCodec value).
        String groupType = GroupTypeCodec.encode(message.messageType);
        outArgs.putString(EXTRA_GROUP_TYPE, groupType);
        String messageGuid = message.messageId;
        outArgs.putString(EXTRA_ITEM_GUID, messageGuid);
        outArgs.putString(CommunityMessagesTreeFragment.EXTRA_MESSAGE_TYPE,
                com.lansano.otpublishers.headless.Internal.Helper.b_2.A(messageSource));
        if (messageSource == 2) {
            // The account's server user id (AccountSettings keeps it in lastUpdated).
            outArgs.putLong(CommunityMessagesTreeFragment.EXTRA_COMMENT_ID, profile.lastUpdated);
        }
    }

    /**
     * Copies all of the launching intent's extras (account, item guid, group type) and then adds
     * the report fields. The comment id and message type are overwritten with the values onCreate
     * decoded, so the message type is re-encoded from groupType rather than copied. The text
     * combines the violation tag with the trimmed user input through the mamaReportViolationText
     * format.
     */
    public final Bundle buildReportArgs(String violationTag, Editable text, int targetType, long commentId) {
        Bundle args = new Bundle(getIntent().getExtras());
        String messageText = getString(R.string.mamaReportViolationText, violationTag, text.toString().trim());
        args.putString(EXTRA_TEXT, messageText);
        args.putString(EXTRA_VIOLATION_TYPE, violationTag.toString());
        args.putLong(CommunityMessagesTreeFragment.EXTRA_COMMENT_ID, commentId);
        args.putString(CommunityMessagesTreeFragment.EXTRA_MESSAGE_TYPE,
                com.lansano.otpublishers.headless.Internal.Helper.b_2.A(targetType));
        return args;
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

        Intent intent = getIntent();

        // groupType drives the title below. 1 selects the post title; 2 selects the comment title,
        // changes the heading and hides the reply view. Any other value keeps the layout's
        // defaults.
        groupType = com.lansano.otpublishers.headless.Internal.Helper.b_2.E(
                intent.getStringExtra(CommunityMessagesTreeFragment.EXTRA_MESSAGE_TYPE));
        commentId = intent.getLongExtra(CommunityMessagesTreeFragment.EXTRA_COMMENT_ID, Long.MIN_VALUE);

        account = com.zennezo.utils.CommonUtils.getParcelableExtraCompat(intent, IntentActions.EXTRA_ACCOUNT, Account.class);
        itemGuid = intent.getStringExtra(EXTRA_ITEM_GUID);

        setContentView(R.layout.v_c_act_report_violation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Up is shown with a close icon, and onOptionsItemSelected treats home as finish.
        actionBar.setHomeAsUpIndicator(R.drawable.ui_ic_close);

        if (groupType == 1) {
            getSupportActionBar().setTitle(R.string.reportPost);
        } else if (groupType == 2) {
            TextView replyTitle = findViewById(R.id.reply_title);
            TextView reply = findViewById(R.id.reply);
            getSupportActionBar().setTitle(R.string.reportComment);
            replyTitle.setText(R.string.mamaReportViolationCommentTitle);
            reply.setVisibility(View.GONE);
        }

        violationSpinner = findViewById(R.id.spinner);

        messageField = findViewById(android.R.id.edit);
        // The length filter caps typing at 2000 characters, the same upper bound the
        // LengthValidator below checks.
        messageField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});
        messageField.addTextChangedListener(new WeakTextWatcher(messageField));

        final Context context = violationSpinner.getContext();

        ArrayAdapter spinnerAdapter = new SpinnerLabelAdapter(context,
                Arrays.asList(getResources().getStringArray(R.array.mama_violations))
        );
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        violationSpinner.setAdapter(spinnerAdapter);

        // The spinner must have a selection and the text field must pass a mandatory rule and a 0
        // to 2000 length rule. Each rule carries the string resource shown when it fails, and
        // failures are reported through a ToastErrorPresenter.
        validator = new MiscHelpers(this, 1);
        validator.setItems(
                new SpinnerFieldValidator(context, violationSpinner, new ValidationRule[]{
                        new AddressFieldState(R.string.mamaReportViolationMandatoryError, null, false)}),
                new FieldValidator(messageField, new ValidationRule[]{
                        new AddressFieldState(R.string.mamaReportViolationTextMandatoryError, null, true),
                        new LengthValidator(0, 2000, R.string.commentTextLengthError, null, true)}),
                new ToastErrorPresenter(context));

        // Reattach to a report request that is still running.
        loader2.LoaderManager2 loaderManager = loader2.LoaderManager.getInstance(this);
        // A non-null loader 0 here means a report request outlived the previous instance. The
        // sending state is restored before the callbacks are attached again with initLoader.
        if (loaderManager.getLoader(0) != null) {
            setMenuItemVisible(true);
            loaderManager.initLoader(
                    0,
                    buildReportArgs((String) violationSpinner.getSelectedItem(), messageField.getText(), groupType, commentId),
                    loaderCallbacks
            );
        }

        ConsentDataHelper helper = new ConsentDataHelper(this, 9);
        helper.callbacks = new MiniTimerView((ViewGroup) findViewById(R.id.mini_timer), null, true);
        getLifecycle().addObserver((LifecycleBinding) helper.observer);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.c_report_violation, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_send) {
            // Validation happens only on send. Whether or not it passes, the method returns true
            // so the tap is consumed. On success, setMenuItemVisible(true) runs before the loader
            // starts, which hides send and locks the field.
            validator.refreshAll();
            if (validator.validateViews(true)) {
                validator.refreshAll();
                setMenuItemVisible(true);
                loader2.LoaderManager.getInstance(this).initLoader(
                        0,
                        buildReportArgs((String) violationSpinner.getSelectedItem(), messageField.getText(), groupType, commentId),
                        loaderCallbacks
                );
            }
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        boolean visible = !getMenuVisible();
        menu.findItem(R.id.action_send).setVisible(visible);
        // The non-short-circuit OR shows the menu when either the base class or the send item
        // needs it.
        return visible | result;
    }

    @Override
    public final void setMenuItemVisible(boolean visible) {
        super.setMenuItemVisible(visible);
        // The null check covers calls that arrive before onCreate has found the field.
        if (messageField != null) {
            messageField.setEnabled(!visible);
        }
    }

    /**
     * What a post report asks for (CommunityReportPostLoader): a violation report, or the post's
     * escalation to review.
     */
    public enum ReportPostType {
        VIOLATION,
        ESCALATE
    }
}
