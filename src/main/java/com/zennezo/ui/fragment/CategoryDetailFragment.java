/*
 * Shows one community category as a collapsing header with the category's texts and icon over a
 * paged list of its sections. onCreate reads the Attachment argument and decides from its name
 * whether the popular filter applies, and onViewCreated wires the header tinting and starts the
 * first page. Each page is fetched by isItemSelectable packing the account, category name, page
 * and filter flag into a Bundle, which createLoader unpacks into a LocationLoader. The tracking
 * getters feed both the screen-view call and the category detail event.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.crashlytics.internal.concurrency.b_2;
import com.zennezo.R;
import com.zennezo.ui.ActionBarHelper;
import com.zennezo.ui.ContentMarker;
import com.zennezo.utils.CommonUtils;

import app.account.AccountProfile;
import app.adapter2.SectionAdapter;
import app.background.ImageTintTask;
import androidx.core.content.ContextCompat;
import app.decor.SpacingItemDecoration;
import app.helpers.AppHelpers;
import app.imageloader.BitmapShaders;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import app.consent.util.IntentActions;
import app.loaders.LocationLoader;
import app.feed.model.AccountSettings;
import app.feed.model.Attachment;
import app.feed.model.Group2;
import app.taskloader.Loader;
import app.tracking4.TrackingManager;

import java.util.LinkedHashMap;

public class CategoryDetailFragment
        extends SnackbarListFragment<Group2, SectionAdapter>
        implements ContentMarker {
    /**
     * Argument and loader-bundle keys are prefixed with the class name; isItemSelectable writes
     * the last three and createLoader reads them back, so each pair must stay in step.
     */
    public static final String CATEGORY_ARG = CategoryDetailFragment.class.getName() + ".CATEGORY";
    public static final String CATEGORY_ID_ARG = CategoryDetailFragment.class.getName() + ".CATEGORY_ID";
    public static final String PAGE_ARG = CategoryDetailFragment.class.getName() + ".PAGE";
    public static final String IS_POPULAR_ARG = CategoryDetailFragment.class.getName() + ".IS_POPULAR";

    /**
     * Assigned to each adapter in onAdapterAttached.
     */
    public final b_2 itemClickListener = new b_2(this, 29);

    public ActionBarHelper toolbarHelper;
    /**
     * The tinter from onViewCreated, registered on appBarLayout and removed in onDestroyView; it
     * is also handed to the icon's ImageTintTask.
     */
    public CollapsingToolbarTinter collapsingHelper;
    public AppBarLayout appBarLayout;
    public boolean showPopularFilter;
    public Attachment attachment;
    public ImageLoader imageLoader;
    public int collapsedColor;
    public int expandedColor;

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must supply an ActionBarHelper, which onCreateView uses to set up the toolbar.
        toolbarHelper = CommonUtils.requireCallbackHost(this, ActionBarHelper.class);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        // The CATEGORY argument must be present, since its name is switched on right away.
        attachment = AppHelpers.getParcelableCompat(arguments, CATEGORY_ARG, Attachment.class);
        boolean showPopularFilter;
        // The three listed names turn the popular filter off and every other name turns it on; the
        // flag is then sent with each page request.
        switch (attachment.name) {
            case "birth-month":
            case "united-states":
            case "international":
                showPopularFilter = false;
                break;
            default:
                showPopularFilter = true;
                break;
        }
        this.showPopularFilter = showPopularFilter;
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Kept in a field so that createAdapter and the header icon in onViewCreated share one
        // loader.
        imageLoader = BitmapShaders.getImageLoader(this);
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbarHelper.setupToolbar(toolbar);
        return root;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_category_detail;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // onViewCreated adds a fresh tinter for each new view, so the old one is detached here to
        // stop it reacting to offsets of a destroyed view.
        appBarLayout.removeOnOffsetChangedListener(collapsingHelper);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final CollapsingToolbarLayout toolbarLayout =
                view.findViewById(R.id.collapsingToolbar);

        final Toolbar toolbar = view.findViewById(R.id.toolbar);

        Context context = toolbar.getContext();
        // Both colours are read once and reused by the tinter and the icon tint task, so the
        // header and icon change together.
        collapsedColor = ContextCompat.getColor(context, R.color.smoke_dark);
        expandedColor = ContextCompat.getColor(context, R.color.soft_blue);

        collapsingHelper = CollapsingToolbarTinter.attach(requireActivity(),
                toolbarLayout,
                toolbar,
                collapsedColor,
                expandedColor);

        appBarLayout = view.findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(collapsingHelper);

        // The header texts come from the attachment's fields as they are named: mimeType as the
        // title, thumbnailUrl as the description and caption as the icon URL.
        final View includeView = view.findViewById(R.id.include);
        final Attachment item = attachment;
        TextView categoryName = ((TextView) includeView.findViewById(android.R.id.text1));
        categoryName.setText(item.mimeType);
        TextView categoryDescription = (TextView) includeView.findViewById(android.R.id.text2);
        categoryDescription.setText(item.thumbnailUrl);
        // An empty description is set to GONE so it takes no space.
        categoryDescription.setVisibility(TextUtils.isEmpty(item.thumbnailUrl) ?
                View.GONE : View.VISIBLE);


        ImageView iconView = (ImageView) includeView.findViewById(android.R.id.icon);
        final ImageLoader imageLoader = this.imageLoader;
        ImageRequest request;
        final String url = item.caption;
        // With no icon URL the placeholder resource itself is shown; with a URL the same
        // placeholder shows while loading, and a broken-image drawable shows on error.
        if (!TextUtils.isEmpty(url)) {
            request = imageLoader.loadUrl(url);
            request.placeholder(R.drawable.ic_image_outline);
            request.error(R.drawable.ic_image_broken_outline);
        } else {
            request = imageLoader.loadResource(R.drawable.ic_image_outline);
        }
        // The tint task gets the tinter and both colours so the icon's tint follows the header;
        // expandedColor is passed twice.
        request.into(iconView, new ImageTintTask(iconView,
                collapsingHelper,
                collapsedColor,
                expandedColor,
                expandedColor));
        // The first page loads once the view exists, as on the all-groups page.
        paginator.loadCurrentPage();
    }

    @Override
    public final String getCacheKey() {
        // A fixed key, the same for every category.
        return "com.zennezo.ui.fragment.W";
    }

    @Override
    public final void decorateRecyclerView(RecyclerView rv) {
        Resources res = rv.getResources();
        // Item spacing comes from the shared spacing dimension.
        int spacing = res.getDimensionPixelSize(R.dimen.spacing);
        rv.addItemDecoration(new SpacingItemDecoration(spacing));
    }

    @Override
    public final void onAdapterAttached(SectionAdapter adapter) {
        adapter.listener = itemClickListener;
    }

    @Override
    public final SectionAdapter createAdapter(Context context) {
        return new SectionAdapter(context, imageLoader);
    }

    /**
     * Starts the load for the page at position and returns true; when the fragment has no host, it
     * loads nothing and returns false.
     */
    @Override
    public final boolean isItemSelectable(int position) {
        boolean result = false;
        if (getHost() != null) {
            // The capacity of 4 matches the four entries put below.
            Bundle params = new Bundle(4);
            params.putParcelable(IntentActions.EXTRA_ACCOUNT, presenter.getAuthState().account);
            params.putString(CATEGORY_ID_ARG, attachment.name);
            params.putInt(PAGE_ARG, position);
            params.putBoolean(IS_POPULAR_ARG, showPopularFilter);
            startLoader(params);
            result = true;
        }
        return result;
    }

    @Override
    public final Loader createLoader(Bundle params) {
        // Reads back the Bundle built in isItemSelectable; the other LocationLoader arguments are
        // the same fixed values for every category page.
        Account account = AppHelpers.getParcelableCompat(params,
                IntentActions.EXTRA_ACCOUNT,
                Account.class);
        String categoryId = params.getString(CATEGORY_ID_ARG);
        boolean showOnlyPopularPosts = params.getBoolean(IS_POPULAR_ARG);
        int page = params.getInt(PAGE_ARG);

        Context context = requireContext();
        return new LocationLoader(context, account, showOnlyPopularPosts, Double.MIN_VALUE,
                Double.MIN_VALUE, false, categoryId, page, 0);
    }

    @Override
    public final void onAccountValidated(AccountProfile accountProfile, AccountSettings settings) {
        // restartPagination runs only while the fragment is attached.
        if (getHost() != null) {
            restartPagination();
        }
    }

    /**
     * Section name, used with getSubtitle by onFirstScreenView and onScreenTracked.
     */
    @Override
    public final String getDescription() {
        return "Community";
    }

    @Override
    public final String getLabel() {
        return "736483e0009e4cc98bb55e14d53b40d8";
    }

    @Override
    public final String getLink() {
        return "category_list";
    }

    @Override
    public final String getImageUrl() {
        return "community";
    }

    @Override
    public final void onFirstScreenView() {
        FragmentActivity activity = getActivity();
        // The subtitle goes first and the description second here, the reverse of the order used
        // in the buildScreenParams call in onScreenTracked.
        getTracker().trackScreenView(activity,
                getSubtitle(),
                getDescription(),
                null);
    }

    @Override
    public final void onScreenTracked() {
        TrackingManager tracker = getTracker();
        String categoryId = attachment.name;
        // The category name is sent as internal_page_id, then the screen's section and name.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("internal_page_id", categoryId);
        params.putAll(tracker.buildScreenParams(getDescription(), getSubtitle()));
        tracker.dispatchEvent(null, "community_category_details_screen_view", params);
    }

    @Override
    public final String getSubtitle() {
        return "Category_detail";
    }
}
