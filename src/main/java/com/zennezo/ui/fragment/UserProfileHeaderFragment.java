/*
 * A header that shows the signed-in user's avatar, greeting, email and profile-completeness block,
 * and handles taps on the edit, complete-profile and details actions. onViewCreated calls
 * initViews, which finds the views, gets the ConsentStore, registers profileObserver and builds
 * the ProfileCompletenessHelper, and then binds the current profile. Later account events rebind
 * through bindProfile, which isBound limits to the time between initViews and onDestroyView.
 * onDestroyView unregisters the observer and releases the store, and onResume refreshes it.
 */
package com.zennezo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.R;
import com.zennezo.ui.ChangeEmailActivity;
import com.zennezo.ui.CompleteProfileStepsActivity;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.SettingsPersonalizeExperienceActivity;

import app.account.AccountProfile;
import app.ui.widgets.InitialsAvatarDrawable;
import app.imageloader.BitmapShaders;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import app.feed.model.AccountSettings;
import app.consent.ConsentStore;
import transformations.CircleCropDefault;
import app.feed.ui.StatusViews;

public class UserProfileHeaderFragment extends BaseCallbackFragment implements
        View.OnClickListener {

    public ImageView avatarView;
    public TextView nameView;
    public TextView detailView;
    public TextView linkView;
    public TextView greetingView;
    public View firstDivider;
    public View secondDivider;
    /** The header's edit button; optional in the layout (null when absent). */
    @Nullable
    public View editButton;

    /**
     * True from the end of initViews until onDestroyView; bindProfile checks it before touching
     * any view.
     */
    public boolean isBound;
    public ProfileCompletenessHelper completenessHelper;

    /**
     * Set in initViews and released in onDestroyView; the account callbacks check it for null
     * because they can arrive before initViews.
     */
    public ConsentStore consentStore;

    public ImageLoader imageLoader;

    /**
     * Kept in a field so the instance initViews registers is the same one onDestroyView
     * unregisters.
     */
    public final ItemsUpdateListener profileObserver = new ItemsUpdateListener(this);

    /**
     * Null or empty text sets the view to GONE, which removes it from layout instead of leaving a
     * blank row.
     */
    public static void setTextOrHide(@NonNull TextView view, @Nullable String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void onAccountReady(@NonNull AccountProfile p) {
        ConsentStore consentStore = this.consentStore;
        if (consentStore != null) {
            // The store's data is refreshed before rebinding with the presenter's current auth
            // state.
            consentStore.refresh();
        }
        this.bindProfile(p, presenter.getAuthState());
    }

    @Override
    public void onAccountValidated(@NonNull AccountProfile p, @NonNull AccountSettings s) {
        ConsentStore consentStore = this.consentStore;
        if (consentStore != null) {
            // The store is pointed at the validated account before the profile is bound with the
            // new settings.
            consentStore.setAccount(s.account);
        }
        this.bindProfile(p, s);
    }

    @CallSuper
    public void initViews(@NonNull View root) {
        this.imageLoader = BitmapShaders.forFragment(this);
        View button = this.editButton = root.findViewById(R.id.edit_button);
        if (button != null) {
            button.setOnClickListener(this);
        }
        this.avatarView = root.findViewById(R.id.avatar);
        this.greetingView = root.findViewById(R.id.greeting);
        this.nameView = root.findViewById(R.id.name);
        this.detailView = root.findViewById(R.id.details);
        this.linkView = root.findViewById(R.id.details_link);
        // The details link is optional as well, so it gets a listener only when the layout has it.
        if (this.linkView != null) {
            this.linkView.setOnClickListener(this);
        }
        this.secondDivider = root.findViewById(R.id.second_divider);
        this.firstDivider = root.findViewById(R.id.first_divider);
        this.consentStore = ConsentStore.get(root.getContext());
        // The store gets the current account before the observer is registered and before the
        // completeness helper is built on it.
        this.consentStore.setAccount(presenter.getAuthState().account);
        this.consentStore.observers.register(profileObserver);
        this.completenessHelper = new ProfileCompletenessHelper(root, this.consentStore, this);
        // Set last, so bindProfile stays a no-op until every view and the helper exist.
        this.isBound = true;
    }

    public void loadAvatar(@Nullable String name, @Nullable String imageUri) {
        Drawable drawable = this.avatarView.getDrawable();
        // The initials drawable already in the view is reused when there is one, so repeated binds
        // only update its name.
        InitialsAvatarDrawable placeholder = drawable instanceof InitialsAvatarDrawable
                ? (InitialsAvatarDrawable) drawable
                : new InitialsAvatarDrawable(requireContext());
        placeholder.setName(name);
        // With no image URI, the initials placeholder is set directly after the loader is pointed
        // at the view.
        if (TextUtils.isEmpty(imageUri)) {
            ((ImageLoaderImpl) this.imageLoader).loadInto(this.avatarView);
            this.avatarView.setImageDrawable(placeholder);
        }
        else {
            ImageRequest request = ((ImageLoaderImpl) this.imageLoader).loadUrl(imageUri);
            // The request is sized to the avatar dimension both ways, centre-cropped and then
            // circle-cropped; the outline shows on error and the initials show while loading.
            int size = getResources().getDimensionPixelSize(R.dimen.user_profile_avatar_size);
            request.resize(size, size);
            request.centerCrop();
            request.transform(CircleCropDefault.INSTANCE);
            request.error(R.drawable.outline);
            request.placeholder(placeholder);
            request.into(this.avatarView);
        }
    }

    public void bindProfile(@Nullable AccountProfile p, @NonNull AccountSettings s) {
        // Does nothing before initViews, after onDestroyView, or for a profile without an account.
        if (!isBound || !p.hasAccount()) {
            return;
        }

        String email = s.email;
        // shouldSync(1) picks the full layout. The screen name becomes the greeting unless
        // canManage is set; with canManage true the name is null, so the avatar gets no initials
        // name and the greeting keeps its old text. The email goes in the name row.
        if (s.shouldSync(1)) {
            String name = s.canManage ? null : s.screenName;
            this.loadAvatar(name, p.getString("uimg_avatar_url", null));

            if (!TextUtils.isEmpty(name)) {
                this.greetingView.setText(name);
            }
            this.nameView.setText(email);

            // linkView's presence is taken as a sign that the detail text and both dividers exist,
            // so all four are hidden together.
            if (linkView != null) {
                linkView.setVisibility(View.GONE);
                detailView.setVisibility(View.GONE);
                secondDivider.setVisibility(View.GONE);
                firstDivider.setVisibility(View.GONE);
            }
        } else {
            // Otherwise only the name row changes, and it shows the default user-name string when
            // email is null.
            if (email != null) {
                this.nameView.setText(email);
            } else {
                this.nameView.setText(R.string.default_user_name);
            }
        }

        // Runs on both branches, so the completeness block always follows the store's current
        // products.
        completenessHelper.bind(consentStore.products);
    }

    /**
     * The label, second text and category all come from the parent's tracking values, so this
     * header reports under the enclosing screen.
     */
    @Nullable
    @Override
    public String getLabel() {
        return getParentTrackingId();
    }

    @Nullable
    @Override
    public String getText2() {
        return getParentPageViewId();
    }

    @Nullable
    @Override
    public String getCategory() {
        return getParentScreenKey();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_button) {
            // With shouldSync(1), edit opens personalization settings directly. Otherwise it opens
            // email change for a result under code 1, which onChildActivityResult answers with a
            // snackbar.
            if (presenter.getAuthState().shouldSync(1)) {
                Context context = this.requireContext();
                Intent intent = new Intent(context, SettingsPersonalizeExperienceActivity.class);
                startActivity(intent);
                return;
            }
            String key = ChangeEmailActivity.EXTRA_KEY;
            Intent intent = new Intent(getContext(), ChangeEmailActivity.class);
            handleActivityResult(1, intent);
            return;
        }
        if (id == R.id.complete_profile_action_button) {
            String key = CompleteProfileStepsActivity.EXTRA_EMAIL_VERIFICATION_REQUEST;
            Intent intent = new Intent(getContext(), CompleteProfileStepsActivity.class);
            startActivity(intent);
            return;
        }
        if (id == R.id.details_link) {
            this.executeRequest(0, 4, Bundle.EMPTY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131624230, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cleared first, so account callbacks that come after the view is gone do nothing.
        this.isBound = false;
        ConsentStore consentStore = this.consentStore;
        if (consentStore != null) {
            consentStore.observers.unregister(profileObserver);
            this.consentStore.release();
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle state) {
        super.onViewCreated(view, state);
        initViews(view);
        AccountProfile p = getCurrentRequest();
        this.bindProfile(p, presenter.getAuthState());
    }

    @Override
    public void onChildActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the email change started from the edit button, and only RESULT_OK shows the
        // confirmation; all other codes go to the superclass.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    CustomSnackbar toast = CustomSnackbar.make(requireView(), 2131624838, 0);
                    StatusViews.bindEmptyState(toast, R.string.email_updated_title, R.string.email_updated_description);
                    toast.show();
                }
                break;
            default:
                super.onChildActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The store is refreshed on every resume, so changes made on other screens show when the
        // user comes back.
        consentStore.refresh();
    }
}
