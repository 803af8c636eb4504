/*
 * Drives the email suggestion tip for one input field. Blur and checkEmail feed updateEmail, which
 * hides the tip and starts a check through the loader helper; the constructor registers this
 * object on that helper so it can call back. Accepting the tip writes it into the field, and
 * emptying the text or matching the tip hides the tip and the error state. editTextRef and
 * layoutRef must be set before the listeners fire, and tipView before an accept click; saveState
 * and restoreState carry the flags and emails across recreation.
 */
package app.ui.widgets;

import app.email.EmailCheckLoaderHelper;
import app.loaders.TokenLoader;
import androidx.loader.content.Loader;

import com.zennezo.R;
import com.zennezo.utils.CommonUtils;
import com.google.android.material.textfield.TextInputLayout;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Objects;

public final class EmailSuggestionHelper extends NoOpTextWatcher implements View.OnTouchListener,
        View.OnFocusChangeListener, View.OnClickListener, EmailSuggestionCallback {
    public static final String KEY_EMAIL;
    public static final String KEY_EMAIL_TIP;
    public static final String KEY_TEXT_CHANGED;
    public static final String KEY_FOCUS_CHANGED;

    static {
        final String tag = EmailCheckLoaderHelper.class.getName();
        KEY_EMAIL = tag + ".EMAIL";
        KEY_EMAIL_TIP = tag + ".EMAIL_EMAIL_TIP";
        KEY_TEXT_CHANGED = tag + ".TEXT_CHANGED";
        KEY_FOCUS_CHANGED = tag + ".FOCUS_CHANGED";
    }

    public final EmailSuggestionListener listener;

    public final EmailCheckLoaderHelper loader;

    /**
     * Set by restoreState so the next text change, the restored text coming back, is not counted
     * as a user edit.
     */
    public boolean restoring;

    public String email;

    public boolean textChanged;

    /**
     * Starts true; cleared when the tip is accepted or the text is emptied or matches the tip, and
     * set again on blur with text.
     */
    public boolean focusChanged = true;

    /**
     * Email last offered in the tip; text equal to it counts as handled in afterTextChanged and
     * checkEmail.
     */
    public String tipEmail;

    public View tipView;

    /**
     * Held weakly so this helper does not keep the field and its TextInputLayout alive; both are
     * dereferenced without a null check, so they must be assigned first.
     */
    public WeakReference editTextRef, layoutRef;

    public boolean pending = true;

    /**
     * Kept so a deferred error display can be removed if the error is cleared before the next
     * layout.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

    public EmailSuggestionHelper(EmailCheckLoaderHelper loader, EmailSuggestionListener listener) {
        this.listener = listener;
        this.loader = loader;
        // Back-reference lets the loader helper reach this object.
        loader.suggestionHelper = this;
    }

    @Override
    public void setTipVisible(boolean visible) {
        if (listener != null) {
            listener.setTipVisible(visible);
        }
    }

    /**
     * Showing the error waits for the next global layout; clearing also cancels a deferred show
     * and restores the assistant text style.
     */
    public void setErrorState(boolean error) {
        TextInputLayout layout = (TextInputLayout) layoutRef.get();

        if (layout == null) {
            return;
        }
        if (error) {
            layoutListener = this::showErrorOnLayout;
            ViewTreeObserver vto = layout.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(layoutListener);
            }
        } else {
            if (layoutListener != null) {
                ViewTreeObserver vto = layout.getViewTreeObserver();
                if (vto.isAlive()) {
                    vto.removeOnGlobalLayoutListener(layoutListener);
                }
                layoutListener = null;
            }
            layout.setError(null);
            layout.setErrorTextAppearance(R.style.Widget_What_Input_Assistant);
        }
    }

    /**
     * Runs on the next layout after the error was asked for: the field shows its error state in
     * the tip's text style with a blank message (the tip card says what is wrong), then the
     * listener removes itself.
     */
    private void showErrorOnLayout() {
        TextInputLayout layout = (TextInputLayout) layoutRef.get();
        if (layout == null) {
            return;
        }
        layout.setErrorTextAppearance(R.style.WTETextAppearance5_Hint_EditText_Tip);
        // A non-null message keeps the error state on; null would clear it as setErrorState(false)
        // does.
        layout.setError(" ");
        ViewTreeObserver vto = layout.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.removeOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // After a restore, the first change only consumes the restoring flag.
        if (restoring) {
            restoring = false;
        } else {
            textChanged = true;
        }
        // Non-empty text that differs from the tip leaves everything as is; empty text or text
        // equal to tipEmail hides the tip, clears the error and resets both flags.
        if (!TextUtils.isEmpty(s) && !s.toString().equals(tipEmail)) {
            return;
        }
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
        setErrorState(false);
        focusChanged = false;
        textChanged = false;
    }

    /**
     * Empty values skip the check but are still stored in email; a non-empty value hides the tip
     * and goes to the loader in a two-entry bundle.
     */
    public void updateEmail(String value, boolean async) {
        if (!TextUtils.isEmpty(value)) {
            final EmailCheckLoaderHelper loader = this.loader;
            if (tipView != null) {
                tipView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(value)) {
                try {
                    Loader<?> existingLoader = loader.getLoaderManager().getLoader(loader.getLoaderId());
                    Bundle args = new Bundle(2);
                    args.putString(EmailCheckLoaderHelper.ARG_EMAIL, value);
                    args.putBoolean(EmailCheckLoaderHelper.ARG_ASYNC, async);
                    if (existingLoader instanceof TokenLoader) {
                        TokenLoader tokenLoader = (TokenLoader) existingLoader;
                        String pendingEmail = tokenLoader.value;
                        // Passes true only when value matches neither the loader's cachedValue nor
                        // its value, so checking a new address gives true and repeating the same
                        // one gives false.
                        if (!Objects.equals(value, tokenLoader.cachedValue)
                                && !Objects.equals(value, pendingEmail)) {
                            loader.load(args, true);
                        } else {
                            loader.load(args, false);
                        }
                    } else {
                        loader.load(args, false);
                    }
                } catch (IllegalStateException e) {
                    // The exception is swallowed so email is still recorded below.
                    e.getMessage();
                }
            }
        }
        email = value;
    }

    public void saveState(Bundle outState) {
        outState.putBoolean(KEY_FOCUS_CHANGED, focusChanged);
        outState.putBoolean(KEY_TEXT_CHANGED, textChanged);
        outState.putString(KEY_EMAIL_TIP, tipEmail);
        outState.putString(KEY_EMAIL, email);
    }

    /**
     * restoring is set even for a null bundle, so the next text change is still not counted;
     * reconnect runs only when state was read.
     */
    public void restoreState(Bundle savedInstanceState) {
        restoring = true;
        if (savedInstanceState != null) {
            focusChanged = savedInstanceState.getBoolean(KEY_FOCUS_CHANGED);
            textChanged = savedInstanceState.getBoolean(KEY_TEXT_CHANGED);
            tipEmail = savedInstanceState.getString(KEY_EMAIL_TIP);
            email = savedInstanceState.getString(KEY_EMAIL);
        } else {
            return;
        }
        EmailCheckLoaderHelper registrationLoader = this.loader;
        if (registrationLoader != null) {
            registrationLoader.reconnect();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        AutoCompleteTextView textView = (AutoCompleteTextView) editTextRef.get();
        // Touching any other view takes focus off the email field, which runs the blur check in
        // onFocusChange; returning false lets the touch reach the view.
        if (textView != null && v != textView && textView.hasFocus()) {
            textView.clearFocus();
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        AutoCompleteTextView textView = (AutoCompleteTextView) editTextRef.get();
        // Only a blur of the email field with non-blank trimmed text starts a check, with async
        // false unlike checkEmail.
        if (v == textView && !hasFocus) {
            final String emailTrimmed = CommonUtils.getTrimmedText(textView);
            if (!TextUtils.isEmpty(emailTrimmed)) {
                focusChanged = true;
                updateEmail(emailTrimmed, false);
            }
        }
    }

    public void checkEmail(String email) {
        // An empty address, or one equal to the last email or the tip, hides the tip and reports
        // it cleared; with no listener the method falls through and checks anyway.
        if (TextUtils.isEmpty(email)
                || Objects.equals(email, this.email)
                || Objects.equals(email, this.tipEmail)) {
            EmailSuggestionListener callback = this.listener;
            if (callback != null) {
                callback.setTipVisible(false);
                callback.onEmailCleared();
                return;
            }
        }
        this.pending = true;
        updateEmail(email, true);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        EmailSuggestionListener callback = this.listener;
        // The tip text is copied into the field, then the same hide-and-reset as in
        // afterTextChanged follows.
        if (viewId == R.id.action_accept) {
            final TextView tipTextView = this.tipView.findViewById(R.id.email_check);
            if ((!TextUtils.isEmpty(tipTextView.getText()))) {
                String email = tipTextView.getText().toString();
                AutoCompleteTextView editText = (AutoCompleteTextView) editTextRef.get();
                if (editText != null) {
                    editText.setText(email);
                }
                if (callback != null) {
                    callback.onSuggestionAccepted();
                }
                if (tipView != null) {
                    tipView.setVisibility(View.GONE);
                }
                setErrorState(false);
                focusChanged = false;
                textChanged = false;
            }
        } else if (viewId == R.id.action_dismiss) {
            // The tip is hidden on dismiss only when a listener is attached.
            if (callback != null) {
                callback.onTipDismissed();
                tipView.setVisibility(View.GONE);
            }
        }
    }
}
