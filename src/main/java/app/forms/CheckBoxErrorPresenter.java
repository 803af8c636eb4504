/*
 * Shows validation errors for a check box by tinting its button drawable with an error colour and
 * writing the message into a companion TextView, or into a short toast when there is no TextView.
 * The tint in place at construction is kept so clearError can put it back. The checked state is
 * the value that the rules test.
 */
package app.forms;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

final public class CheckBoxErrorPresenter extends InputErrorDisplay {
    public final Context context;
    public final CheckBox checkBox;
    public final TextView errorView;
    public final ColorFilter normalFilter;

    public final PorterDuffColorFilter errorFilter;

    public CheckBoxErrorPresenter(CheckBox view, TextView textView, ValidationRule[] rules) {
        super(rules);
        context = view.getContext();
        checkBox = view;
        errorView = textView;
        Drawable drawable = view.getButtonDrawable();
        if (drawable != null) {
            normalFilter = drawable.getColorFilter();
            // SRC_IN paints the whole drawable in the colour resource and keeps only its shape.
            errorFilter = new PorterDuffColorFilter(ContextCompat.getColor(context, 2131099689), PorterDuff.Mode.SRC_IN);
        } else {
            normalFilter = null;
            errorFilter = null;
        }
    }

    @Override
    public Object getValue() {
        // Autoboxed to a Boolean for the rules.
        return checkBox.isChecked();
    }

    @Override
    public View getView() {
        return checkBox;
    }

    @Override
    public void showErrorRes(int stringRes) {
        showError(context.getString(stringRes));
    }

    @Override
    public void showError(CharSequence message) {
        Drawable drawable = checkBox.getButtonDrawable();
        if (drawable != null) {
            drawable.setColorFilter(errorFilter);
        }
        TextView view = errorView;
        // A null errorView is allowed; the message then appears as a toast instead.
        if (view == null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            view.setText(message);
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clearError() {
        Drawable drawable = checkBox.getButtonDrawable();
        if (drawable != null) {
            // Restores the filter captured in the constructor, which is null if the check box had
            // no button drawable at that time.
            drawable.setColorFilter(normalFilter);
        }
        TextView view = errorView;
        if (view != null) {
            view.setVisibility(View.GONE);
            view.setText(null);
        }
    }
}
