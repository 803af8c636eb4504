/*
 * Lets the user pick one child from a list passed in the arguments and returns the choice through
 * the base dialog's action callback. onViewCreated builds a FeedingChooseChildAdapter over that
 * list and registers this fragment, so row taps update selectedChild through onChildClick. The
 * right button sends the child under EXTRA_DIALOG_CHOSEN_CHILD, tagged with FEEDING_CHOOSE_CHILD,
 * and then dismisses.
 */
package com.zennezo.ui.feeding.promo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.Child;
import com.zennezo.ui.fragment.dialogs.BaseDialogFragment2;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.qualalia.view.R;

import java.util.ArrayList;

public class FeedingChooseChildDialogFragment extends BaseDialogFragment2
        implements FeedingChooseChildAdapter.Callback {

    public static final String TAG = FeedingChooseChildDialogFragment.class.getName();

    public static final String EXTRA_DIALOG_CHILDREN = TAG + ".CHILDREN";
    public static final String EXTRA_DIALOG_CHOSEN_CHILD = TAG + ".CHOSEN_CHILD";

    @Nullable
    public Child selectedChild;

    /**
     * Back presses and outside taps do not close the dialog; args should hold the child list under
     * EXTRA_DIALOG_CHILDREN.
     */
    public static FeedingChooseChildDialogFragment getInstance(@NonNull Bundle args) {
        FeedingChooseChildDialogFragment f = new FeedingChooseChildDialogFragment();
        f.setCancelable(false);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActionButtonRightClick(View v) {
        Bundle resultArgs = new Bundle();
        // selectedChild is null when the list was empty, and the callback then receives that null.
        resultArgs.putParcelable(EXTRA_DIALOG_CHOSEN_CHILD, selectedChild);
        getActionCallback().onRightButtonClick(getType(), resultArgs);
        dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = view.getContext();

        Bundle args = getArguments();
        if (args != null) {
            ArrayList<Child> children = args.getParcelableArrayList(EXTRA_DIALOG_CHILDREN);
            // Starts at the first child, the same default the adapter checks, so the result
            // matches the visible selection even without a tap; after recreation both reset to the
            // first child.
            selectedChild = !children.isEmpty() ? children.get(0) : null;

            RecyclerView recyclerView = view.findViewById(R.id.recycler_choose_child);

            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            FeedingChooseChildAdapter adapter = new FeedingChooseChildAdapter(context, children);
            adapter.setCallback(this);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialogfragment_feeding_choose_child;
    }

    @Override
    public Dialogs getType() {
        return Dialogs.FEEDING_CHOOSE_CHILD;
    }

    @Override
    public void onChildClick(@NonNull Child child) {
        selectedChild = child;
    }
}
