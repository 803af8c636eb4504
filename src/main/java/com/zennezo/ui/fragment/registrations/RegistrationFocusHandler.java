/*
 * Builds the keyboard navigation chain for the registration form. It finds email, password,
 * username, zip code, postal code and child name in the given root view, in that order, and lets
 * the base class keep the visible ones. Next/Done listeners go only on email, zip code, postal
 * code and child name, so password and username get the IME options but no listener.
 */
package com.zennezo.ui.fragment.registrations;

import android.view.View;
import android.widget.EditText;

import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.List;

public class RegistrationFocusHandler extends BaseRegistrationFocusHandler {

    @Override
    public void init(View context) {
        List<EditText> inputs = new ArrayList<>();

        EditText emailEditText = context.findViewById(R.id.email);
        EditText passwordEditText = context.findViewById(R.id.password);
        EditText usernameEditText = context.findViewById(R.id.username);
        EditText zipCodeEditText = context.findViewById(R.id.zip_code);
        EditText postalCodeEditText = context.findViewById(R.id.postal_code);
        EditText childNameEditText = context.findViewById(R.id.child_name);

        addFieldsToStructure(inputs, emailEditText, passwordEditText, usernameEditText,
                zipCodeEditText, postalCodeEditText, childNameEditText);

        addNextStepAction(inputs, emailEditText);
        addNextStepAction(inputs, zipCodeEditText);
        addNextStepAction(inputs, postalCodeEditText);
        addNextStepAction(inputs, childNameEditText);
    }
}
