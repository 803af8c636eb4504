/*
 * Shows a single community category as a collapsing header with its title, description and cover
 * image, above a paged list of its groups. The category comes from the EXTRA_CATEGORY argument.
 * Each page request packs the account, the category guid, the page number and the popular flag
 * into a Bundle, which onCreateLoader reads back into a GroupsLoader. Once the cover image has
 * loaded or failed, IconColorCallback samples one of its pixels to pick the expanded toolbar icon
 * color. The toolbar painter is added as an app bar offset listener in onViewCreated and removed
 * in onDestroyView, and an account change reloads all pages.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountInfo;
import com.zennezo.content.model.community.Category;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.net.loaders.GroupsLoader;
import com.zennezo.ui.ActionBarCreator;
import com.zennezo.ui.ChildToolbarHandler;
import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.adapter.GroupCategoryDetailsAdapter;
import com.zennezo.ui.decoration.MaxWidthDecoration;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.lang.ref.WeakReference;

public class CommunityGroupCategoryDetailsFragment
        extends CommunityListFragment<Group, GroupCategoryDetailsAdapter>
        implements ActionBarCreator {

    public static final String FRAGMENT_TAG = CommunityGroupCategoryDetailsFragment.class.getName();

    /**
     * Keys for the arguments and the loader Bundle, each prefixed with the class name so they stay
     * unique.
     */
    public static final String EXTRA_CATEGORY = FRAGMENT_TAG + ".CATEGORY";
    public static final String EXTRA_CATEGORY_ID = FRAGMENT_TAG + ".CATEGORY_ID";
    public static final String EXTRA_PAGE = FRAGMENT_TAG + ".PAGE";
    public static final String EXTRA_IS_POPULAR = FRAGMENT_TAG + ".IS_POPULAR";

    /**
     * Held so that the offset listener added in onViewCreated can be removed in onDestroyView.
     */
    public AppBarLayout appBarLayout;
    public ToolbarPainter toolbarPainter;
    public ChildToolbarHandler toolbarHandler;

    public Category category;
    /**
     * True unless the category guid is one of the ids listed in isTrackedCategory. The value is
     * passed to the loader on every page.
     */
    public boolean isPopular;

    /**
     * Themed colorControlNormal. It is given to IconColorCallback as the color for a dark sampled
     * pixel, while headerBackgroundColor serves as the color for a light one.
     */
    public int iconColor;
    public int headerBackgroundColor;

    public final EntryClickListener<Group> groupClickListener = this::onGroupClicked;

    /**
     * Picasso callback that sets the expanded icon color from the loaded image. Weak references
     * keep a pending image request from holding the view or the painter alive.
     */
    public static class IconColorCallback implements Callback {
        public final WeakReference<ImageView> imageViewRef;
        public final WeakReference<ToolbarPainter> painterRef;
        public final int darkIconColor;
        public final int lightIconColor;
        public final Rect iconBounds;

        public IconColorCallback(@NonNull ImageView imageView,
                                 @NonNull ToolbarPainter painter,
                                 @ColorInt int darkIconColor,
                                 @ColorInt int lightIconColor) {
            imageViewRef = new WeakReference<>(imageView);
            painterRef = new WeakReference<>(painter);
            this.darkIconColor = darkIconColor;
            this.lightIconColor = lightIconColor;
            // The action bar height in pixels, with 1 as the fallback. The square runs from the
            // image's origin, so the sampled point is its center. For example, 168 px gives the
            // pixel at (84, 84).
            int sz = UIUtils.getThemedAttributeSize(
                            imageView.getContext(),
                            R.attr.actionBarSize,
                            1
            );
            iconBounds = new Rect(0, 0, sz, sz);
        }

        @Override
        public void onSuccess() {
            applyIconColor();
        }

        /**
         * Runs on failure too, so a color is still picked from whatever drawable the view then
         * shows.
         */
        @Override
        public void onError(Exception e) {
            applyIconColor();
        }

        public final void applyIconColor() {
            ImageView v = imageViewRef.get();
            ToolbarPainter painter = painterRef.get();
            if (v != null && painter != null) {
                Bitmap bm = null;
                boolean isDarkColor;
                try {
                    bm = UIUtils.getBitmapFromDrawable(v.getDrawable());
                    if (bm != null) {
                        Rect bounds = iconBounds;
                        int examinePixelX = bounds.centerX();
                        int width = bm.getWidth();
                        // A sample point outside the bitmap falls back to the bitmap's middle. For
                        // example, x 84 with width 60 becomes 30, and y is clamped the same way.
                        if (examinePixelX >= width) {
                            examinePixelX = width >> 1;
                        }
                        int examinePixelY = bounds.centerY();
                        int height = bm.getHeight();
                        if (examinePixelY >= height) {
                            examinePixelY = height >> 1;
                        }
                        int pixel = bm.getPixel(examinePixelX, examinePixelY);
                        double luminanceHit = 0.5d;
                        // A pixel with luminance below 0.5 counts as dark. A dark pixel selects
                        // darkIconColor and any other selects lightIconColor.
                        isDarkColor = ColorUtils.calculateLuminance(pixel) < luminanceHit;
                    } else {
                        // With no bitmap to sample, the dark case and darkIconColor are used.
                        isDarkColor = true;
                    }
                } catch (OutOfMemoryError ok) {
                    // Use default icon color in case of OOM.
                    isDarkColor = true;
                } finally {
                    // Recycling happens in finally, so it also runs after an OutOfMemoryError.
                    if (bm != null) {
                        bm.recycle();
                    }
                }
                painter.setIconColorExpanded(
                        isDarkColor ? darkIconColor : lightIconColor
                );
            }
        }
    }

    /**
     * Unlike the search screen, a click here opens the group without any tracking call.
     */
    private void onGroupClicked(View v, Group group) {
        startActivity(CommunityActivity.createIntent(v.getContext(), group.getLink()));
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_community_group_category;
    }

    @Override
    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    @Nullable
    @Override
    public String getTrackingScreen() {
        return "Category_detail";
    }

    @Nullable
    @Override
    public String getTrackingSection() {
        return "Community";
    }

    @Override
    public void onTrackPage() {
        getTrackingManager().trackScreenCategoryDetails(getActivity(), getTrackingSection());
    }

    public static boolean isTrackedCategory(@NonNull String categoryId) {
        // Returns false only for these three ids and true for every other id.
        switch (categoryId) {
            case "birth-month":
            case "united-states":
            case "international":
                return false;
        }
        return true;
    }

    public static void prepareArgs(Bundle args, Category category) {
        // Only the category is stored, and onCreate reads it back under the same key.
        args.putParcelable(EXTRA_CATEGORY, category);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Looked up at attach time because onCreateView hands the toolbar to this handler.
        toolbarHandler = CallbackUtils.getCallback(this, ChildToolbarHandler.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The category must be present in the arguments, since onCreate, bindCategoryHeader,
        // onLoad and trackScreen all read it.
        category = getArguments().<Category>getParcelable(EXTRA_CATEGORY);
        isPopular = isTrackedCategory(category.getGuid());
    }

    @Override
    public void onCreateItemDecorations(@NonNull RecyclerView recyclerView) {
        // The base decorations are not kept; only a decoration limiting items to
        // feed_content_max_width is added.
        Resources res = recyclerView.getResources();
        int maxWidth = res.getDimensionPixelSize(R.dimen.feed_content_max_width);
        recyclerView.addItemDecoration(new MaxWidthDecoration(maxWidth));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The toolbar of each newly created view is attached to the handler.
        toolbarHandler.attachToolbar(toolbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CollapsingToolbarLayout collapsingToolbarLayout = view.findViewById(R.id.collapsing_toolbar_layout);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        Context ctx = toolbar.getContext();
        // Colors are resolved from the toolbar's themed context.
        iconColor = UIUtils.getThemedAttributeColor(ctx, R.attr.colorControlNormal);
        headerBackgroundColor = UIUtils.getColor(ctx, R.color.neutral2_5);
        // The painter must exist before bindCategoryHeader, because the image callback created
        // there captures it.
        toolbarPainter = ToolbarPainter.getInstance(
                collapsingToolbarLayout,
                toolbar,
                iconColor,
                iconColor
        );
        appBarLayout = view.findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(toolbarPainter);
        bindCategoryHeader(view.findViewById(R.id.action_bar_header_container), category);
        // Loading starts only after the header is bound and the painter is listening to app bar
        // offsets.
        getPageLoadHelper().load();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener keeps the app bar from calling the painter after the view is gone.
        appBarLayout.removeOnOffsetChangedListener(toolbarPainter);
    }

    @Override
    public void onAdapterCreated(@NonNull GroupCategoryDetailsAdapter adapter) {
        super.onAdapterCreated(adapter);
        // Set on each new adapter so that clicks keep working after the adapter is recreated.
        adapter.setEntryClickListener(groupClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracks the screen only when it is trackable and the last recorded screen is missing or
        // has an id other than this fixed one.
        if (isScreenTrackable()
                && (getTrackingManager().getLastSnowplowScreen() == null
                || !getTrackingManager().getLastSnowplowScreen().getId().equals("736483e0009e4cc98bb55e14d53b40d8"))) {
            trackScreen();
        }
    }

    public final void bindCategoryHeader(View view, Category category) {
        // Title.
        TextView title = view.findViewById(android.R.id.text1);
        title.setText(category.getTitle());
        // Description.
        TextView description = view.findViewById(android.R.id.text2);
        description.setText(category.getDescription());
        // An empty or null description hides its view instead of leaving a blank line.
        description.setVisibility(TextUtils.isEmpty(category.getDescription()) ? View.GONE : View.VISIBLE);
        // Icon.
        Context context = view.getContext();
        ImageView img = view.findViewById(android.R.id.icon);
        Picasso imageLoader = UIUtils.getImageLoader(context);
        String image = category.getCoverImageUrl();
        RequestCreator requestCreator;
        // With a URL, a placeholder shows while loading and placeholder_category replaces a failed
        // load. Without a URL, placeholder_category is loaded directly, so the callback still runs
        // and sets the icon color.
        if (!TextUtils.isEmpty(image)) {
            requestCreator = imageLoader.load(image)
                    .error(R.drawable.placeholder_category)
                    .placeholder(R.drawable.placeholder_community_rect);
        } else {
            requestCreator = imageLoader.load(R.drawable.placeholder_category);
        }
        // The image is cropped and fitted to the view without a fade, and the callback samples the
        // drawable that ends up in the view.
        requestCreator.centerCrop()
                .fit()
                .noFade()
                .into(img, new IconColorCallback(img, toolbarPainter, iconColor, headerBackgroundColor));
    }

    public final void trackScreen() {
        // Tracks the screen with the tracking section and the category guid.
        getTrackingManager().trackScreenSnowPlowGroupCategory(
                getTrackingSection(),
                category.getGuid()
        );
    }

    @Override
    public boolean onLoad(int page) {
        // Without a host nothing is loaded, and false is returned.
        if (getHost() != null) {
            // Sized for the four entries that onCreateLoader reads back.
            Bundle params = new Bundle(4);
            // Specify user's account.
            params.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, getCached().getAccount());
            // Category identifier.
            params.putString(EXTRA_CATEGORY_ID, category.getGuid());
            // Page to load.
            params.putInt(EXTRA_PAGE, page);
            // Is popular.
            params.putBoolean(EXTRA_IS_POPULAR, isPopular);
            // Start loading.
            return loadPage(params);
        }
        return false;
    }

    @NonNull
    @Override
    public GroupCategoryDetailsAdapter onCreateAdapter(@NonNull Context context) {
        return new GroupCategoryDetailsAdapter(context);
    }

    @Override
    public Loader<LoaderResponse<FeedPage<Group>>> onCreateLoader(int id, Bundle args) {
        // Reads the four keys written by onLoad, so args must come from that Bundle.
        return new GroupsLoader.Builder((Account)args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT))
                .category(args.getString(EXTRA_CATEGORY_ID))
                .popular(args.getBoolean(EXTRA_IS_POPULAR))
                .page(args.getInt(EXTRA_PAGE))
                .build(requireContext());
    }

    @Override
    public void onAccountChanged(@NonNull AccountInfo accountInfo,
                                 @NonNull UserDataCache userDataCache) {
        // Reloads all pages when the fragment has a host. onLoad then takes the account from
        // getCached().
        if (getHost() != null) {
            reloadPages();
        }
    }
}
