/*
 * Full-screen bottom sheet listing the items of an ArticleWidgetGroup passed under
 * TOPIC_COLLECTION_KEY. The group is read in onCreate, and in onViewCreated its title and items
 * fill a vertical RecyclerView through ConsentListAdapter2. Text submitted from a list item goes
 * through TopicSearchListener, which closes this dialog and forwards the text to the host's
 * TextSubmitListener captured in onAttach. Each lifecycle callback from onStart to onDestroyView
 * is forwarded to lifecycleTracker.
 */
package app.dialog2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;

import app.adapter2.ConsentListAdapter2;
import app.consent2.ArgsBuilder;
import app.helpers.AppHelpers;
import app.imageloader.BitmapShaders;
import app.imageloader.ImageLoader;
import com.zennezo.ui.fragment.RequestActionsFragment;
import com.zennezo.utils.CommonUtils;
import content.articles.ArticleWidgetGroup;

import java.util.ArrayList;

public class TopicCollectionDialogFragment extends DialogBase {

    public static final String TOPIC_COLLECTION_KEY = TopicCollectionDialogFragment.class.getName() + ".TOPIC_COLLECTION";

    public ArticleWidgetGroup topicCollection;

    /**
     * Set in onAttach from the host, which must implement TextSubmitListener; TopicSearchListener
     * reads it after dismissing the dialog.
     */
    public TextSubmitListener listener5;

    public final RequestActionsFragment lifecycleTracker = new RequestActionsFragment();
    /**
     * Passed to the adapter as its item click handler.
     */
    public final ArgsBuilder itemClickListener = new ArgsBuilder(this, 23);

    @Override
    public final int getTheme() {
        return R.style.DialogBottomSheetFullScreenTheme;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_topic_collection;
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.listener5 = CommonUtils.requireCallbackHost(this, TextSubmitListener.class);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        // Without arguments or the key, topicCollection stays null and onViewCreated leaves the
        // view unfilled.
        if (args != null) {
            this.topicCollection = AppHelpers.getParcelableCompat(args, TOPIC_COLLECTION_KEY, ArticleWidgetGroup.class);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        RequestActionsFragment lifecycleTracker = this.lifecycleTracker;
        // On view teardown the tracker runs runRetry first, then unregisterAll.
        lifecycleTracker.runRetry();
        lifecycleTracker.unregisterAll();
    }

    @Override
    public final void onPause() {
        super.onPause();
        lifecycleTracker.runRetryAlt();
    }

    @Override
    public final void onResume() {
        super.onResume();
        lifecycleTracker.runReload();
    }

    @Override
    public final void onStart() {
        super.onStart();
        lifecycleTracker.runRefresh();
    }

    @Override
    public final void onStop() {
        super.onStop();
        lifecycleTracker.runPrivacy();
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ArticleWidgetGroup topicCollection = this.topicCollection;
        if (topicCollection != null) {
            ((TextView) view.findViewById(R.id.title)).setText(topicCollection.title);
            // The title and the list both come from the same group, which is guaranteed non-null
            // inside this branch.
            ArrayList values = this.topicCollection.items;

            RecyclerView recycler = view.findViewById(R.id.list);

            ImageLoader imageLoader = BitmapShaders.getImageLoader(this);
            Context context = recycler.getContext();
            TopicSearchListener listener = new TopicSearchListener(this);
            ArgsBuilder itemClickListener = this.itemClickListener;
            // The adapter gets the items, the item click handler, a TopicSearchListener for
            // submitted text and the fragment's image loader.
            final ConsentListAdapter2 adapter = new ConsentListAdapter2(context, values, itemClickListener, listener, imageLoader);

            recycler.setLayoutManager(new LinearLayoutManager(getContext()));
            recycler.setAdapter(adapter);
        }
    }
}
