/*
 * Inflates real account layouts under the app theme, types into a TextInputLayout's EditText, and
 * checks both the boolean result and the error text shown on the layout. Most tests run the checks
 * through Validator with TextInputLayoutVerifiable wrappers; the code field uses FieldValidator
 * instead. Each test first validates a failing value, then sets valid text on the same EditText
 * and validates again, so the earlier error must actually be cleared. The field and error helpers
 * are shared by every test.
 */
package com.zennezo.utils.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.textfield.TextInputLayout;
import com.qualalia.view.R;
import com.zennezo.utils.validation.rules.EmailRegexRule;
import com.zennezo.utils.validation.rules.LengthRule;
import com.zennezo.utils.validation.rules.NotEmptyRule;
import com.zennezo.utils.validation.rules.PasswordRegexRule;
import com.zennezo.utils.validation.rules.UserNameRule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.forms.FieldValidator;
import app.forms.ValidationRule;
import app.validation.SixDigitValidator;

/**
 * The sign-in, new-password, username and code fields, in the app's own layouts, checked with the
 * rules the account screens put on them: each failure shows that rule's own message on the field,
 * and a valid value clears it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountFieldRulesTest {

    /**
     * Rebuilt before each test; the Material text fields in these layouts need a compatible theme
     * to inflate.
     */
    private Context context;

    @Before
    public void theme() {
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    }

    private TextInputLayout field(int layout, int wrapperId, String text) {
        // Inflated without a parent; only the wrapper view is used.
        View root = LayoutInflater.from(context).inflate(layout, null, false);
        TextInputLayout wrapper = root.findViewById(wrapperId);
        // Text goes into the layout's own EditText, which is what the rules read.
        EditText edit = wrapper.getEditText();
        edit.setText(text);
        return wrapper;
    }

    private static String error(TextInputLayout wrapper) {
        CharSequence error = wrapper.getError();
        // null means no error is shown; otherwise the text is converted to a String so it compares
        // with getString.
        return error == null ? null : error.toString();
    }

    /** LoginPasswordFragment: an empty (or blank) password is refused with its own message. */
    @Test
    public void blankPasswordAtSignInShowsTheSignInMessage() {
        // Three spaces: the test relies on the rule refusing blank text as well as empty text.
        TextInputLayout password = field(R.layout.fragment_login_password, R.id.password_wrapper, "   ");
        Validator validator = new Validator(context);
        validator.add(new TextInputLayoutVerifiable(password, false,
                new NotEmptyRule(R.string.error_invalid_password_empty, true)));

        assertFalse(validator.validate());
        assertEquals(context.getString(R.string.error_invalid_password_empty), error(password));

        password.getEditText().setText("secret");
        assertTrue(validator.validate());
        assertNull(error(password));
    }

    /** LoginEmailFragment: EmailRegexRule's default message; spaces around an address are fine. */
    @Test
    public void emailAtSignInNeedsAnAddress() {
        // No dot after the @, so the address fails the pattern.
        TextInputLayout email = field(R.layout.fragment_login_email, R.id.email_wrapper, "mother@example");
        Validator validator = new Validator(context);
        validator.add(new TextInputLayoutVerifiable(email, false, true, new EmailRegexRule()));

        assertFalse(validator.validate());
        assertEquals(context.getString(R.string.error_invalid_email), error(email));

        // Empty text also fails, with only the regex rule attached.
        email.getEditText().setText("");
        assertFalse(validator.validate());

        // Surrounding spaces are accepted.
        email.getEditText().setText(" mother@example.com ");
        assertTrue(validator.validate());
        assertNull(error(email));
    }

    /**
     * ResetPasswordNewPasswordFragment: 8 to 30 characters without spaces, every rule with the
     * reset message; the first failing field takes focus.
     */
    @Test
    public void newPasswordIsEightToThirtyCharactersWithoutSpaces() {
        TextInputLayout password = field(R.layout.fragment_login_password, R.id.password_wrapper, "short");
        int message = R.string.error_invalid_password_reset;
        Validator validator = new Validator(context);
        // All three rules share one message, so only the result and the message, not which rule
        // failed, are checked.
        validator.add(new TextInputLayoutVerifiable(password, false, true,
                new NotEmptyRule(message, true),
                new LengthRule(8, 30, message),
                new PasswordRegexRule(message)));

        // One value per limit: empty; "short" with 5 characters, under 8; "has a space" with 11
        // characters, which passes length but contains spaces; and 31 characters, over 30.
        for (String bad : new String[]{"", "short", "has a space", "x123456789012345678901234567890"}) {
            password.getEditText().setText(bad);
            // The bad value doubles as the assertion message, so a failure names it.
            assertFalse(bad, validator.validate());
            assertEquals(bad, context.getString(message), error(password));
        }
        // 11 characters with no spaces passes all three rules.
        password.getEditText().setText("longenough1");
        assertTrue(validator.validate());
        assertNull(error(password));
    }

    /** ChangeUsernameDialogFragment: the length rule speaks first, then the character rule. */
    @Test
    public void usernameRulesEachGiveTheirOwnMessage() {
        // "ab" is 2 characters, under the minimum of 3, so the length message appears.
        TextInputLayout username = field(R.layout.dialogfragment_change_username, R.id.username_wrapper, "ab");
        Validator validator = new Validator(context);
        validator.add(new TextInputLayoutVerifiable(username, false, true,
                new LengthRule(3, 25, R.string.error_username_length),
                new UserNameRule(R.string.error_username)));

        assertFalse(validator.validate());
        assertEquals(context.getString(R.string.error_username_length), error(username));

        // 8 characters passes length, but the space and "!" fail the character rule.
        username.getEditText().setText("new mum!");
        assertFalse(validator.validate());
        assertEquals(context.getString(R.string.error_username), error(username));

        // Letters, a digit, an underscore and a hyphen are all accepted.
        username.getEditText().setText("New_Mum-2");
        assertTrue(validator.validate());
        assertNull(error(username));
    }

    /** The verification code (EnterCodeFragment): six characters once trimmed. */
    @Test
    public void verificationCodeHasSixDigits() {
        // The password layout is reused as a plain text field; "12345" has only five digits.
        TextInputLayout code = field(R.layout.fragment_login_password, R.id.password_wrapper, "12345");
        // FieldValidator stands alone and takes the context at each isValid call.
        FieldValidator validator = new FieldValidator(code, false, new ValidationRule[]{new SixDigitValidator()});

        assertFalse(validator.isValid(context));
        assertEquals(context.getString(R.string.lbl_err_six_digits), error(code));

        // Six digits once the surrounding spaces are trimmed.
        code.getEditText().setText(" 123456 ");
        assertTrue(validator.isValid(context));
        assertNull(error(code));
    }
}
