/*
 * Three-way selector for TTC, pregnancy and parenting that inflates its layout and maps each mode
 * to an image frame and a label. A tap on an item reports the mode to the registered
 * ModeChangeListener and then restyles the items, so the chosen one gets the selected foreground,
 * text colour and oval background and the other two are reset. Selected and unselected colours,
 * and the selected drawables, depend on AppConfig.isPurpleApp. setOnChangeModeListener must be
 * called before any item is tapped, because the listener is called without a null check.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import b.i.d.a_2;
import b.i.j.b_2;

import app.core.config.AppConfig;
import app.core.ui.RegistrationMode;
import app.core.util.PlayerConstants;

import com.qualalia.view.R;

import java.util.HashMap;
import java.util.Map;

public class RegistrationModeToggle extends ConstraintLayout implements View.OnClickListener {
    public Drawable selectedForeground;
    public Drawable selectedBackground;

    public ModeChangeListener modeListener;

    public int selectedTextColor;
    public int unselectedTextColor;
    /**
     * Keys are the three modes and values hold the image frame in a and the label in b. HashMap
     * order is unspecified, but setMode styles each entry on its own, so order does not matter.
     */
    public Map<RegistrationMode, b_2<FrameLayout, TextView>> modeViews = new HashMap<>();

    public RegistrationModeToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        View root = ViewGroup.inflate(context, R.layout.view_mode_toggle, this);
        View ttcItem = root.findViewById(R.id.ttc_item);
        View pregItem = root.findViewById(R.id.pregnancy_item);
        View parentingItem = root.findViewById(R.id.parenting_item);

        FrameLayout ttcImage = root.findViewById(R.id.ttc_image);
        FrameLayout pregnancyImage = root.findViewById(R.id.pregnancy_image);
        FrameLayout parentingImage = root.findViewById(R.id.parenting_image);

        TextView ttcText = root.findViewById(R.id.ttc_text);
        TextView pregnancyText = root.findViewById(R.id.pregnancy_text);
        TextView parentingText = root.findViewById(R.id.parenting_text);

        // The item containers take the clicks, not the image or text views, and onClick tells them
        // apart by view id.
        ttcItem.setOnClickListener(this);
        pregItem.setOnClickListener(this);
        parentingItem.setOnClickListener(this);
        modeViews.put(RegistrationMode.TTC, new b_2<>(ttcImage, ttcText));
        modeViews.put(RegistrationMode.PREGNANCY, new b_2<>(pregnancyImage, pregnancyText));
        modeViews.put(RegistrationMode.PARENTING, new b_2<>(parentingImage, parentingText));

        boolean isPurpleApp = AppConfig.isPurpleApp(getContext());

        // The purple variant selects the purple circle and oval shapes and every other app selects
        // the white ones.
        int selectedForegroundId =
                isPurpleApp ? R.drawable.circle_image_shape_purple : R.drawable.circle_image_shape_white;
        Resources res = context.getResources();
        int[] s = PlayerConstants.ORDINALS;
        selectedForeground = res.getDrawable(selectedForegroundId, context.getTheme());
        int selectedBackgroundId =
                isPurpleApp ? R.drawable.oval_text_shape_purple : R.drawable.oval_text_shape_white;
        selectedBackground = res.getDrawable(selectedBackgroundId, context.getTheme());

        // The selected and unselected colours are the same two resources swapped: a purple app
        // selects inverse1_5 and leaves primary2_5 for unselected labels, and any other app does
        // the reverse.
        selectedTextColor =
                a_2.b(context,  isPurpleApp ? R.color.inverse1_5 : R.color.primary2_5);
        unselectedTextColor =
                a_2.b(context,!isPurpleApp ? R.color.inverse1_5 : R.color.primary2_5);

        // Every label starts unselected, so no mode looks chosen until setMode is called.
        ttcText.setTextColor(unselectedTextColor);
        pregnancyText.setTextColor(unselectedTextColor);
        parentingText.setTextColor(unselectedTextColor);
    }

    /**
     * The listener hears about the change before the views are restyled.
     */
    private void setModeInternal(RegistrationMode mode) {
        modeListener.onModeChanged(mode);
        setMode(mode);
    }

    /**
     * Removes the selection foreground and the oval background as well as restoring the unselected
     * colour, so no styling from an earlier selection is left behind.
     */
    public final void resetItem(FrameLayout view, TextView text) {
        view.setForeground(null);
        text.setTextColor(unselectedTextColor);
        text.setBackground(null);
    }

    @Override
    public void onClick(View view) {
        // A click from a view with any other id changes nothing.
        int id = view.getId();
        if (id == R.id.ttc_item) {
            setModeInternal(RegistrationMode.TTC);
        } else if (id == R.id.pregnancy_item) {
            setModeInternal(RegistrationMode.PREGNANCY);
        } else if (id == R.id.parenting_item) {
            setModeInternal(RegistrationMode.PARENTING);
        }
    }

    /**
     * Only restyles and never calls the listener, so callers can set the initial mode without a
     * change event. For example, setMode(PREGNANCY) gives the pregnancy frame selectedForeground
     * and its label selectedTextColor and selectedBackground, then resets the TTC and parenting
     * items.
     */
    public void setMode(RegistrationMode mode) {
        for (Map.Entry<RegistrationMode, b_2<FrameLayout, TextView>> modeViewEntry : modeViews.entrySet()) {
            RegistrationMode curMode = modeViewEntry.getKey();
            b_2<FrameLayout, TextView> item = modeViewEntry.getValue();
            FrameLayout view = item.a;
            TextView text = item.b;
            // An entry whose frame or label was not found in the inflated layout is skipped, not
            // styled.
            if (view != null && text != null) {
                if (curMode == mode) {
                    view.setForeground(selectedForeground);
                    text.setTextColor(selectedTextColor);
                    text.setBackground(selectedBackground);
                } else {
                    resetItem(view, text);
                }
            }
        }
    }

    public void setOnChangeModeListener(ModeChangeListener modeListener) {
        this.modeListener = modeListener;
    }

    public interface ModeChangeListener {
        void onModeChanged(RegistrationMode mode);
    }
}
