/*
 * Signs a new parent up through WelcomeStagePickerActivity and RegisterActivity against a
 * BackendServer started for each test, with Remote Config turning the offers step on, and then
 * works the OffersFragment's list of offer cards. card finds a card by its title again each time
 * it is needed, because scrolling recycles rows. find and shows search a view tree depth-first,
 * and type fills either a plain text field or the field inside a TextInputLayout. Submissions are
 * checked in the backend's "leadgen_offer_submissions" store, which must stay empty until the form
 * passes its checks.
 */
package app.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.qualalia.view.R;
import com.zennezo.abtest.FirebaseABProvider;
import com.zennezo.ui.RegisterActivity;
import com.zennezo.ui.WelcomeStagePickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import backend.BackendServer;
import host.Host;

/**
 * Registration's offers step (Remote Config turns it on): a new parent who signs up sees the
 * backend's offers for her child's age; a lead-gen offer sent with a required field left empty
 * shows that field's message and is not sent; filled in, it is sent and leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationOffersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // A backend per test means the submission store starts empty, which the count assertions
        // rely on.
        backend = BackendServer.start(tmp.getRoot());
        Host.connect(app);
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void newParentSendsALeadGenOfferOnceItsRequiredFieldIsFilled() throws Exception {
        RegisterActivity register = signUpToTheOffers();
        RecyclerView list = step(register).requireView().findViewById(android.R.id.list);
        View[] guide = new View[1];
        assertTrue("no guide offer", Host.waitFor(() -> (guide[0] = card(list, "Cord blood banking guide")) != null));
        // Checks that the first card takes more than half the list's width.
        assertTrue(list.getChildAt(0).getWidth() > list.getWidth() / 2);

        // The footer sends the offer while the phone number is still empty, so the test expects a
        // message and nothing stored.
        guide[0].findViewById(R.id.footer).performClick();
        Host.idle(500);
        // The card is looked up again, since the row found earlier may have been recycled since.
        assertTrue("no message", shows(card(list, "Cord blood banking guide"), "Please enter your phone number."));
        assertEquals(0, backend.store.list("leadgen_offer_submissions").length());

        // The first EditText in the card, found depth-first, is taken as the phone field.
        TextView phone = find(card(list, "Cord blood banking guide"), android.widget.EditText.class);
        phone.setText("5551234567");
        // the guide shares her name (the offer's userData), which she gives below the phone number
        RecyclerView fields = card(list, "Cord blood banking guide").findViewById(R.id.pager);
        // The pager's children at indexes 1 and 2 take the first and last name; the stored
        // userData.firstName later confirms that "Jane" was sent.
        find(fields.getChildAt(1), android.widget.EditText.class).setText("Jane");
        find(fields.getChildAt(2), android.widget.EditText.class).setText("Doe");
        card(list, "Cord blood banking guide").findViewById(R.id.footer).performClick();
        assertTrue("not sent", Host.waitFor(() -> backend.store.list("leadgen_offer_submissions").length() == 1));
        assertEquals("Jane", backend.store.list("leadgen_offer_submissions").getJSONObject(0).getJSONObject("userData").getString("firstName"));
        // Once the offer is sent it leaves the list, so card finds nothing after scanning every
        // position and returns null.
        assertTrue("still offered", Host.waitFor(() -> card(list, "Cord blood banking guide") == null));
    }

    @Test
    public void anOfferThatNeedsTheAddressAsksForItFirst() throws Exception {
        RegisterActivity register = signUpToTheOffers();
        RecyclerView list = step(register).requireView().findViewById(android.R.id.list);
        assertTrue("no sample box offer", Host.waitFor(() -> card(list, "Free sample box") != null));
        // The card's first CheckBox, found depth-first, is ticked.
        find(card(list, "Free sample box"), android.widget.CheckBox.class).setChecked(true);
        android.widget.AutoCompleteTextView children = find(card(list, "Free sample box"), android.widget.AutoCompleteTextView.class);
        // she picks "1" (the list's first entry is blank)
        children.setText("1", false);
        // Position and id are both 1; the ListView and the View are throwaway arguments the
        // listener is handed.
        children.getOnItemClickListener().onItemClick(new android.widget.ListView(app), new View(app), 1, 1);
        card(list, "Free sample box").findViewById(R.id.footer).performClick();
        Fragment[] dialog = new Fragment[1];
        // The address form is a child fragment of the offers step, found by its tag; a non-null
        // view shows it has been created.
        assertTrue("no address form", Host.waitFor(() ->
                (dialog[0] = step(register).getChildFragmentManager().findFragmentByTag("OffersFragment.ADDRESS_CAPTURE")) != null
                        && dialog[0].getView() != null));
        View form = dialog[0].requireView();

        // Confirming the empty form has to put the first-name prompt on its field and send
        // nothing.
        form.findViewById(R.id.capture_card_action_confirm).performClick();
        Host.idle(500);
        // String.valueOf turns a missing error into "null", so the assertion fails instead of
        // throwing.
        assertEquals(app.getString(R.string.prompt_obsidian_first_name),
                String.valueOf(((TextInputLayout) form.findViewById(R.id.capture_card_first_name)).getError()));
        assertEquals(0, backend.store.list("leadgen_offer_submissions").length());

        type(form, R.id.capture_card_first_name, "Jane");
        type(form, R.id.capture_card_last_name, "Doe");
        type(form, R.id.capture_card_address, "1 Main Street");
        type(form, R.id.capture_card_zip_code, "10001");
        type(form, R.id.capture_card_city, "New York");
        type(form, R.id.capture_card_county, "New York");
        // Idles so the typed text is handled before confirm is pressed.
        Host.idle(500);
        form.findViewById(R.id.capture_card_action_confirm).performClick();
        assertTrue("not sent", Host.waitFor(() -> backend.store.list("leadgen_offer_submissions").length() == 1));
        org.json.JSONObject user = backend.store.list("leadgen_offer_submissions").getJSONObject(0).getJSONObject("userData");
        assertEquals("1 Main Street", user.getString("address1"));
        assertEquals("10001", user.getString("postalCode"));
        // the number of children she picked
        assertEquals("1", backend.store.list("leadgen_offer_submissions").getJSONObject(0).getJSONArray("customData")
                .getJSONObject(0).getJSONArray("selectedValues").getString(0));
    }

    private RegisterActivity signUpToTheOffers() throws Exception {
        // The Remote Config value has to be set before the picker is built, so that registration
        // adds the offers step.
        FirebaseRemoteConfig.getInstance().setRemoteValues(Collections.singletonMap(
                FirebaseABProvider.RC_KEY_REG_LEADDGEN_OFFERS_CONTENT_JSON, "{\"LeadgenOffers\":{\"IsEnabled\":true}}"));
        WelcomeStagePickerActivity picker = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        // The parent button, unlike the pregnant one used elsewhere, leads to the offers for a
        // child's age.
        picker.findViewById(R.id.parent_btn).performClick();
        Intent signUp = shadowOf(picker).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, signUp).setup().get();
        type(register, R.id.name_edit, "new.parent@example.com");
        type(register, R.id.zip_code, "10001");
        Host.idle(1000);
        // Continue is clicked only once it is visible and Host.stateFilled accepts the form.
        assertTrue(Host.waitFor(() -> register.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE && host.Host.stateFilled(register)));
        register.findViewById(R.id.continue_button).performClick();
        // After continue, the offers step must be the fragment in content_layout.
        assertTrue("no offers step", Host.waitFor(() -> step(register) instanceof OffersFragment));
        return register;
    }

    /** Scrolls the list row by row to the offer card that shows the title. */
    private static View card(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to and the main looper idled, so that a layout pass
            // attaches its row before the children are searched.
            list.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Every attached child is checked, not only the one at position i, since a scroll can
            // bring several cards into view.
            for (int c = 0; c < list.getChildCount(); c++) {
                View row = list.getChildAt(c);
                TextView name = row.findViewById(R.id.name);
                // contentEquals compares the title with the CharSequence directly, so spans do not
                // matter.
                if (name != null && title.contentEquals(name.getText())) {
                    return row;
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // A pre-order search: the view itself is tested first, then each child's subtree in order,
        // and the first hit is returned; null means no match anywhere.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T hit = find(((ViewGroup) v).getChildAt(i), type);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    private static Fragment step(RegisterActivity register) {
        return register.getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    private static boolean shows(View v, String text) {
        // isShown is false when the view or any of its ancestors is not visible, so hidden
        // messages do not count.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void type(Activity activity, int id, String text) {
        // Searches the whole window from the decor view.
        type(activity.getWindow().getDecorView(), id, text);
    }

    private static void type(View form, int id, String text) {
        View field = form.findViewById(id);
        // The id must name a TextInputLayout, whose inner EditText is filled, or a TextView.
        TextView edit = field instanceof TextInputLayout ? ((TextInputLayout) field).getEditText() : (TextView) field;
        edit.setText(text);
    }
}
