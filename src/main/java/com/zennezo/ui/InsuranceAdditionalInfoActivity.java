/*
 * Shows a one-page insurance information screen over a background that crossfades, and closes when
 * OK is tapped. On first creation it animates the content and the OK button into view and records
 * a tracking action. The crossfade logic lets the background change smoothly each time a new
 * drawable is set.
 */
package com.zennezo.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennezo.tracking.AnalyticsTracker;
import com.zennezo.ui.fragment.BackgroundHost;
import com.zennezo.utils.BitmapLoader;
import com.zennezo.utils.FontCache;
import com.qualalia.view.R;

public class InsuranceAdditionalInfoActivity extends BaseActivity implements BackgroundHost {
    private ImageView backgroundImage;
    private View container;
    private View okButton;

    public static void start(Context context) {
        Intent intent = new Intent(context, InsuranceAdditionalInfoActivity.class);
        context.startActivity(intent);
    }

    // Overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_insurance_additional_info);

        backgroundImage = (ImageView) findViewById(R.id.screen_background);
        Drawable drawable = BitmapLoader.loadDrawable(this, R.drawable.info5_bg_01_1);
        // The image view is still empty here, so this first drawable is set directly without a
        // fade.
        crossfadeBackground(drawable);

        container = findViewById(R.id.container);
        okButton = findViewById(R.id.ok_button);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Fonts
        TextView title = (TextView) findViewById(R.id.title);
        TextView info = (TextView) findViewById(R.id.info);

        title.setTypeface(FontCache.get(this, "fonts/Roboto-Medium.ttf"));
        info.setTypeface(FontCache.get(this, "fonts/Roboto-Light.ttf"));

        // The animation and the tracking run only on first creation, not after recreation.
        if (savedInstanceState == null) {
            BitmapLoader.animateAppearance(this, container, okButton, null, null);
            AnalyticsTracker tracker = getTracker();
            tracker.trackAction("Collect Insurance", "Registration", "Collect insurance - additional information");
        }
    }

    /** Callbacks */
    @Override
    public void crossfadeBackground(final Drawable drawable) {
        // When the view already shows a transition, its second layer is the image the user ended
        // on, so the new fade starts from it. For example, showing A and then B gives a transition
        // from A to B, and then C gives one from B to C instead of nesting transitions.
        final Drawable currentDrawable = backgroundImage.getDrawable();
        Drawable sourceDrawable;
        if (currentDrawable instanceof TransitionDrawable) {
            sourceDrawable = ((TransitionDrawable) currentDrawable).getDrawable(1);
        }
        else {
            sourceDrawable = currentDrawable;
        }

        Drawable resultDrawable;
        // With nothing shown yet there is nothing to fade from, so the new drawable is set as it
        // is.
        if (sourceDrawable != null) {
            Drawable[] drawables = new Drawable[]{
                    sourceDrawable, drawable
            };
            resultDrawable = new TransitionDrawable(drawables);
        }
        else {
            resultDrawable = drawable;
        }

        backgroundImage.setImageDrawable(resultDrawable);

        if (resultDrawable instanceof TransitionDrawable) {
            final Resources resources = getResources();
            // The fade lasts the platform's short animation time.
            int duration = resources.getInteger(android.R.integer.config_shortAnimTime);

            TransitionDrawable currentTransition = (TransitionDrawable) resultDrawable;
            currentTransition.startTransition(duration);
        }
    }
}
