/*
 * Turns taps on a button row into page loads on the feed's EndlessScrollHelper. The holder's state
 * field chooses which page is loaded.
 */
package app.feed.ui;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.feeding.FragmentCallbackHolder;
import com.zennezo.ui.fragment.EndlessScrollHelper;
import com.zennezo.ui.fragment.LoadingState2;

public final class ButtonHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final LoadingState2 listener;
    public final Button button;

    /**
     * Starts at -1, and with that value a tap does nothing. Only 0 and 1 lead to a load.
     */
    public int state = -1;

    public ButtonHolder2(View itemView, LoadingState2 listener) {
        super(itemView);
        this.button = (Button) itemView;
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        LoadingState2 loadingState = this.listener;

        if (loadingState == null) {
            return;
        }

        int state = this.state;
        FragmentCallbackHolder feeding = loadingState.feeding;
        // State 1 loads the last page and state 0 loads the next page. Both are skipped while
        // loadingState.loading is true, so a tap during a load starts nothing.
        switch (state) {
            case 1 -> {
                if (!loadingState.loading) {
                    ((EndlessScrollHelper) feeding.target).loadLastPage();
                }
            }
            case 0 -> {
                if (!loadingState.loading) {
                    ((EndlessScrollHelper) feeding.target).loadNextPage();
                }
            }
        }
    }
}
