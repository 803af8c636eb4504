/*
 * Settings header showing the user's avatar, name and email, plus the complete-profile steps.
 * `initUI` creates the views and registers `stepsListener` on `CompleteProfileStepsManager`.
 * `updateUI` fills the header from `AccountInfo` and `UserDataCache` and rebinds the steps.
 * Account callbacks refresh the manager before calling `updateUI`. `mHasViews` is true only from
 * `initUI` until `onDestroyView`, and it keeps binding off the views once they are torn down.
 * `onDestroyView` unregisters the listener and shuts the manager down.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.auth.AccountInfo;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.ui.CompleteProfileStepsActivity;
import com.zennezo.ui.SettingsPersonalizeExperienceActivity;
import com.zennezo.ui.view.UserAvatarDrawable;
import com.zennezo.utils.PicassoRoundedImageTransformation;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.completeprofilesteps.CompleteProfileStepsManager;
import com.zennezo.utils.completeprofilesteps.Step;
import com.qualalia.view.R;

public class SettingsFragmentPersonalizeExperience extends BaseAccountFragment
implements View.OnClickListener {
    /**
     * Guards `updateUI` and `stepsListener`, which can run when no views exist.
     */
    public boolean mHasViews;
    public TextView mUsernameView;
    public TextView mEmailView;
    public ImageView avatarView;

    public CompleteProfileStepsManager stepsManager;
    public CompleteProfileStepsView stepsView;

    /**
     * Null or empty text hides the view with `GONE` instead of leaving a blank line.
     */
    public static void setNonEmptyText(@NonNull TextView view, @Nullable String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public final void openPersonalizeExperience() {
        startActivity(SettingsPersonalizeExperienceActivity.getIntent(requireContext()));
    }

    public void initUI(View rootView) {
        final View container = rootView.findViewById(R.id.container_personalise);
        if (container != null) {
            container.setOnClickListener(this);
        }
        avatarView = rootView.findViewById(R.id.avatar);
        mUsernameView = rootView.findViewById(R.id.username);
        mEmailView = rootView.findViewById(R.id.email);

        // Complete Profile Step views
        final Context context = rootView.getContext();
        // The manager starts from the cached account and reports step changes to `stepsListener`
        // until `onDestroyView` removes it.
        stepsManager = CompleteProfileStepsManager.getInstance(context);
        stepsManager.setAccount(getCached().getAccount());
        stepsManager.addOnChangeListener(stepsListener);
        // The fragment is passed to the steps view as its click listener; that is where the
        // `complete_profile_steps_container` case in `onClick` comes from.
        stepsView = new CompleteProfileStepsView(rootView, stepsManager, this);

        mHasViews = true;
    }

    /**
     * Reuses an existing `UserAvatarDrawable` on the image view instead of creating a new one, and
     * updates its user name either way.
     */
    public void loadAvatarIcon(String user, String avatarUrl) {
        Drawable drawable = avatarView.getDrawable();
        final UserAvatarDrawable userAvatarDrawable;
        if (drawable instanceof UserAvatarDrawable) {
            userAvatarDrawable = (UserAvatarDrawable) drawable;
        } else {
            userAvatarDrawable = new UserAvatarDrawable(requireContext());
        }
        userAvatarDrawable.setUserName(requireContext(), user);

        // With a URL, Picasso loads a cropped round image and falls back to the name-based
        // drawable on error; without one the drawable is shown directly.
        if (!TextUtils.isEmpty(avatarUrl)) {
            UIUtils.getImageLoader(requireContext())
                    .load(avatarUrl)
                    .resizeDimen(R.dimen.settings_avatar_size, R.dimen.settings_avatar_size)
                    .centerCrop()
                    .transform(PicassoRoundedImageTransformation.INSTANCE)
                    .placeholder(R.drawable.placeholder_circle)
                    .error(userAvatarDrawable)
                    .into(avatarView);
        } else {
            avatarView.setImageDrawable(userAvatarDrawable);
        }
    }

    @Override
    public void onAccountChanged(@NonNull AccountInfo accountInfo,
                                    @NonNull UserDataCache cache) {
        super.onAccountChanged(accountInfo, cache);
        // The manager is set from the new cache before the UI rebinds, so the steps read later
        // belong to the new account.
        CompleteProfileStepsManager manager = stepsManager;
        if (manager != null) {
            manager.setAccount(cache.getAccount());
        }

        updateUI(accountInfo, cache);
    }

    @Override
    public void onAccountDataChanged(@NonNull AccountInfo accountInfo) {
        super.onAccountDataChanged(accountInfo);
        // Local copy for the null check; the manager is null until `initUI` has run.
        CompleteProfileStepsManager manager = stepsManager;
        if (manager != null) {
            manager.notifyAccountDataChanged();
        }

        updateUI(accountInfo, getCached());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.container_personalise:
                openPersonalizeExperience();
                break;

            case R.id.complete_profile_steps_container:
                CompleteProfileStepsActivity.start(this);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared first so that late listener callbacks or account callbacks stop touching
        // released views.
        mHasViews = false;

        CompleteProfileStepsManager manager = stepsManager;
        if (manager != null) {
            manager.removeOnChangeListener(stepsListener);
            // Released on every view teardown; `initUI` gets a manager again for the next view.
            manager.shutdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on `initUI` having set `stepsManager`, which `onViewCreated` does before any
        // `onResume`.
        stepsManager.notifyAccountDataChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_personalize_experience, parent, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        updateUI(getAccountInfo(), getCached());
    }

    public void updateUI(@NonNull AccountInfo accountInfo, @NonNull UserDataCache cache) {
        // Nothing is bound without views or without an account; a signed-out state leaves the
        // previous texts in place.
        if (mHasViews && accountInfo.hasAccount()) {
            final String username = cache.getScreenName();
            // An unauthorized account with data gets sign-up prompts in place of its name and
            // email, and no avatar load.
            if (cache.isAuthorized()) {
                loadAvatarIcon(username, accountInfo.getString("uimg_avatar_url", null));
                mUsernameView.setText(username);
                mEmailView.setText(cache.getEmail());
            } else {
                mUsernameView.setText(R.string.create_an_account);
                mEmailView.setText(R.string.to_save_your_preferences);
            }
            stepsView.bindSteps(stepsManager.getSteps());
        }
    }

    // Listeners

    public final CompleteProfileStepsManager.OnStateChangedListener stepsListener =
            new CompleteProfileStepsManager.OnStateChangedListener() {
                @Override
                public void onChanged(@NonNull Step[] steps) {
                    // Step updates can arrive after `onDestroyView`; binding is skipped then.
                    if (mHasViews) {
                        stepsView.bindSteps(steps);
                    }
                }
            };
}
