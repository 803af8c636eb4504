/*
 * Bottom-sheet dialog for choosing a skin tone for the user's body or, when IS_BODY_MODE_KEY is
 * false, for the baby. onViewCreated wires the tone grid, restores the selection from saved state
 * or the account profile, and attaches Save (action 0) and Cancel (action 1) ActionClickListeners.
 * Picking an item only updates selectedTone and logs a click event. The write happens on Save,
 * through loader 0 with loaderCallbacks in body mode or through saveCallback as update 1
 * otherwise. selectedTone is shared with ActionClickListener and survives recreation through
 * onSaveInstanceState.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.adapter2.OnItemActionListener;
import app.adapter2.DisclosureAdapter;
import app.delegate2.ViewCallbacks;
import app.helpers.AppHelpers;
import app.imageloader.ImageLoaderHolder;
import app.support.LazyConsentCueHolder;
import app.skintone.picker.SkinToneItem;
import app.skintone.picker.TonePicker;
import app.tracking4.ContentItem;
import app.tracking4.NullSafeContentItem;
import app.tracking4.TrackingHelper;
import app.tracking4.TrackingManager;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.CommonUtils;

public class SkinToneDialogFragment extends androidx.appcompat.app.AppCompatDialogFragment implements OnItemActionListener {

    public static final String SELECTED_TONE_ID_KEY = SkinToneDialogFragment.class.getName() + ".SELECTED_TONE_ID";
    public static final String SKIN_TONE_KEY = SkinToneDialogFragment.class.getName() + ".SKIN_TONE";
    public static final String IS_BODY_MODE_KEY = SkinToneDialogFragment.class.getName() + ".IS_BODY_MODE_ENABLED";
    /**
     * ACCOUNT_KEY and VALUE_KEY name the arguments of the body-mode save loader that
     * ActionClickListener builds.
     */
    public static final String ACCOUNT_KEY = SkinToneDialogFragment.class.getName() + ".ACCOUNT";

    public static final String VALUE_KEY = SkinToneDialogFragment.class.getName() + ".VALUE";

    public boolean bodyMode;
    /**
     * Starts empty, meaning no tone is chosen, and stays empty when there is no account.
     */
    public String selectedTone = "";
    public LazyConsentCueHolder toneAdapter;
    public AccountProfile profileManager;
    public TrackingManager analytics;
    public SkinToneSaveCallback saveCallback;
    /**
     * Created empty; onAttach sets its delegate to the ContentItem host before the view exists, so
     * item clicks can be tracked.
     */
    public final NullSafeContentItem trackingHelper = new NullSafeContentItem();

    public final ViewCallbacks loaderCallbacks = new ViewCallbacks(this, 28);

    @Override
    public final int getTheme() {
        return R.style.DialogBottomSheetFullScreenTheme;
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement DialogHost because SkinToneSaveCallback looks it up again after
        // a successful save; only the ContentItem lookup is kept here.
        CommonUtils.requireCallbackHost(this, DialogHost.class);
        ContentItem trackerHost = CommonUtils.requireCallbackHost(this, ContentItem.class);
        this.trackingHelper.delegate = trackerHost;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        // The style is set before super.onCreate, ahead of onCreateDialog building the dialog with
        // this theme.
        setStyle(STYLE_NO_TITLE, R.style.DialogBottomSheetFullScreenTheme);
        super.onCreate(savedInstanceState);
        this.analytics = TrackingManager.getInstance(requireContext());
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.AppCompatDialog dialog = (androidx.appcompat.app.AppCompatDialog) super.onCreateDialog(savedInstanceState);
        // Tapping outside closes the dialog much like the Cancel button, without saving anything.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_skin_tone, container, false);
    }

    /**
     * Tone adapter item click listener
     * @param item clicked item
     * @param position of the item
     */
    @Override
    public final void onItemSelected(@NonNull SkinToneItem item, int position) {
        // Only the selection is stored here; nothing is saved until the Save button is clicked.
        this.selectedTone = item.getId();

        NullSafeContentItem trackingHelper = this.trackingHelper;
        if (trackingHelper.isDisplayable()) {
            final String toneId = item.getId();
            final TrackingManager analytics = this.analytics;
            // The section follows the mode; for example, in baby mode the event carries section
            // your_baby and the sanitized tone id as its name.
            String section = this.bodyMode ? "your_body" : "your_baby";
            HashMap params = TrackingManager.buildSimpleLinkClickParams(
                    trackingHelper.getLabel(), TrackingHelper.sanitizeEventName(toneId),
                    "n/a", "native", section
            );
            Map contexts = TrackingManager.buildSourceContextParams(trackingHelper.getAction2());
            params.put("Link_click_subtype", "link_click_simple");
            analytics.sendSnowplowEvent("snowplow_link_click", params, contexts);
        }
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outSavedState) {
        super.onSaveInstanceState(outSavedState);
        // The saved selection lets onViewCreated restore it after recreation instead of the
        // profile value.
        outSavedState.putString(SELECTED_TONE_ID_KEY, this.selectedTone);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = this.requireArguments();

        // A missing flag means body mode.
        this.bodyMode = args.getBoolean(IS_BODY_MODE_KEY, true);

        // Skin Tone adapter parameters
        TonePicker skinTones = AppHelpers.getParcelableCompat(args, SKIN_TONE_KEY, TonePicker.class);

        // Profile manager
        this.profileManager = AccountUtil.getProfile(view.getContext());

        // Get the fragment loader manager
        androidx.loader.app.LoaderManager loaderManager = androidx.loader.app.LoaderManager.getInstance(this);
        // Built with the fragment's LoaderManager so that update 1 runs as a loader of this
        // fragment; it must exist before the Save listener runs.
        this.saveCallback = new SkinToneSaveCallback(this, this.requireContext(), loaderManager);

        Context context = view.getContext();
        // Init tone adapter
        this.toneAdapter = new LazyConsentCueHolder(
                context,
                ImageLoaderHolder.getImageLoader(context),
                view.findViewById(R.id.picked_cue),
                view.findViewById(R.id.grid),
                context.getResources().getDimensionPixelSize(R.dimen.dialog_skin_tone_icon_size),
                this
        );

        ((TextView) view.findViewById(R.id.title))
                .setText(this.bodyMode ? R.string.our_skin_tone_my_body_title : R.string.our_skin_tone_baby_title);

        ((TextView) view.findViewById(R.id.description1))
                .setText(this.bodyMode ? R.string.our_skin_tone_body_message : R.string.our_skin_tone_baby_message);

        TextView buttonSave = view.findViewById(R.id.button_save);
        buttonSave.setText(R.string.save_button);
        // Action 0 saves; action 1 falls into ActionClickListener's default branch and only
        // dismisses.
        buttonSave.setOnClickListener(new ActionClickListener(this, 0));

        TextView buttonCancel = view.findViewById(R.id.button_cancel);
        buttonCancel.setText(R.string.cancel);
        buttonCancel.setOnClickListener(new ActionClickListener(this, 1));

        // Selected tone from the saved state or from the profile
        String selectedToneId = "";
        // On first creation the tone comes from the profile, the body tone or the fetal tone
        // depending on mode. After recreation the saved value wins, including a tone that was
        // picked but not yet saved.
        if (savedInstanceState == null) {
            AccountProfile profile = this.profileManager;
            if (profile.hasAccount()) {
                selectedToneId = this.bodyMode ? profile.getBodyToneId() : profile.getFetTone();
            }
        } else {
            selectedToneId = savedInstanceState.getString(SELECTED_TONE_ID_KEY, "");
        }
        this.selectedTone = selectedToneId;
        LazyConsentCueHolder toneAdapter = this.toneAdapter;
        DisclosureAdapter adapter = (DisclosureAdapter) toneAdapter.items;
        // The adapter's extra marks the selected tone; it is reset and redrawn only when the value
        // changed.
        if (!Objects.equals(adapter.getExtra(), selectedToneId)) {
            adapter.setExtra(selectedToneId);
            adapter.notifyDataSetChanged();
        }
        toneAdapter.applyFilter();

        LazyConsentCueHolder picker = this.toneAdapter;
        // When the SKIN_TONE_KEY argument is missing, the adapter receives null items.
        picker.cache = skinTones;
        ArrayList tones;
        if (skinTones != null) {
            tones = skinTones.getTones();
        } else {
            tones = null;
        }
        DisclosureAdapter itemsAdapter = (DisclosureAdapter) picker.items;
        // Items are replaced and redrawn only when the list differs, which avoids a full refresh
        // when nothing changed.
        if (!Objects.equals(itemsAdapter.getItems(), tones)) {
            itemsAdapter.setItems(tones);
            itemsAdapter.notifyDataSetChanged();
        }
        picker.applyFilter();

        // Uses the same id 0 and loaderCallbacks that ActionClickListener passes to initLoader for
        // body-mode saves.
        NavigationUtils.restartLoader(loaderManager, 0, this.loaderCallbacks);
        // Id 1 matches the update id that ActionClickListener passes to saveCallback.startUpdate.
        this.saveCallback.restartIfActive(1);
    }
}
