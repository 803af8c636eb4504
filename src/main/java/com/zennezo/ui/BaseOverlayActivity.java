/*
 * Base screen that sets a content layout chosen by the subclass, floats a centered progress view
 * over it, wires a toolbar with up navigation and binds a mini timer view to its lifecycle. Deep
 * links go through handleDeepLink. An http or https link opens ArticleActivity and this screen
 * finishes. Any other link, no link, or a skipped redirect shows a full-screen overlay that is
 * inflated once and kept in deepLinkOverlay until hidden. Up navigation goes to the declared
 * parent or to StartupActivity, with an optional page extra from getHomeExtraValue.
 */
package com.zennezo.ui;

import androidx.core.app.NavUtils;
import android.content.Intent;
import app.consent.util.IntentActions;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.consent.ConsentDataHelper;
import app.ui.widgets.TiledBackgroundDrawable;
import com.google.android.material.appbar.AppBarLayout;
import com.zennezo.R;
import com.zennezo.ui.feeding.LifecycleBinding;
import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.ui.fragment.NativeArticleFragment;
import com.zennezo.utils.ParcelWebUriUtils;

public abstract class BaseOverlayActivity extends BaseActivity implements AppBarProvider {
    /**
     * Set in onCreate and null before that, so setProgressVisible does nothing if it is called
     * earlier.
     */
    public View progressView;
    /**
     * Taken from R.id.no_plan_container in onCreate. It is null if the layout lacks that id, and
     * again after removeOverlayView.
     */
    public View overlayView;
    /**
     * Non-null only while the deep-link overlay is attached. showDeepLinkOverlay uses it both to
     * inflate only once and to know what to remove.
     */
    public View deepLinkOverlay;

    /**
     * Subclasses override this to use another layout; onCreate passes the result to
     * setContentView.
     */
    public int getContentLayoutId() {
        return R.layout.overlay_container_activity;
    }

    /**
     * Zero means up navigation adds no page extra; subclasses return a nonzero value to add one.
     */
    public int getHomeExtraValue() {
        return 0;
    }

    public final void removeOverlayView() {
        View v = this.overlayView;
        if (v != null) {
            // Clearing the field before removing the view makes a second call a no-op.
            this.overlayView = null;
            if (v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
        }
    }

    @NonNull
    @Override
    public final AppBarLayout getAppBarLayout() {
        return findViewById(R.id.app_bar_layout);
    }

    /**
     * Whether the link came straight from outside the app: the intent carries no source set by
     * the app's own widgets, notifications or screens (IntentActions.EXTRA_SOURCE).
     */
    public final boolean getDirectLaunch() {
        return isLaunchedExternally(getIntent());
    }

    /**
     * The same check for any launch intent (AppsFlyerTracker reads it for a OneLink launch).
     */
    public static boolean isLaunchedExternally(@Nullable Intent intent) {
        // A null intent counts as external. An intent without the source extra returns true, and
        // an intent the app built with the extra returns false.
        return intent == null || !intent.hasExtra(IntentActions.EXTRA_SOURCE);
    }

    /**
     * The source label the app put on the intent (IntentActions.EXTRA_SOURCE), or null.
     */
    @Nullable
    public final String getSourceLabel(@Nullable Intent intent) {
        return intent == null ? null : intent.getStringExtra(IntentActions.EXTRA_SOURCE);
    }

    public void setProgressVisible(boolean isVisible) {
        View progressView = this.progressView;
        if (progressView != null) {
            // bringToFront keeps the spinner above views added later with addContentView, such as
            // the deep-link overlay.
            progressView.bringToFront();
            // INVISIBLE hides the spinner but keeps its layout slot.
            progressView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public final void showDeepLinkOverlay(boolean show) {
        if (show) {
            // Inflating only when the field is null makes repeated show calls harmless.
            if (deepLinkOverlay == null) {
                final View overlay = LayoutInflater.from(this).inflate(R.layout.link_overlay, null, false);
                this.deepLinkOverlay = overlay;
                addContentView(overlay, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
                overlay.findViewById(R.id.overlay_container).setBackground(new TiledBackgroundDrawable(this));
                // A single dispatcher in mode 0 serves all four clickable views.
                View.OnClickListener r = new ViewClickDispatcher(this, 0);
                overlay.findViewById(R.id.baby_plans).setOnClickListener(r);
                overlay.findViewById(R.id.toddler_plans).setOnClickListener(r);
                overlay.findViewById(R.id.other_signin).setOnClickListener(r);
                TextView linkView = overlay.findViewById(R.id.deeplink);
                linkView.setOnClickListener(r);
                Intent intent = this.getIntent();
                Uri data;
                // Only an http or https data Uri makes the link row visible; a missing intent, a
                // missing Uri or any other scheme hides it.
                boolean hasLink = intent != null && (data = intent.getData()) != null
                        && ParcelWebUriUtils.hasScheme(data, "https", "http");
                if (hasLink) {
                    linkView.setVisibility(View.VISIBLE);
                    // The intent's Uri is kept on the link view's tag, next to its click listener.
                    linkView.setTag(intent.getData());
                } else {
                    linkView.setVisibility(View.GONE);
                }
            }
        } else {
            View v = this.deepLinkOverlay;
            // The field is cleared before removal, so hiding twice is harmless and a later show
            // inflates a fresh overlay.
            this.deepLinkOverlay = null;
            if (v != null && v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
        }

    }

    public void handleDeepLink(Uri uri, boolean skipRedirect) {
        // skipRedirect forces the overlay even for a web link. A null Uri or a non-web scheme also
        // falls through to the overlay.
        if (!skipRedirect && uri != null && ParcelWebUriUtils.hasScheme(uri, "https", "http")) {
            // Web links open in the article screen
            Intent intent = new Intent(this, ArticleActivity.class);
            intent.setData(uri);
            // setPackage keeps the article intent inside this app.
            intent.setPackage(this.getPackageName());
            Bundle b = new Bundle(2);
            // Tracking arguments are collected in a Bundle and then merged into the intent's
            // extras.
            NativeArticleFragment.putTrackingArgs(b, this, null);
            intent.putExtras(b);
            this.startActivity(intent);
            // Finishing removes this screen from the back stack, so going back from the article
            // does not return here.
            finish();
        } else {
            showDeepLinkOverlay(true);
        }
    }

    public final void handleIntentDeepLink(boolean skipRedirect) {
        // Uses the launch intent's data Uri, which may be null; a null Uri leads to the overlay.
        handleDeepLink(getIntent().getData(), skipRedirect);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int contentLayoutId = getContentLayoutId();
        // setContentView runs first, so the progress view added next sits above the content.
        setContentView(contentLayoutId);
        View progress = LayoutInflater.from(this).inflate(R.layout.simple_progress_bar, null, false);
        addContentView(progress, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
        ));
        this.progressView = progress;

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must be installed as the support action bar before getSupportActionBar can
        // return it for enabling up navigation.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getAppBarLayout();

        this.overlayView = findViewById(R.id.no_plan_container);

        // The helper's callbacks are set to a MiniTimerView over R.id.mini_timer_full before its
        // observer joins this lifecycle.
        ConsentDataHelper lifecycleMiniTimer = new ConsentDataHelper(this, 9);
        lifecycleMiniTimer.callbacks = new MiniTimerView(
                (ViewGroup) findViewById(R.id.mini_timer_full),
                null,
                true
        );
        getLifecycle().addObserver((LifecycleBinding) lifecycleMiniTimer.observer);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent == null) {
                // Falls back to StartupActivity when no parent activity is declared.
                upIntent = new Intent(this, StartupActivity.class);
            }
            int extra = getHomeExtraValue();
            if (extra != 0) {
                upIntent.putExtra(
                        MainActivity.OPEN_PAGE_EXTRA,
                        com.lansano.otpublishers.headless.Internal.Helper.b_2.B(extra)
                );
            }
            startActivity(upIntent);
            // This screen finishes after starting the up intent, so it leaves the stack.
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
