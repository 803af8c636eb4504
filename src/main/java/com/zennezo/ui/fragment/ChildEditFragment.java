/*
 * Shows and edits the name, birth date, gender, relationship and birth experience of a child that
 * is active and has a reported birth. Input comes from clicks, spinner selections, the date picker
 * callback and dialog buttons. Each updateX method compares the new value with the current target
 * child and passes a modified copy to updateChild under an action id: 0 name, 1 gender, 2
 * birthday, 3 relationship, 4 birth experience, 5 deactivate. The loader helper created in
 * onViewCreated reports start and completion, which toggle progress and UI state, track successful
 * actions and show the saved snackbar. Each spinner starts with an "unknown" entry, which is
 * removed once a known value is bound or chosen.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.auth.AccountInfo;
import com.zennezo.content.ContentUtils;
import com.zennezo.content.loaders.ChildUpdateOrInsertLoader;
import com.zennezo.content.model.Child;
import com.zennezo.ui.fragment.dialogs.ChangeBabyNameDialogFragment;
import com.zennezo.ui.fragment.dialogs.DialogClickListener;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.zennezo.ui.fragment.dialogs.RemoveChildDialogFragment;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.ResourcePair;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * A fragment to edit the data about a child.
 */
public class ChildEditFragment
        extends SettingsMainPregnancyChildFragment.BaseSettingsChildFragment
        implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        DatePickerDialogFragment.OnDateSetListenerProvider, DatePickerDialog.OnDateSetListener,
        DialogClickListener, View.OnTouchListener {
    public static final String TAG = FragmentUtils.getTag(ChildEditFragment.class);
    /**
     * Argument key for an action to run when the view is first created. Value 1 opens the birth
     * date picker, and any other value does nothing.
     */
    public static final String ACTION_TYPE_KEY = TAG.concat(".ACTION_TYPE");

    public TextView birthDateView;
    public View birthDateParentView;
    public TextView babyNameView;

    public Spinner genderSpinner;
    public Spinner relationshipSpinner;
    public Spinner birthExperienceSpinner;

    public View removeProfileView;

    /**
     * Index of the last entry of each spinner's source array, set in initUI. removeSpinnerItem
     * uses it only to tell whether the unknown entry is still present.
     */
    public int genderUnknownPosition;
    public int relationshipUnknownPosition;
    public int birthExperienceUnknownPosition;

    /**
     * Null until onViewCreated runs. Every update method returns without effect while it is null.
     */
    public ChildUpdateOrInsertLoader.Helper updateOrInsertHelper;

    public ChildEditFragment() {
    }

    /**
     * Called only when savedInstanceState is null, so a recreated fragment does not reopen the
     * picker a second time.
     */
    public final void processArguments(@Nullable Bundle arguments) {
        if (arguments != null) {
            if (arguments.containsKey(ACTION_TYPE_KEY)) {
                int actionType = arguments.getInt(ACTION_TYPE_KEY, 0);
                switch (actionType) {
                    case 1:
                        showBirthDatePicker();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public DatePickerDialog.OnDateSetListener getOnDateSetListener(int requestCode) {
        return this;
    }

    /**
     * Only "f" and "m" count as known. Null, empty, "unknown" or any other string returns true.
     */
    public static boolean isGenderUnknown(@Nullable String gender) {
        if (TextUtils.isEmpty(gender)) {
            return true;
        }
        switch (gender) {
            case "f":
            case "m":
                return false;
        }
        return true;
    }

    public static boolean isRelationshipUnknown(int relationship) {
        return relationship == 0;
    }

    public static boolean isBirthExperienceUnknown(int birthExperience) {
        return birthExperience == 0;
    }

    /**
     * The count check stands for "unknown entry not yet removed". With three genders the unknown
     * index is 2, and a count of 3 passes. After one removal the count is 2, which is not greater
     * than 2, so the method does nothing. The entry is found by key with equals, so the integer
     * spinners match the boxed 0 only against Integer keys. Only the first match is removed.
     */
    public static void removeSpinnerItem(
            @Nullable Spinner spinner, int unknownItemPosition, @NonNull Object unknowValue) {
        if (spinner != null && spinner.getCount() > unknownItemPosition) {
            for (int i = 0, length = spinner.getCount(); i < length; i++) {
                @SuppressWarnings("unchecked")
                ResourcePair.SimplePair<Object> pair =
                        (ResourcePair.SimplePair<Object>)spinner.getItemAtPosition(i);
                if (unknowValue.equals(pair.getKey())) {
                    @SuppressWarnings("unchecked")
                    ArrayAdapter<ResourcePair.SimplePair> adapter =
                            (ArrayAdapter<ResourcePair.SimplePair>)spinner.getAdapter();
                    adapter.remove(pair);
                    break;
                }
            }
        }
    }

    /**
     * The pairs are copied into an ArrayList because ArrayAdapter.remove changes the backing list,
     * and a fixed-size list built from an array would reject that. This fragment listens for both
     * selection and touch, so spinner use can be gated on authorization in onTouch.
     */
    public final void setupSpinner(
            @NonNull Spinner spinner, @NonNull ResourcePair.SimplePair<?>[] pairs) {
        List<ResourcePair.SimplePair<?>> pairsList = new ArrayList<>(pairs.length);
        Collections.addAll(pairsList, pairs);
        ArrayAdapter<ResourcePair.SimplePair<?>> adapter =
                new ArrayAdapter<>(
                        spinner.getContext(),
                        R.layout.spinner_item_settings,
                        android.R.id.text1,
                        pairsList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        spinner.setOnTouchListener(this);
    }

    /**
     * Removal is saved as an update with active set to false under action id 5. onStart and
     * onComplete handle this id apart from the others.
     */
    public final void deactivateChild() {
        if (!getCached().isAuthorized()) {
            requestAuthPrompt(1, Bundle.EMPTY);
            return;
        }
        if (updateOrInsertHelper != null) {
            try {
                // requireTargetChild can throw IllegalStateException. The update is then dropped
                // with no change and no message.
                Child child = requireTargetChild();
                Child newChild = child.copy().setActive(false);
                updateChild(
                        5,
                        getCached().getAccount(),
                        child,
                        newChild
                );
            } catch (IllegalStateException ex) {
                // No-op
            }
        }
    }

    public final void updateGender(String newGender) {
        if (updateOrInsertHelper != null) {
            try {
                Child child = requireTargetChild();
                String oldGender = child.getGender();
                // The first known choice replaces an unknown gender. The unknown entry is removed,
                // then the new key is selected again, so the selection matches the adapter after
                // it has changed.
                if (!TextUtils.equals(newGender, oldGender)) {
                    if (isGenderUnknown(oldGender)) {
                        clearGenderSelection();
                        SettingsMainPregnancyChildFragment.selectSpinner(genderSpinner, newGender);
                    }
                    Child newChild = child.copy().setGender(newGender);
                    updateChild(
                            1,
                            getCached().getAccount(),
                            child,
                            newChild
                    );
                }
            } catch (IllegalStateException ex) {
                // No-op
            }
        }
    }

    public final void updateName(@Nullable String name) {
        if (updateOrInsertHelper != null) {
            try {
                Child child = requireTargetChild();
                if (!TextUtils.equals(name, child.getName())) {
                    // The new name goes through optString, with the default baby name for a
                    // reported birth as the fallback.
                    Child newChild = child.copy().setName(
                            ContentUtils.optString(name, AccountInfo.getDefaultBabyName(child.isReportedBirth())));
                    updateChild(
                            0,
                            getCached().getAccount(),
                            child,
                            newChild
                    );
                }
            } catch (IllegalStateException ex) {
                // No-op
            }
        }
    }

    public final void updateBirthday(long birthDate) {
        // Long.MIN_VALUE is treated as "no date" and nothing is saved.
        if (updateOrInsertHelper != null && birthDate != Long.MIN_VALUE) {
            try {
                Child child = requireTargetChild();
                // The comparison is on exact milliseconds. A date from onDateSet carries the
                // current time of day, so it differs from the stored value unless that matches to
                // the millisecond.
                if (birthDate != child.getBirthday()) {
                    Child newChild = child.copy().setBirthday(birthDate);
                    updateChild(
                            2,
                            getCached().getAccount(),
                            child,
                            newChild
                    );
                }
            } catch (IllegalStateException ex) {
                // No-op
            }
        }
    }

    public final void updateBirthExperience(int newBirthExperience) {
        if (updateOrInsertHelper != null) {
            try {
                Child child = requireTargetChild();
                int oldBirthExperience = child.getBirthExperience();
                if (oldBirthExperience != newBirthExperience) {
                    // Same pattern as for gender: a first known value removes the unknown entry
                    // and reselects by key.
                    if (isBirthExperienceUnknown(oldBirthExperience)) {
                        clearBirthExperienceSelection();
                        SettingsMainPregnancyChildFragment.selectSpinner(birthExperienceSpinner, newBirthExperience);
                    }
                    Child newChild = child.copy().setBirthExperience(newBirthExperience);
                    updateChild(
                            4,
                            getCached().getAccount(),
                            child,
                            newChild
                    );
                }
            } catch (IllegalStateException ex) {
                // No-op
            }
        }
    }

    public final void updateRelationship(int newRelationship) {
        if (updateOrInsertHelper != null) {
            try {
                Child child = requireTargetChild();
                int oldRelationship = child.getRelationship();
                if (oldRelationship != newRelationship) {
                    // Same pattern as for gender: a first known value removes the unknown entry
                    // and reselects by key.
                    if (isRelationshipUnknown(oldRelationship)) {
                        clearRelationshipSelection();
                        SettingsMainPregnancyChildFragment.selectSpinner(relationshipSpinner, newRelationship);
                    }
                    Child newChild = child.copy().setRelationship(newRelationship);
                    updateChild(
                            3,
                            getCached().getAccount(),
                            child,
                            newChild
                    );
                }
            } catch (IllegalStateException ex) {
                // No-op
            }
        }
    }

    /**
     * Gender keys are strings, so its unknown key is "unknown". The two integer spinners use 0,
     * the value that isRelationshipUnknown and isBirthExperienceUnknown treat as unknown.
     */
    public final void clearGenderSelection() {
        removeSpinnerItem(genderSpinner, genderUnknownPosition, "unknown");
    }

    public final void clearRelationshipSelection() {
        removeSpinnerItem(
                relationshipSpinner, relationshipUnknownPosition, 0);
    }

    public final void clearBirthExperienceSelection() {
        removeSpinnerItem(birthExperienceSpinner, birthExperienceUnknownPosition,
                0);
    }

    public final void updateBirthDateText(long birthDate) {
        String birthDateText = formatDueDate(birthDate);
        birthDateView.setText(birthDateText);
    }

    /**
     * Authorization is checked before anything else. The tag lookup stops a second picker from
     * being added while one is already showing, for example after a double tap.
     */
    public final void showBirthDatePicker() {
        if (!getCached().isAuthorized()) {
            requestAuthPrompt(1, Bundle.EMPTY);
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        String tag = DatePickerDialogFragment.TAG;
        DialogFragment fragment = (DialogFragment)fm.findFragmentByTag(tag);
        if (fragment == null) {
            Child child;
            try {
                child = requireTargetChild();
            } catch (IllegalStateException ex) {
                return;
            }
            Calendar now = Calendar.getInstance();
            // The current time is read before the same Calendar is reset to the child's birthday.
            // It is then used as the upper bound of the picker range, with Long.MIN_VALUE as the
            // lower bound.
            long nowInMillis = now.getTimeInMillis();
            now.setTimeInMillis(child.getBirthday());
            Bundle arguments = DatePickerDialogFragment.constructArgs(
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH)
            );
            DatePickerDialogFragment.setRange(arguments, Long.MIN_VALUE, nowInMillis);
            DatePickerDialogFragment.getInstance(arguments).show(fm, tag);
        }
    }

    public final void showChangeNameDialog() {
        if (!getCached().isAuthorized()) {
            requestAuthPrompt(1, Bundle.EMPTY);
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        String tag = ChangeBabyNameDialogFragment.TAG;
        if (fm.findFragmentByTag(tag) == null) {
            try {
                // The dialog is filled with the current name. Its confirmed result comes back
                // through onRightButtonClick.
                String oldBabyName = requireTargetChild().getName();
                ChangeBabyNameDialogFragment.getInstance(oldBabyName).show(fm, tag);
            } catch (IllegalStateException ex) {
                // No-op
            }
        }
    }

    /**
     * No authorization check here. deactivateChild runs the check when the dialog is confirmed.
     */
    public final void showRemoveChildDialog() {
        FragmentManager fm = getChildFragmentManager();
        String tag = RemoveChildDialogFragment.TAG;
        if (fm.findFragmentByTag(tag) == null) {
            RemoveChildDialogFragment.getInstance(getContext()).show(fm, tag);
        }
    }

    /**
     * Tracks success for ids 0, 1, 2 and 5 only. Relationship (3) and birth experience (4) updates
     * are not tracked here.
     */
    public final void trackAction(int loaderId) {
        switch (loaderId) {
            case 0:
                getTrackingManager().trackPersonalizeBabyName(
                        getTrackingSection(),
                        getTrackingScreen()
                );
                break;
            case 1:
                getTrackingManager().trackPersonalizeBabyGender(
                        getTrackingSection(),
                        getTrackingScreen()
                );
                break;
            case 2:
                getTrackingManager().trackUpdateBabyBirthday(
                        getTrackingSection(),
                        getTrackingScreen()
                );
                break;
            case 5:
                getTrackingManager().trackRemoveChild(getTrackingSection(), getTrackingScreen());
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_settings_child_details_content,
                container,
                false
        );
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);

        // Helper callbacks arrive per loader id and drive the UI state, tracking and messages for
        // every update.
        updateOrInsertHelper = new ChildUpdateOrInsertLoader.Helper(
                requireContext(), LoaderManager.getInstance(this)) {
            @Override
            public void onComplete(
                    Loader<ChildUpdateOrInsertLoader.Response> loader,
                    @Nullable ChildUpdateOrInsertLoader.Response response) {
                // Success only when a response exists and its data is Boolean.TRUE. A null
                // response or null data counts as failure.
                boolean result = response != null && Boolean.TRUE.equals(response.getData());
                int loaderId = loader.getId();
                if (result) {
                    trackAction(loaderId);
                }
                // For a removal, the host is told the removal has finished. On success it is
                // notified of the removed profile and no snackbar is shown. On failure the
                // snackbar reports the result.
                if (loaderId == 5) {
                    getSettingsHost().willRemoveProfile(false);

                    if (result) {
                        notifyProfileRemoved();
                    }

                    if (!result) {
                        showSavedSnackbar(result, updateOrInsertHelper);
                    }
                } else {
                    showSavedSnackbar(result, updateOrInsertHelper);
                }
                // Runs for every result, so the UI disabled in onStart is enabled again even after
                // a failure.
                setProgressEnabled(false);
                setUiEnabled(true);
            }

            @Override
            public void onStart(int loaderId) {
                // Disables the UI while a loader runs, so no second edit starts before the first
                // one finishes.
                setProgressEnabled(true);
                setUiEnabled(false);
                if (loaderId == 5) {
                    getSettingsHost().willRemoveProfile(true);
                }
            }
        };
        updateOrInsertHelper.setTracking(getTrackingSection(), getTrackingScreen());
        // Reattaches to loaders that were still running when the view was destroyed, so their
        // results still reach this helper. Ids 0 to 5 are all reattached here.
        updateOrInsertHelper.reconnect(0);
        updateOrInsertHelper.reconnect(1);
        updateOrInsertHelper.reconnect(2);
        updateOrInsertHelper.reconnect(3);
        updateOrInsertHelper.reconnect(4);
        updateOrInsertHelper.reconnect(5);

        // Runs after the helper exists and has reconnected, so its hasLoader checks can see
        // updates still running.
        bindTargetChild();

        if (savedInstanceState == null) {
            processArguments(getArguments());
        }
    }

    public final void notifyProfileRemoved() {
        getSettingsHost().onRemovedProfile();
    }

    @Override
    public void onTargetChildChanged() {
        super.onTargetChildChanged();
        bindTargetChild();
    }

    @NonNull
    @Override
    public Child onValidateTargetChild(@Nullable Child child) {
        // The superclass validates first. A child that is inactive or has no reported birth makes
        // the host switch mode. The exception is then thrown, which callers such as
        // bindTargetChild catch.
        child = super.onValidateTargetChild(child);
        if (!child.isActive()) {
            getSettingsHost().onUnsupportedMode(AccountInfo.AccountStatus.NO_PREGNANCY);
            throw new IllegalStateException("No birth date/inactive child");
        }
        if (!child.isReportedBirth()) {
            getSettingsHost().onUnsupportedMode(AccountInfo.AccountStatus.PREGNANCY);
            throw new IllegalStateException("Not a child");
        }
        return child;
    }

    /**
     * Requires a non-null helper. Every caller in this class checks for it first.
     */
    public final void updateChild(
            int updateOrInsertActionType,
            Account account,
            Child targetChild,
            Child updatedChild) {
        updateOrInsertHelper.update(
                updateOrInsertActionType,
                account,
                targetChild,
                updatedChild
        );
    }

    public final void bindTargetChild() {
        try {
            // Edits stay disabled while any of loaders 0 to 5 is still in flight, and also
            // before the helper exists. A child rejected by validation leaves the whole UI
            // disabled.
            setUiEnabled(updateOrInsertHelper != null
                    && !updateOrInsertHelper.hasLoader(1)
                    && !updateOrInsertHelper.hasLoader(0)
                    && !updateOrInsertHelper.hasLoader(2)
                    && !updateOrInsertHelper.hasLoader(3)
                    && !updateOrInsertHelper.hasLoader(4)
                    && !updateOrInsertHelper.hasLoader(5));
            // Throws IllegalStateException for a child that fails validation. The catch below then
            // disables the UI.
            Child child = requireTargetChild();
            updateBirthDateText(child.getBirthday());
            babyNameView.setText(child.getName());
            String gender = child.getGender();
            // The unknown entry is removed only when the value is known. An unknown value keeps
            // the entry so selectSpinner can select it.
            if (!isGenderUnknown(gender)) {
                clearGenderSelection();
            }
            SettingsMainPregnancyChildFragment.selectSpinner(genderSpinner, gender);
            int relationship = child.getRelationship();
            if (!isRelationshipUnknown(relationship)) {
                clearRelationshipSelection();
            }
            SettingsMainPregnancyChildFragment.selectSpinner(relationshipSpinner, relationship);
            int birthExperience = child.getBirthExperience();
            if (!isBirthExperienceUnknown(birthExperience)) {
                clearBirthExperienceSelection();
            }
            SettingsMainPregnancyChildFragment.selectSpinner(birthExperienceSpinner, birthExperience);
        } catch (IllegalStateException ex) {
            setUiEnabled(false);
        }
    }

    /**
     * Uses the views found in initUI, so it must not run before initUI.
     */
    @Override
    public void setUiEnabled(boolean enabled) {
        super.setUiEnabled(enabled);
        babyNameView.setEnabled(enabled);
        genderSpinner.setEnabled(enabled);
        birthDateParentView.setEnabled(enabled);
        birthDateView.setEnabled(enabled);
        relationshipSpinner.setEnabled(enabled);
        birthExperienceSpinner.setEnabled(enabled);
        removeProfileView.setEnabled(enabled);
    }

    public final void initUI(View view) {
        babyNameView = view.findViewById(R.id.baby_name);
        babyNameView.setOnClickListener(this);
        final Context ctx = view.getContext();
        genderSpinner = view.findViewById(R.id.baby_gender_pick);
        ResourcePair.SimplePair<?>[] genders =
                ResourcePair.STRING.getPairs(
                        ctx, R.array.baby_genders_child_unknown_keys, R.array.baby_genders_child_unknown);
        // Assumes the unknown entry is the last item of each resource array.
        genderUnknownPosition = genders.length - 1;
        setupSpinner(genderSpinner, genders);

        birthDateView = view.findViewById(R.id.birth_date);
        birthDateParentView = view.findViewById(R.id.birth_date_parent);
        birthDateParentView.setOnClickListener(this);

        relationshipSpinner = view.findViewById(R.id.relationship_pick);
        ResourcePair.SimplePair<?>[] relationships =
                ResourcePair.INTEGER.getPairs(
                        ctx, R.array.baby_relationships_unknown_keys, R.array.baby_relationships_unknown);
        relationshipUnknownPosition = relationships.length - 1;
        setupSpinner(relationshipSpinner, relationships);

        birthExperienceSpinner = view.findViewById(R.id.birth_experience_pick);
        ResourcePair.SimplePair<?>[] birthExperience =
                ResourcePair.INTEGER.getPairs(
                        ctx, R.array.baby_birth_experience_unknown_keys, R.array.baby_birth_experience_unknown);
        birthExperienceUnknownPosition = birthExperience.length - 1;
        setupSpinner(birthExperienceSpinner, birthExperience);

        removeProfileView = view.findViewById(R.id.remove_profile);
        removeProfileView.setOnClickListener(this);

        getSettingsHost().playHeaderAnimation(R.raw.child_edit_animation, null,
                PregnancyEditFragment.buildHeaderOptions(ctx.getResources()));

        // getSupportActionBar is assumed to return an action bar for this activity.
        UIUtils.getSupportActionBar(getActivity()).setTitle(R.string.title_child_details);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.baby_name:
                showChangeNameDialog();
                break;
            case R.id.birth_date_parent:
                showBirthDatePicker();
                break;
            case R.id.remove_profile:
                showRemoveChildDialog();
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set, so the hours, minutes, seconds and milliseconds stay
        // those of the moment of the call.
        calendar.set(year, month, dayOfMonth);
        long timestamp = calendar.getTimeInMillis();
        // The label shows the picked date at once, before the save result arrives.
        updateBirthDateText(timestamp);
        updateBirthday(timestamp);
    }

    @Override
    public void onLeftButtonClick(Dialogs dialogId, Bundle args) {
    }

    @Override
    public void onRightButtonClick(Dialogs dialogId, Bundle args) {
        switch (dialogId) {
            case CHANGE_BABY_NAME:
                // The right button confirms the dialog. The name dialog's result is read from
                // args, and the remove dialog starts deactivation.
                updateName(ChangeBabyNameDialogFragment.getBabyName(args));
                break;
            case REMOVE_CHILD:
                deactivateChild();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When unauthorized, ACTION_DOWN is consumed so the spinner does not open. ACTION_UP then
        // shows the auth prompt. When authorized, false lets the spinner handle the touch as
        // usual.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!getCached().isAuthorized()) {
                return true;
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!getCached().isAuthorized()) {
                requestAuthPrompt(1, Bundle.EMPTY);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selections made in code also arrive here, for example from bindTargetChild. They save
        // nothing when the key equals the stored value, because each updateX method compares
        // first.
        if (position != AdapterView.INVALID_POSITION && view != null) {
            if (parent == genderSpinner) {
                @SuppressWarnings("unchecked")
                ResourcePair.SimplePair<String> pair =
                        (ResourcePair.SimplePair<String>)parent.getItemAtPosition(position);
                updateGender(pair.getKey());
            } else if (parent == relationshipSpinner) {
                @SuppressWarnings("unchecked")
                ResourcePair.SimplePair<Integer> pair =
                        (ResourcePair.SimplePair<Integer>)parent.getItemAtPosition(position);
                updateRelationship(pair.getKey());
            } else if (parent == birthExperienceSpinner) {
                @SuppressWarnings("unchecked")
                ResourcePair.SimplePair<Integer> pair =
                        (ResourcePair.SimplePair<Integer>)parent.getItemAtPosition(position);
                updateBirthExperience(pair.getKey());
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
