/*
 * A dialog that shows one LinkListWidget: its header becomes the title and its links fill a
 * vertical RecyclerView. getInstance stores the widget as a parcelable argument, onCreate reads it
 * back and onViewCreated binds it. Tapping a link dismisses the dialog and passes the topic string
 * to the host listener resolved in onAttach. Each lifecycle callback from onStart to onDestroyView
 * is forwarded to mLifecycleObserver, and the adapter registers its own listeners there through
 * lifecycleProvider.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.articles.LinkListWidget;
import com.zennezo.content.model.articles.WidgetLinkItem;
import com.zennezo.ui.adapter.TopicCollectionDialogAdapter;
import com.zennezo.ui.fragment.LifecycleListenerObserver;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.FragmentUtils;
import com.qualalia.view.R;

import java.util.List;

/**
 * The Dialog to display a {@link LinkListWidget} collection.
 */
public class TopicCollectionDialogFragment extends BaseDialogFragment2 {
    /**
     * The tag also serves as the prefix of the argument key below.
     */
    public static final String TAG = FragmentUtils.getTag(TopicCollectionDialogFragment.class);

    public static final int REQUEST_CODE = 123;

    /**
     * createArguments stores the widget under this key and onCreate reads it back.
     */
    public static final String ARG_TOPIC_COLLECTION = TAG + ".TOPIC_COLLECTION";

    public LinkListWidget mWidget;
    public OnTopicCollectionItemClickListener mListener;
    /**
     * Handed to the adapter so it can register listeners; they go into mLifecycleObserver and
     * receive the notify calls made from this fragment's lifecycle methods.
     */
    public final ViewLifecycleProvider lifecycleProvider = new ViewLifecycleProvider() {
        @Override
        public void registerLifecycleListener(@NonNull Listener listener) {
            if (mLifecycleObserver != null) {
                mLifecycleObserver.addObserver(listener);
            }
        }

        @Override
        public void unregisterLifecycleListener(@NonNull Listener listener) {
            if (mLifecycleObserver != null) {
                mLifecycleObserver.deleteObserver(listener);
            }
        }
    };

    @NonNull
    public static Bundle createArguments(@NonNull LinkListWidget collection) {
        // The capacity is 1 because the bundle holds only the widget.
        Bundle args = new Bundle(1);
        args.putParcelable(ARG_TOPIC_COLLECTION, collection);
        return args;
    }

    public static TopicCollectionDialogFragment getInstance(@NonNull LinkListWidget collection) {
        TopicCollectionDialogFragment fragment = new TopicCollectionDialogFragment();
        fragment.setArguments(createArguments(collection));
        return fragment;
    }

    /**
     * Dismisses before notifying, so the listener runs after the dialog is already closing;
     * mListener comes from onAttach.
     */
    public final void onTopicSelected(@NonNull String topic) {
        dismiss();
        mListener.onTopicCollectionItemClick(topic);
    }

    public final void bindLinks(View view, List<WidgetLinkItem> links) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler);

        // The adapter calls onTopicSelected with the chosen topic string when a link is tapped.
        TopicCollectionDialogAdapter adapter =
            new TopicCollectionDialogAdapter(getContext(), links, lifecycleProvider, this::onTopicSelected);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    public final void setTitle(@NonNull View view, String title) {
        // The title view is looked up by the id title from com.comscore.R, not from the app's R.
        TextView titleView = view.findViewById(com.comscore.R.id.title);
        titleView.setText(title);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is looked up once per attach and is used later by onTopicSelected.
        mListener = CallbackUtils.getCallback(this, OnTopicCollectionItemClickListener.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments mWidget stays null, and onViewCreated then binds neither the title
            // nor the list.
            mWidget = args.getParcelable(ARG_TOPIC_COLLECTION);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners registered through lifecycleProvider are told that the view is gone.
        mLifecycleObserver.notifyDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mLifecycleObserver.notifyPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mLifecycleObserver.notifyResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        mLifecycleObserver.notifyStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mLifecycleObserver.notifyStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mWidget != null) {
            setTitle(view, mWidget.getHeader());
            bindLinks(view, mWidget.getLinks());
        }
    }

    /**
     * The observer is created with the instance, so lifecycleProvider can use it as soon as the
     * adapter registers.
     */
    public LifecycleListenerObserver mLifecycleObserver = new LifecycleListenerObserver();

    @Override
    public int getLayoutRes() {
        return R.layout.topic_collection_dialog;
    }

    @Override
    public int getTheme() {
        return R.style.RoundedCornersDialog;
    }

    @Override
    public Dialogs getType() {
        return null;
    }
}
