// Stand-in for the renamed class E_2 (the leanback library holds no such class): the code field's
// text watcher that the sign-in code screens add; the submit button is enabled only while some code
// is typed and no request is running (the screen's expandable state is collapsed).
package androidx.leanback.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.zennezo.ui.fragment.ExpandableState;

public final class E_2 implements TextWatcher {
    public final View submitButton;
    public final ExpandableState busyState;

    public E_2(View submitButton, ExpandableState busyState) {
        this.submitButton = submitButton;
        this.busyState = busyState;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        submitButton.setEnabled(!TextUtils.isEmpty(s) && !busyState.isExpanded());
    }
}
