/*
 * Shows a title-less welcome dialog and tells the attached WelcomeNewAppListener when it is closed
 * by the start button, the questions link or a cancel. Views are looked up in onCreateView, then
 * onActivityCreated applies the light font, wires the click handlers and turns a ##-marked stretch
 * of the second body text into a link. A global layout listener sizes the background image to its
 * parent's height once and then loads a drawable into it through Picasso. Both the questions link
 * and the body link open the nested WebViewQuestionActivity with a URL and title packed into the
 * intent extras.
 */
package com.zennezo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennezo.ui.WebViewActivity;
import com.zennezo.utils.FontUtils;
import com.zennezo.utils.FragmentLookup;
import com.zennezo.utils.ImageLoader;
import com.qualalia.view.R;

public class WelcomeNewAppDialogFragment extends DialogFragment {

    ImageView backgroundImage;
    /**
     * Zero means the background has not been sized yet; the layout listener only acts while it is
     * zero, so sizing happens once per fragment instance.
     */
    int backgroundHeight = 0;

    /**
     * Resolved in onAttach and called on each close path below, so it must be non-null by the time
     * a button is clicked or the dialog is cancelled.
     */
    WelcomeNewAppListener listener;

    private TextView titleView;
    private TextView title1View;
    private TextView title2View;
    private TextView bodyView;
    private TextView body1View;
    private TextView body2View;
    private Button startButton;
    private TextView questionsView;

    private Typeface lightFont;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here, after onCreateView has set backgroundImage, and removed again in
        // onDestroyView.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        FontUtils.applyTypeface(lightFont, titleView, title1View, title2View, bodyView, body1View, body2View,
                startButton, questionsView);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog before notifying; the questions link uses the same order and
                // only then starts its web page.
                dismiss();
                listener.onWelcomeClosed();
            }
        });
        questionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onWelcomeClosed();
                Context context = v.getContext();
                // A view without a context gets no web page, but the dialog is still closed and
                // the listener still told.
                if (context != null) {
                    Bundle sharedData = new Bundle();
                    WebViewQuestionActivity.putUrlAndTitle(sharedData, context.getString(R.string.url_welcome_questions),
                            context.getString(R.string.welcome_web_view_questions_title));
                    WebViewQuestionActivity.prepareExtras(sharedData);
                    Intent i = new Intent(context, WebViewQuestionActivity.class);
                    i.putExtras(sharedData);
                    context.startActivity(i);
                }

            }
        });

        String welcome_body2 = getString(R.string.welcome_body2);
        // The resource must hold exactly two ## markers around the link text. Example:
        // 'ab##cd##ef' gives start 2 and last marker 6; after removal the text is 'abcdef', and
        // the end becomes 6 - 2 = 4, so the span covers 'cd'.
        int linkStart = welcome_body2.indexOf("##");
        int linkEnd = welcome_body2.lastIndexOf("##");

        welcome_body2 = welcome_body2.replace("##", "");

        SpannableString spannableString = new SpannableString(welcome_body2);
        spannableString.setSpan(linkSpan, linkStart, linkEnd - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps on the ClickableSpan to linkSpan.onClick; without it the
        // text would render but not respond to taps.
        body2View.setMovementMethod(LinkMovementMethod.getInstance());
        body2View.setText(spannableString);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs before onCreate, so the listener is in place before any view or click handler
        // exists.
        listener = (WelcomeNewAppListener) FragmentLookup.getCallback(this, WelcomeNewAppListener.class);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press or outside tap ends the dialog here rather than through the button
        // handlers, so the listener is notified on that path too.
        listener.onWelcomeClosed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style must be set before super.onCreate builds the dialog, or it has no effect.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Dialog);
        super.onCreate(savedInstanceState);
        // Loaded here but applied in onActivityCreated, once the views exist.
        lightFont = FontUtils.getTypeface(getActivity(), "fonts/Roboto-Light.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialogfragment_welcome_new_app, container, false);

        titleView = (TextView) root.findViewById(R.id.title);
        title1View = (TextView) root.findViewById(R.id.title1);
        title2View = (TextView) root.findViewById(R.id.title2);

        bodyView = (TextView) root.findViewById(R.id.body);
        body1View = (TextView) root.findViewById(R.id.body1);
        body2View = (TextView) root.findViewById(R.id.body2);

        startButton = (Button) root.findViewById(R.id.start_using_app);
        questionsView = (TextView) root.findViewById(R.id.questions);

        backgroundImage = (ImageView) root.findViewById(R.id.image_background);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImageLoader.removeOnGlobalLayoutListener(getView(), layoutListener);
    }
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // The observer fires on every layout pass; these checks skip passes after detach and
            // every pass after sizing succeeded. If the parent still measures 0 high,
            // backgroundHeight stays 0 and the next pass tries again.
            if (getActivity() != null && getView() != null && getView().getViewTreeObserver().isAlive()
                    && backgroundHeight == 0) {

                backgroundHeight = ((View) backgroundImage.getParent()).getHeight();
                // Pinning an explicit height gives Picasso's fit() known bounds to resize into;
                // the params type assumes the image sits in a RelativeLayout.
                backgroundImage.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, backgroundHeight));
                ImageLoader.getPicasso(getActivity()).load(R.drawable.no_duedate_bg).fit().centerCrop().into(backgroundImage);
            }
        }
    };

    /**
     * Click target for the ##-marked text in the second body view; unlike the questions link it
     * leaves the dialog open.
     */
    private final ClickableSpan linkSpan = new BaseLinkSpan() {
        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            if (context != null) {
                Bundle sharedData = new Bundle();
                WebViewQuestionActivity.putUrlAndTitle(sharedData, context.getString(R.string.url_welcome_tracker),
                        context.getString(R.string.app_name));
                WebViewQuestionActivity.prepareExtras(sharedData);
                Intent i = new Intent(context, WebViewQuestionActivity.class);
                i.putExtras(sharedData);
                context.startActivity(i);
            }
        }
    };

    /**
     * Static so it can be created without a fragment instance; it only fixes the page category,
     * type and section strings of WebViewActivity.
     */
    public static class WebViewQuestionActivity extends WebViewActivity {

        @Override
        public final String getPageCategory() {
            return "Content";
        }

        @Override
        public final String getPageType() {
            return "Web";
        }

        @Override
        public final String getPageSection() {
            return "other";
        }
    }
}
