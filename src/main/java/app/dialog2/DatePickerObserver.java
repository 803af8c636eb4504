/*
 * Lifecycle observer that acts on resume, with the behaviour chosen by `kind`. Kind 0 turns a date
 * picker's header text into a clear-date button. Kind 1 posts a delayed task once and unregisters.
 * Any other kind tints an activity's window background from the first fragment that provides a
 * scroll offset.
 */
package app.dialog2;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompatInitializer;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.zennezo.R;
import com.zennezo.ui.BaseMenuActivity;
import com.zennezo.ui.ScrollOffsetProvider;

import java.util.Iterator;

import app.tasks.IndexedRunnable;

public final class DatePickerObserver implements DefaultLifecycleObserver {
    public final int kind;
    public final Object target;
    @Override
    public final void onResume(LifecycleOwner owner) {
        switch (this.kind) {
            case 0:
                // Turns the picker's header button into a "clear" button
                MaterialDatePicker picker = (MaterialDatePicker) this.target;
                Dialog dialog = picker.getDialog();
                if (dialog != null) {
                    // The view is looked up again on each resume, because a recreated picker has a
                    // new dialog and header.
                    TextView button = (TextView) dialog.findViewById(R.id.mtrl_picker_header_selection_text);
                    if (button != null) {
                        button.setVisibility(View.VISIBLE);
                        button.setText(R.string.clear_date);
                        // The button's click handling is delegated to `DatePickerClickListener`
                        // with kind 0.
                        button.setOnClickListener(new DatePickerClickListener(picker, 0));
                        return;
                    }
                    // If the dialog has no such header view, the picker is left as it is.
                    return;
                }
                return;
            case 1:
                // Runs once on the first resume, then unregisters itself
                Handler.createAsync(Looper.getMainLooper()).postDelayed(new IndexedRunnable(4), 500L);
                ((Lifecycle) this.target).removeObserver(this);
                break;
            default:
                BaseMenuActivity baseMenuActivity = (BaseMenuActivity) this.target;
                Iterator it = baseMenuActivity.getSupportFragmentManager().getFragments().iterator();
                while (it.hasNext()) {
                    Fragment fragment = (Fragment) it.next();
                    if (fragment instanceof ScrollOffsetProvider) {
                        // The scroll offset is used directly as the colour value. The search stops
                        // at the first matching fragment, so later providers are ignored.
                        baseMenuActivity.getWindow().setBackgroundDrawable(new ColorDrawable(((ScrollOffsetProvider) fragment).getScrollOffset()));
                        return;
                    }
                }
                return;
        }
    }
    public DatePickerObserver(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Always builds kind 1 with the lifecycle as target, which case 1 needs for `removeObserver`.
     * The initializer argument is not stored.
     */
    public DatePickerObserver(EmojiCompatInitializer emojiCompatInitializer, Lifecycle lifecycle) {
        this.kind = 1;
        this.target = lifecycle;
    }
}
