/*
 * Lets the user pick a skin tone from a grid and save it to the account. onViewCreated reads a
 * TonePicker from the arguments, sets up the image loader and account, builds the grid with
 * initUI, and then calls restoreSelection to fill the adapter and mark the saved or default tone.
 * A tap updates selectedTone and the preview image. Save writes the tone id to the account,
 * notifies the listener returned by the host's provider, and dismisses. Views, adapter and
 * selection are shared fields, so initUI must run before restoreSelection or any click.
 */
package com.zennezo.ui.fragment.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.model.skintone.SkinTonesItem;
import com.zennezo.content.model.skintone.TonePicker;
import com.zennezo.ui.adapter.SkinTonePickerAdapter;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class SkinTonePickerDialogFragment extends AppCompatDialogFragment implements SkinTonePickerAdapter.ItemClickListener {
    public static final String TAG = FragmentUtils.getTag(SkinTonePickerDialogFragment.class);
    /**
     * Arguments key for the TonePicker parcelable. The caller must store one under this key,
     * because onViewCreated reads it through requireArguments and uses its tones at once.
     */
    public static final String SKIN_TONE = "SkinTone";
    public TonePicker tonePickerItems;
    public TextView saveButton;
    public TextView cancelButton;
    public ImageView bodyImage;
    public RecyclerView recyclerView;
    public SkinTonePickerAdapter adapter;

    public AccountInfo accountInfo;
    /**
     * Marked non-null but assigned only in onViewCreated, so loadThumbnail can run only after
     * that.
     */
    @NonNull
    public Picasso mImageLoader;
    /**
     * The tone chosen right now. It is null until restoreSelection finds a match or the user taps
     * an item.
     */
    public SkinTonesItem selectedTone;

    /**
     * Notified after a tone id has been written to the account.
     */
    public interface OnSkinToneSetListener{
        void onSkinToneSet();
    }

    /**
     * A vertical grid whose column count follows the available width, with one column per
     * circleSize pixels.
     */
    public static class ResponsiveGridLayoutManager extends GridLayoutManager {
        public final int maxWidth;
        public final int circleSize;

        public ResponsiveGridLayoutManager(
                @NonNull Context context,
                @Px int maxWidth,
                @Px int circleSize) {
            // Starts with one span. The real count is set on every layout pass.
            super(context, 1, GridLayoutManager.VERTICAL, false);
            this.maxWidth = maxWidth;
            this.circleSize = circleSize;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Calculate how many columns fit in the available width.
            int fullWidth = getWidth();
            // A maxWidth of zero or less means no cap.
            int spanWidth = maxWidth > 0 ? Math.min(fullWidth, maxWidth) : fullWidth;
            // For example, a width of 1080 with maxWidth 600 and circleSize 120 gives 600 / 120 =
            // 5 columns.
            setSpanCount(computeSpanCount(spanWidth));

            // The span count is set before super lays out the children, so this pass already uses
            // it.
            super.onLayoutChildren(recycler, state);
        }

        public final int computeSpanCount(@Px int spanWidth) {
            // Integer division drops a partial column, and a result of 0 (a width below one
            // circle) is raised to 1. circleSize must be positive or the division throws.
            int spanCount = spanWidth / circleSize;
            return spanCount < 1 ? 1 : spanCount;
        }
    }

    private void onSaveClicked(View v) {
        // Without an account or a selected tone the click does nothing and the dialog stays open.
        // selectedTone is set by restoreSelection or a tap.
        if (accountInfo.hasAccount() && selectedTone != null) {
            accountInfo.setSkinToneId(selectedTone.getId());
            // The id is written before the listener runs, so the listener sees the new value. The
            // host's provider must return a listener for this fragment's target request code.
            getSkinToneSetListener().onSkinToneSet();
            dismiss();
        }
    }

    /**
     * Rejects layout params where neither width nor height is positive. MATCH_PARENT and
     * WRAP_CONTENT are negative constants, so they count as non-positive.
     */
    @NonNull
    public static ViewGroup.LayoutParams validate(ViewGroup.LayoutParams lp) {
        if (lp.width <= 0 && lp.height <= 0) {
            throw new IllegalArgumentException("View must have at least one positive dimension");
        }
        return lp;
    }

    public final void restoreSelection() {
        // The list goes to the adapter before the search, so the grid is filled even when no tone
        // matches.
        adapter.setTonesItemList(tonePickerItems.getTones());
        // An empty string means no saved tone, and that is what enables the default-tone branch
        // below.
        String accountSkinTone = "";
        if (accountInfo.hasAccount()) {
            accountSkinTone =  accountInfo.getSkinToneSelectedId();
        }

        // Stays -1 when neither the saved tone nor the default tone is found, and then the adapter
        // gets no saved position.
        int referralPosition = -1;
        for (int i = 0; i < tonePickerItems.getTones().size(); i++) {
            SkinTonesItem item = tonePickerItems.getTones().get(i);

            // Fall back to the default tone when no tone was selected
            if (tonePickerItems.getDefaultToneId().equals(item.getId()) && accountSkinTone.equals("")) {
                loadThumbnail(item.getThumbnailUrl());
                selectedTone = item;
                referralPosition = i;
            }

            // Each match overwrites selectedTone and referralPosition, so the last match in list
            // order wins. loadThumbnail runs for every match.
            if (item.getId().equals(accountSkinTone)) {
                loadThumbnail(item.getThumbnailUrl());
                selectedTone = item;
                referralPosition = i;
            }
        }

        // Only a found tone is marked. Otherwise selectedTone may stay null, and Save then does
        // nothing.
        if (referralPosition != -1)
            adapter.setSavedSkinToneId(referralPosition);
    }

    public final void loadThumbnail(String url) {
        // Layout params are validated even when the URL is empty, so a view with no positive
        // dimension throws on every call.
        ViewGroup.LayoutParams lp = validate(bodyImage.getLayoutParams());
        // A null or empty URL falls back to the placeholder drawable. The same drawable also
        // covers the loading and error states.
        if (url != null && !url.isEmpty()) {
            mImageLoader.load(url)
                    .resize(lp.width, lp.height)
                    .placeholder(R.drawable.placeholder_community_rect)
                    .error(R.drawable.placeholder_community_rect)
                    .into(bodyImage);
        } else {
            mImageLoader.load(R.drawable.placeholder_community_rect)
                    .placeholder(R.drawable.placeholder_community_rect)
                    .into(bodyImage);
        }
    }

    public final void initUI(@NonNull View view){
        adapter = new SkinTonePickerAdapter(view.getContext(), this);
        recyclerView = view.findViewById(R.id.rv_skin_tone_picker);
        // Both sizes are in pixels, which matches the @Px parameters of
        // ResponsiveGridLayoutManager.
        int maxWidth = getResources().getDimensionPixelSize(R.dimen.feed_content_max_width);
        int circleSize = getResources().getDimensionPixelSize(R.dimen.skin_tone_picker_circle_size);
        ResponsiveGridLayoutManager gridLayoutManager = new ResponsiveGridLayoutManager(view.getContext(), maxWidth, circleSize);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        saveButton = view.findViewById(R.id.tv_save_skin_tone);
        cancelButton = view.findViewById(R.id.tv_cancel_skin_tone);
        bodyImage = view.findViewById(R.id.imgv_skin_body);

        saveButton.setOnClickListener(this::onSaveClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The result is not kept. getSkinToneSetListener looks the provider up again at save time.
        CallbackUtils.getCallback(this, OnSkinToneSetListenerProvider.class);
    }

    public interface OnSkinToneSetListenerProvider {
        OnSkinToneSetListener getOnSkinToneSetListener(int requestId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is applied before super.onCreate, and getTheme supplies the rounded-corners
        // style it uses.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getTheme() {
        return R.style.RoundedCornersDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AppCompatDialog dialog = (AppCompatDialog)super.onCreateDialog(savedInstanceState);
        // Touching outside dismisses the dialog, which, like Cancel, leaves the account unchanged.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onItemClick(SkinTonesItem item, int position) {
        // A tap changes only the highlighted circle, the selection and the preview; nothing is
        // stored until Save.
        adapter.setCircleVisiblePosition(position);
        selectedTone = item;
        loadThumbnail(item.getThumbnailUrl());
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialogfragment_skin_tone_picker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // restoreSelection needs the loader, the account and the views made by initUI, so it runs
        // last.
        tonePickerItems = requireArguments().getParcelable(SKIN_TONE);
        mImageLoader = UIUtils.getImageLoader(requireContext());
        accountInfo = AccountManagerHelper.getAccountInfo(requireActivity());
        initUI(view);
        restoreSelection();
    }

    @Nullable
    public final OnSkinToneSetListener getSkinToneSetListener() {
        // The provider is resolved on every call and keyed by the target request code, so a host
        // can return different listeners for different requests.
        return CallbackUtils
                .getCallback(this, OnSkinToneSetListenerProvider.class)
                .getOnSkinToneSetListener(FragmentUtils.getTargetRequestCode(this));
    }
}
