/*
 * Drives the UI around an email field: it asks an EmailTipLoadHelper for a tip about the typed
 * address and decides when to show it. It also reports validation results to an
 * EmailDomainValidatorCallback. Views are attached through the fluent setters and held only
 * weakly. The helper answers asynchronously through onEmailTipLoaded. Two flags gate when a tip
 * may appear: textChanged (the user edited the text) and focusChanged (the user left the field).
 * validateEmail starts a button-driven check whose answer ends in onEmailValidated. The flags, the
 * last tip and the requested address are saved to and restored from a Bundle.
 */
package com.zennezo.ui.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AutoCompleteTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

import app.ui.widgets.NoOpTextWatcher;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.validation.domain.EmailTipLoadHelper;
import com.qualalia.view.R;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class EmailDomainValidator extends NoOpTextWatcher implements
        View.OnTouchListener, View.OnFocusChangeListener, View.OnClickListener,
        EmailTipLoaderCallback {

    /**
     * All saved-state keys share the loader's class name as a prefix.
     */
    public static final String KEY_PREFIX = EmailTipLoadHelper.class.getName();
    public static final String EMAIL_KEY = KEY_PREFIX + ".EMAIL";
    public static final String EMAIL_TIP_KEY = KEY_PREFIX + ".EMAIL_EMAIL_TIP";
    public static final String TEXT_CHANGED_KEY = KEY_PREFIX + ".TEXT_CHANGED";
    public static final String FOCUS_CHANGED_KEY = KEY_PREFIX + ".FOCUS_CHANGED";

    /**
     * These references stay null until setEmailTipCard and setEmailViews are called, so those
     * setters must run before any text, focus, click or load event reaches this object.
     */
    public WeakReference<EmailTipCard> emailTipCardRef;
    public WeakReference<AutoCompleteTextView> mEmailViewRef;
    public WeakReference<TextInputLayout> inputLayoutRef;

    @Nullable
    public String requestedEmail;
    @Nullable
    public EmailTipLoadHelper tipLoader;
    @Nullable
    public String emailTip;

    /**
     * Starts true so a tip can show before the field has lost focus once; resetEmailState clears
     * it until the user leaves the field again.
     */
    public boolean focusChanged = true;
    public boolean textChanged;
    public boolean emailValidationPending = true;
    public boolean restoring;

    @Nullable
    public EmailDomainValidatorCallback callback;

    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

    public EmailDomainValidator(@NonNull EmailTipLoadHelper tipLoader,
                                @NonNull EmailDomainValidatorCallback callback) {
        this.callback = callback;
        this.tipLoader = tipLoader;
        // Registers itself as the loader's callback, so tips and loading-state changes come back
        // through onEmailTipLoaded and onLoadingState.
        tipLoader.setCallback(this);
    }

    /**
     * Runs once on the next global layout after a highlight: it puts a blank error in tip style on
     * the layout, then unregisters itself.
     */
    private void clearErrorOnLayout() {
        TextInputLayout inputLayout = inputLayoutRef.get();
        if (inputLayout != null) {
            inputLayout.setErrorTextAppearance(R.style.WTETextAppearance5_Hint_EditText_Tip);
            inputLayout.setError(" ");
            ViewTreeObserver viewTreeObserver = inputLayout.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
            }
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // The first text change after restoreState comes from restoring the field, not from the
        // user, so it does not set textChanged.
        if (restoring) {
            restoring = false;
        } else {
            textChanged = true;
        }

        // An empty field, or text equal to the last tip (as after tapping the tip card), clears
        // the tip, the highlight and both flags.
        if (TextUtils.isEmpty(s) || s.toString().equals(emailTip)) {
            resetEmailState();
        }
    }

    public final void setEmailText(String email) {
        AutoCompleteTextView emailView = mEmailViewRef.get();
        if (emailView != null) {
            emailView.setText(email);
        }
    }

    /**
     * Any previous tip is hidden before a new load starts; requestedEmail is updated even when
     * nothing is loaded, which validateEmail later compares against.
     */
    public final void loadEmailTip(@Nullable String email, boolean clickedOnButton) {
        if (!TextUtils.isEmpty(email) && tipLoader != null) {
            hideEmailTip();
            tipLoader.loadTip(email, clickedOnButton);
        }
        requestedEmail = email;
    }

    public final void resetEmailState() {
        hideEmailTip();
        highlightEmailField(false);
        // Don't show tip/email errors until user leaves the field
        focusChanged = false;
        textChanged = false;
    }

    public final void hideEmailTip() {
        EmailTipCard emailTipCard = emailTipCardRef.get();
        if (emailTipCard != null) {
            emailTipCard.setVisibility(View.GONE);
        }
    }

    public final void showEmailTip(@Nullable String email) {
        EmailTipCard emailTipCard = emailTipCardRef.get();
        if (emailTipCard != null) {
            emailTipCard.setEmail(email);
            // Highlight email if there are emailTipCard errors
            // to attract user's attention
            highlightEmailField(!TextUtils.isEmpty(email));
        }
    }

    /**
     * Add or remove error hint under the email field to visualize the
     * potential errors.
     *
     * @param show if true, email field is signaled as containing errors
     */
    public void highlightEmailField(boolean show) {
        TextInputLayout inputLayout = inputLayoutRef.get();
        if (inputLayout != null) {
            if (show) {
                ViewTreeObserver viewTreeObserver = inputLayout.getViewTreeObserver();
                // Any listener left over from an earlier highlight is removed before a new one is
                // added, so at most one is registered.
                if (layoutListener != null && viewTreeObserver.isAlive()) {
                    viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
                }
                layoutListener = this::clearErrorOnLayout;
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
                }
            } else {
                // Removing the highlight clears the error and puts back the normal error style.
                inputLayout.setError(null);
                inputLayout.setErrorTextAppearance(R.style.WTETextAppearance5_TILError);
            }
        }
    }

    public boolean isEmailTipVisible() {
        EmailTipCard emailTipCard = emailTipCardRef.get();
        return emailTipCard != null && emailTipCard.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        EmailTipCard emailTipCard = emailTipCardRef.get();
        // Only taps on the tip card count; a non-empty tip replaces the field text and then resets
        // the state.
        if (v == emailTipCard) {
            String emailTip = emailTipCard.getEmailTip();
            if (!TextUtils.isEmpty(emailTip)) {
                setEmailText(emailTip);
                if (callback != null) {
                    callback.onEmailTipTap();
                }
                resetEmailState();
            }
        }
    }

    @Override
    public void onEmailTipLoaded(@Nullable String emailTip, boolean clickedOnButton) {
        if (callback != null) {
            // A button-driven result with no tip, or a tip equal to the address asked for, means
            // the address passes; the pending flag makes onEmailValidated fire at most once per
            // validateEmail call.
            if (clickedOnButton
                    && (TextUtils.isEmpty(emailTip) || Objects.equals(emailTip, requestedEmail))) {
                if (emailValidationPending) {
                    emailValidationPending = false;
                    callback.onEmailValidated();
                }
            } else if (textChanged && (focusChanged || clickedOnButton)) {
                showEmailTip(emailTip);
                // onEmailTipFound fires only for a non-empty tip that differs from the previous
                // one, e.g. receiving tip "x" twice in a row reports it once.
                if (!TextUtils.isEmpty(emailTip) && !Objects.equals(emailTip, this.emailTip)) {
                    callback.onEmailTipFound();
                }
            }
        }
        // Stored after the checks above, so those comparisons see the previous tip.
        this.emailTip = emailTip;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        AutoCompleteTextView emailView = mEmailViewRef.get();
        // Leaving the field with non-empty trimmed text marks focusChanged and starts a non-button
        // load.
        if (v == emailView && !hasFocus) {
            String email = UIUtils.getTrimmedText(emailView);
            if (!TextUtils.isEmpty(email)) {
                focusChanged = true;
                loadTipQuietly(email);
            }
        }
    }

    @Override
    public void onLoadingState(boolean loading) {
        if (callback != null) {
            callback.onLoadingState(loading);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(FOCUS_CHANGED_KEY, focusChanged);
        outState.putBoolean(TEXT_CHANGED_KEY, textChanged);
        outState.putString(EMAIL_TIP_KEY, emailTip);
        outState.putString(EMAIL_KEY, requestedEmail);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching another view takes the focus away from the email field
        AutoCompleteTextView emailView = mEmailViewRef.get();
        if (emailView != null
                && v != emailView
                && emailView.hasFocus()) {
            emailView.clearFocus();
        }

        // Returns false so the touched view still handles the event normally.
        return false;
    }

    public void restoreState(Bundle savedInstanceState) {
        // Set even when the bundle is null, so the next text change is still treated as a restore.
        restoring = true;
        if (savedInstanceState != null) {
            focusChanged = savedInstanceState.getBoolean(FOCUS_CHANGED_KEY);
            textChanged = savedInstanceState.getBoolean(TEXT_CHANGED_KEY);
            emailTip = savedInstanceState.getString(EMAIL_TIP_KEY);
            // Reloads the tip for the saved address without the button flag, so its result can
            // only show a tip, not validate.
            loadTipQuietly(savedInstanceState.getString(EMAIL_KEY));
        }
    }

    public EmailDomainValidator setEmailTipCard(@NonNull EmailTipCard emailTipCard) {
        this.emailTipCardRef = new WeakReference<>(emailTipCard);
        emailTipCard.setOnClickListener(this);
        return this;
    }

    public EmailDomainValidator setEmailViews(@NonNull TextInputLayout inputLayout,
                                              @NonNull AutoCompleteTextView email) {
        this.inputLayoutRef = new WeakReference<>(inputLayout);
        this.mEmailViewRef = new WeakReference<>(email);
        // Text and focus events from the field now drive afterTextChanged and onFocusChange.
        email.addTextChangedListener(this);
        email.setOnFocusChangeListener(this);
        return this;
    }

    public EmailDomainValidator setTouchViews(@NonNull View... views) {
        for (View view : views) {
            view.setOnTouchListener(this);
        }
        return this;
    }

    public void validateEmail(@Nullable String email) {
        // Empty input, the address already requested, or the current tip count as already checked
        // and report onEmailValidated at once; without a callback this falls through and still
        // starts a load.
        if (TextUtils.isEmpty(email)
                || Objects.equals(email, requestedEmail)
                || Objects.equals(email, emailTip)) {
            if (callback != null) {
                callback.onEmailValidated();
                return;
            }
        }
        // Marks a validation as outstanding so the button-driven result in onEmailTipLoaded
        // reports it once.
        emailValidationPending = true;
        loadEmailTip(email, true);
    }

    public final void loadTipQuietly(@Nullable String email) {
        loadEmailTip(email, false);
    }

}
