package forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.view.ContextThemeWrapper;

import com.zennezo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import app.forms.AddressFieldState;
import app.forms.FieldValidator;
import app.forms.ValidationRule;
import app.validation.LengthValidator;

/**
 * The report screen's form, in its own layout and with the rules it puts on its fields: a reason
 * picked in the spinner, and a description that is given and at most 2000 characters long. A
 * failing field shows its rule's message; a valid form clears every error (the screen runs the same
 * checks through its form, MiscHelpers kind 1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportFormRulesTest {

    private Context context;
    private Spinner spinner;
    private EditText message;
    private SpinnerFieldValidator reason;
    private FieldValidator description;

    @Before
    public void form() {
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.qualalia.view.R.style.AppTheme);
        View root = LayoutInflater.from(context).inflate(R.layout.v_c_act_report_violation, null, false);
        spinner = root.findViewById(R.id.spinner);
        message = root.findViewById(android.R.id.edit);
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,
                Arrays.asList(context.getResources().getStringArray(R.array.mama_violations))));
        reason = new SpinnerFieldValidator(context, spinner, new ValidationRule[]{
                new AddressFieldState(R.string.mamaReportViolationMandatoryError, null, false)});
        description = new FieldValidator(message, new ValidationRule[]{
                new AddressFieldState(R.string.mamaReportViolationTextMandatoryError, null, true),
                new LengthValidator(0, 2000, R.string.commentTextLengthError, null, true)});
    }

    /** As the screen's form checks them: every field, each showing its own first failure. */
    private boolean formIsValid() {
        boolean reasonValid = reason.isValid(context);
        boolean descriptionValid = description.isValid(context);
        return reasonValid && descriptionValid;
    }

    @Test
    public void blankDescriptionIsRejected() {
        message.setText("   ");
        assertFalse(formIsValid());
        assertEquals(context.getString(R.string.mamaReportViolationTextMandatoryError),
                String.valueOf(message.getError()));
    }

    @Test
    public void overlongDescriptionIsRejected() {
        char[] text = new char[2001];
        Arrays.fill(text, 'a');
        message.setText(new String(text));
        assertFalse(formIsValid());
        assertEquals(context.getString(R.string.commentTextLengthError), String.valueOf(message.getError()));
    }

    @Test
    public void reasonAndDescriptionPass() {
        message.setText("   ");
        formIsValid();
        message.setText("Spam links in every reply");
        assertTrue(formIsValid());
        assertNull(message.getError());
    }

    @Test
    public void spinnerValueIsTheChosenReason() {
        spinner.setSelection(2);
        SpinnerFieldValidator field = new SpinnerFieldValidator(context, spinner, null);
        assertEquals(context.getResources().getStringArray(R.array.mama_violations)[2], field.getValue());
    }
}
