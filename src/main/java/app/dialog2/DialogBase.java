/*
 * Base for the app's panel dialogs. Subclasses supply a layout and a type code. On attach, the
 * host that must implement `ResultCallback` is looked up, along with an optional
 * `IndexSelectionListener`. Buttons with ids `btn_positive` and `btn_negative` are found and
 * routed through `onClick`. The negative button reports `onResultReceived` and the positive button
 * reports `onResultCancelled`, each tagged with `getType()`, and then the dialog is dismissed.
 * Touch-outside cancellation is reported to the optional listener. Both host references are
 * cleared on detach.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zennezo.R;
import com.zennezo.utils.CommonUtils;

import androidx.appcompat.app.AppCompatDialogFragment;

public abstract class DialogBase extends AppCompatDialogFragment implements View.OnClickListener {
    public IndexSelectionListener callback;
    public ResultCallback listener;
    public Button negativeButton;
    public Button positiveButton;
    public boolean softInputAdjusted;
    public TextView subtitleView;
    public TextView titleView;

    public abstract int getLayoutId();

    public abstract int getType();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // `listener` must come from a host, because the button handlers call it without a null
        // check. `callback` may be null and is checked before use.
        this.listener = CommonUtils.requireCallbackHost(this, ResultCallback.class);
        this.callback = CommonUtils.findCallbackHost(this, IndexSelectionListener.class);
    }

    /**
     * Subclasses override these to attach a bundle to the result; the defaults send null extras.
     */
    public Bundle getNegativeExtras() {
        return null;
    }

    public Bundle getPositiveExtras() {
        return null;
    }

    /**
     * Subclasses override this to validate first, and call `dismiss` only on success.
     */
    public void onNegativeClick(View view) {
        this.listener.onResultReceived(getType(), getNegativeExtras());
        dismiss();
    }

    public void onPositiveClick(View view) {
        this.listener.onResultCancelled(getType(), getPositiveExtras());
        dismiss();
    }

    @Override // AppCompatDialogFragment
    public int getTheme() {
        return R.style.AppTheme_Dialog_Panel2;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_positive) {
            onPositiveClick(view);
        } else if (id == R.id.btn_negative) {
            onNegativeClick(view);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // 1 is `STYLE_NO_TITLE`. The style must be set before `super.onCreate`, because the dialog
        // and its theme are built from it later.
        setStyle(1, getTheme());
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with no parent; the dialog window hosts the view.
        View view = layoutInflater.inflate(getLayoutId(), (ViewGroup) null);
        Button button = (Button) view.findViewById(R.id.btn_positive);
        this.positiveButton = button;
        if (button != null) {
            button.setOnClickListener(this);
        }
        Button button2 = (Button) view.findViewById(R.id.btn_negative);
        this.negativeButton = button2;
        if (button2 != null) {
            button2.setOnClickListener(this);
        }
        // The title and subtitle are optional and may be null if the layout lacks these standard
        // ids.
        this.titleView = (TextView) view.findViewById(android.R.id.text1);
        this.subtitleView = (TextView) view.findViewById(android.R.id.text2);
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Clears both so no reference to a detached host is kept.
        this.listener = null;
        this.callback = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.softInputAdjusted) {
            Dialog dialog = getDialog();
            if (dialog == null) {
                return;
            }
            Window window = dialog.getWindow();
            if (window == null) {
                return;
            }
            // Allow the keyboard to show for the dialog's input field
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // Runs on each resume, so the keyboard comes back after the dialog is restored.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Assumes the fragment is shown as a dialog; `getDialog()` is used without a null check.
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(true);
        if (this.callback != null) {
            // The cancel listener reports this dialog's type code, so a cancelled dialog can be
            // told apart from others.
            dialog.setOnCancelListener(new TypeCancelListener(getType(), CommonUtils.getTargetRequestCode(this), this.callback));
        }
    }
}
