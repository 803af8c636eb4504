/*
 * Shows an auto-sync warning with an icon, a text and a close button, and forwards taps to a host
 * callback. A tap on the icon or the text asks the callback to turn sync on, and a tap on close
 * asks it to hide the warning. The callback is resolved on attach, views are found in onCreateView
 * and click listeners are set in onViewCreated.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class AutoSyncViewFragment extends Fragment
        implements View.OnClickListener {

    public ImageView mClose;
    public ImageView syncIconView;
    public TextView syncTextView;

    public AutoSyncClickCallback clickCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onClick and attemptTurnSyncOn use this without a null check, so it has to resolve here.
        clickCallback = CallbackUtils.getCallback(this, AutoSyncClickCallback.class);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Icon and text share one action, so a tap on either one turns sync on.
        if (id == android.R.id.icon || id == android.R.id.text1) {
            attemptTurnSyncOn();
        } else if (id == R.id.close) {
            clickCallback.hideSyncWarning();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_auto_sync, container, false);
        syncTextView = (TextView) v.findViewById(android.R.id.text1);
        syncIconView = (ImageView) v.findViewById(android.R.id.icon);
        mClose = (ImageView) v.findViewById(R.id.close);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mClose.setOnClickListener(this);
        syncIconView.setOnClickListener(this);
        syncTextView.setOnClickListener(this);

        final Context context = view.getContext();
        // Only the close icon is tinted, using the theme's colorControlNormal.
        UIUtils.setTintColorAttr(context,
                R.attr.colorControlNormal,
                new ImageView[]{mClose});
    }

    public void attemptTurnSyncOn() {
        // Public, so the sync request can also be made without a tap.
        clickCallback.turnSyncOn();
    }

    public interface AutoSyncClickCallback {
        void turnSyncOn();
        void hideSyncWarning();
    }
}
