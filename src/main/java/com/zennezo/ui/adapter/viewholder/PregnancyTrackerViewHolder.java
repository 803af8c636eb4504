/*
 * Binds one pregnancy week into a list row made of a tracker view, a content text, baby length and
 * weight stats and a date range. bindView stores the week summary, the current baby size and the
 * personalization state in fields and lets the tracker view bind and pick a selected view type.
 * bindViewType then sends that type to one of four bind methods, which read those fields, so
 * bindView or resetAndBindView has to run before bindViewType is called on its own. Text is built
 * as spannables: a bold Montserrat span marks headlines, category names, numbers and ellipses, and
 * link spans on the baby name and the body prefix call back into weekCallback. onAttach registers
 * a layout listener, the lifecycle listener and the tooltips, recycle removes all three on detach
 * or destroy, and onResume and onPause pass through to the tracker view and the tooltips manager.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.content.model.babysize.BabySize;
import com.zennezo.content.model.babysize.BabySizeWeekInfo;
import com.zennezo.content.model.babysize.Category;
import com.zennezo.ui.adapter.OnAttachListener;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.animation.AnimationHandler;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.ui.fragment.util.DateRangeCalculator;
import com.zennezo.ui.view.PregnancyTrackerView;
import com.zennezo.utils.BabySizeUtils;
import com.zennezo.utils.ClickableSpanCallback;
import com.zennezo.utils.personalization.BabyTextPersonalizationUtils;
import com.zennezo.utils.spans.CustomURLSpan;
import com.zennezo.utils.spans.FontSpan;
import com.zennezo.utils.tooltip.TrackerTooltipsManager;
import com.qualalia.view.R;

import java.util.List;

/**
 * Acts as its own click, attach and lifecycle listener so the adapter and the hosting fragment can
 * drive it directly; onStart and onStop do nothing.
 */
public class PregnancyTrackerViewHolder
    extends RecyclerView.ViewHolder
    implements AnimationHandler, View.OnClickListener, OnAttachListener,
               ViewLifecycleProvider.Listener {

    public final AccountInfo accountInfo;
    @Nullable
    public final WeekByWeekBuilder.Callback weekCallback;
    @Nullable
    public final ViewLifecycleProvider lifecycleProvider;
    @Nullable
    public final PregnancyTrackerView.Listener trackerListener;
    public final PregnancyTrackerView trackerView;
    public final TextView contentText;
    public final View statsContainer;
    public final TextView babySizeText;
    public final TextView babyWeightText;
    public final View divider;
    public final ViewGroup tooltipContainer;
    public final TrackerTooltipsManager tooltipsManager;
    @NonNull
    public final DateRangeCalculator dateRangeCalculator;
    @NonNull
    public final TextView dateRangeText;
    /**
     * Set on each bind and may be null; the type-specific bind methods other than bindBabySize
     * dereference it, which is why bindViewType falls back to type 0 when it is missing.
     */
    public PregnancyWeekSummary summary;
    public BabySize babySize;
    public PersonalizationState personalizationState;
    /**
     * Turns each highlighted baby name range into a link that reports to babyNameClickCallback,
     * colored like the surrounding content text.
     */
    public final BabyTextPersonalizationUtils.OnBabyNameHighlightListener babyNameHighlightListener =
            new BabyTextPersonalizationUtils.OnBabyNameHighlightListener() {
                @Override
                public void onHighlight(Spannable spannable, int start, int end) {
                    applyLinkSpan(spannable, start, end, babyNameClickCallback,
                            contentText.getCurrentTextColor());
                }
            };
    /**
     * Kept as a single instance so recycle can remove exactly the listener onAttach added; a fresh
     * method reference would not match.
     */
    public final View.OnLayoutChangeListener layoutChangeListener =
            this::onLayoutChanged;
    /**
     * Both link callbacks ignore the url and do nothing when no week callback was supplied.
     */
    public final ClickableSpanCallback babyNameClickCallback =
            new ClickableSpanCallback() {
                @Override
                public void onLinkClick(View widget, String url) {
                    if (weekCallback != null) {
                        weekCallback.onBabyNameClick(widget);
                    }
                }
            };

    public final ClickableSpanCallback userFirstNameClickCallback =
            new ClickableSpanCallback() {
                @Override
                public void onLinkClick(View widget, String url) {
                    if (weekCallback != null) {
                        weekCallback.onUserFirstNameClick(widget);
                    }
                }
            };

    public PregnancyTrackerViewHolder(@NonNull View itemView,
                                      @Nullable WeekByWeekBuilder.Callback weekCallback,
                                      @Nullable PregnancyTrackerView.Listener trackerListener,
                                      @Nullable ViewLifecycleProvider lifecycleProvider) {
        super(itemView);
        ((ViewGroup) itemView).setClipChildren(false);
        final Context context = itemView.getContext();
        this.accountInfo = AccountManagerHelper.getAccountInfo(context);
        this.weekCallback = weekCallback;
        this.lifecycleProvider = lifecycleProvider;
        this.trackerListener = trackerListener;
        this.trackerView = itemView.findViewById(R.id.pregnancy_tracker);
        this.contentText = itemView.findViewById(android.R.id.text1);
        this.statsContainer = itemView.findViewById(R.id.pregnancy_stats);
        this.babySizeText = itemView.findViewById(R.id.baby_size_text);
        this.babyWeightText = itemView.findViewById(R.id.baby_weight_text);
        this.divider = itemView.findViewById(R.id.divider);
        // Without a movement method the link spans placed in the content text would not receive
        // taps.
        this.contentText.setMovementMethod(LinkMovementMethod.getInstance());
        this.trackerView.addListener(trackerListener);
        this.tooltipsManager = new TrackerTooltipsManager(context);
        this.tooltipContainer = itemView.findViewById(R.id.tooltip_container);
        this.dateRangeText = itemView.findViewById(R.id.date_range);
        this.dateRangeCalculator = new DateRangeCalculator(context);
    }

    /*
     * Layout change listener
     */

    private void onLayoutChanged(View v, int left, int top, int right, int bottom,
                                 int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Runs after each layout of the content text; when the text wraps past its max line count
        // it is cut and ellipsized. Among the bind methods only bindInteractivePoint sets a finite
        // limit (3); the others set Integer.MAX_VALUE, so the branch cannot trigger for them.
        final TextView textView = (TextView) v;
        final int maxLines = textView.getMaxLines();
        if (textView.getLineCount() > maxLines) {
            Layout layout = textView.getLayout();
            // Example: with 3 max lines, getLineEnd(2) gives the offset after the third line, say
            // 120; subSequence(0, 119) drops that line's last character, and ellipsizeText then
            // puts the ellipsis after the last remaining letter or digit.
            int lineEnd = layout.getLineEnd(maxLines - 1);
            final CharSequence text = textView.getText().subSequence(0, lineEnd - 1);
            textView.setText(ellipsizeText(text, true));
        }
    }

    /*
     * All bind methods
     */

    public void bindView(int week, long pregnancyDate, @Nullable PregnancyWeekSummary summary,
                         @Nullable BabySizeWeekInfo info, boolean resetAnimation,
                         @NonNull PersonalizationState personalizationState) {
        this.summary = summary;
        this.babySize = info != null ? info.getCurrentBabySize() : null;
        this.personalizationState = personalizationState;
        // Without an account an empty skin tone id is passed.
        this.trackerView.bindView(week, summary, this.babySize, personalizationState.getBabySizeType(), resetAnimation,
                accountInfo.hasAccount() ? accountInfo.getSkinToneSelectedId() : ""
        );
        // The content panel follows whichever view type the tracker view selected during its own
        // bind.
        bindViewType(week, this.trackerView.getSelectedViewType());
        this.tooltipsManager.setPregnancyInfo(week, pregnancyDate);
        bindDateRange(week, pregnancyDate);
    }

    /**
     * View types: 1 baby size, 2 baby description, 3 body text, 4 interactive point; any other
     * value hides both the content text and the stats.
     */
    public final void bindViewType(int week, int viewType) {
        // Only the baby size view can be shown without a week summary
        if (viewType != 1 && summary == null) {
            viewType = 0;
        }
        switch (viewType) {
            case 1:
                bindBabySize(week, babySize);
                break;
            case 2:
                bindBabyDescription();
                break;
            case 3:
                bindBodyText();
                break;
            case 4:
                bindInteractivePoint();
                break;
            default:
                contentText.setVisibility(View.GONE);
                statsContainer.setVisibility(View.GONE);
                break;
        }
    }

    public final void bindInteractivePoint() {
        this.contentText.setVisibility(View.VISIBLE);
        // This 3-line cap is what the layout listener enforces by truncating with an ellipsis.
        this.contentText.setMaxLines(3);
        this.statsContainer.setVisibility(View.GONE);
        final PregnancyWeekSummary.InteractivePoint point = getFirstInteractivePoint();
        if (point == null) {
            this.contentText.setText(null);
        } else {
            // Example: headline "Kicks" and text "You may feel them" become "Kicks You may feel
            // them" with only the headline in bold.
            CharSequence text = new SpannableStringBuilder()
                    .append(createBoldText(point.getHeadline())).append(' ')
                    .append(point.getText());
            this.contentText.setText(formatText(text));
        }
    }

    public final void bindBodyText() {
        this.contentText.setVisibility(View.VISIBLE);
        this.contentText.setMaxLines(Integer.MAX_VALUE);
        this.statsContainer.setVisibility(View.GONE);
        final String bodyText = summary.getBody().getDescription();
        // An empty prefix or an empty body shows the body alone, so the prefix is never shown
        // without body text after it.
        if (TextUtils.isEmpty(personalizationState.getYourBodyPrefix())
                || TextUtils.isEmpty(bodyText)) {
            this.contentText.setText(formatText(bodyText));
        } else {
            final SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(personalizationState.getYourBodyPrefix());
            // The link span is set before appending, and as EXCLUSIVE_EXCLUSIVE it does not grow
            // over the appended text: for a 5-character prefix the link covers 0 to 5, followed by
            // ". " and the body.
            applyLinkSpan(builder, 0, builder.length(),
                    userFirstNameClickCallback, contentText.getCurrentTextColor());
            builder.append(". ").append(bodyText);
            this.contentText.setText(formatText(builder));
        }
    }

    public final void bindBabyDescription() {
        this.contentText.setVisibility(View.VISIBLE);
        this.contentText.setMaxLines(Integer.MAX_VALUE);
        this.statsContainer.setVisibility(View.GONE);
        final CharSequence description =  summary.getBaby().getDescription();
        // With personalization on, the description passes through personalizeTextNameGender with
        // the stored name and gender, and highlighted name ranges become links through
        // babyNameHighlightListener.
        this.contentText.setText(formatText(personalizationState.isPersonalizationEnabled() ?
                BabyTextPersonalizationUtils.personalizeTextNameGender(description,
                        personalizationState.getBabyName(),
                        personalizationState.getBabyGender(),
                        babyNameHighlightListener) : description));
    }

    public final void bindBabySize(int week, @Nullable BabySize babySize) {
        this.statsContainer.setVisibility(View.VISIBLE);
        final Category size;
        if (babySize != null) {
            // The category depends on the baby size type from the personalization state and is
            // only looked up when size data exists.
            size = BabySizeUtils.getCategory(babySize, personalizationState.getBabySizeType());
        } else {
            size = null;
        }
        // Both bind calls run as arguments before setDividerVisible, so each text view is updated
        // even when the other has no text; the divider only appears when both are shown.
        setDividerVisible(bindLengthText(babySize, size),
                bindWeightText(babySize, size));
        bindCategory(size);
    }

    public final void bindCategory(@Nullable Category category) {
        contentText.setMaxLines(Integer.MAX_VALUE);
        // A null category, or one with an empty prefix, hides the content text even if an object
        // name exists.
        final String prefix = category == null ? null : category.getPrefixText();
        final String name = category == null ? null : category.getObjectName();
        if (TextUtils.isEmpty(prefix)) {
            contentText.setVisibility(View.GONE);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if (personalizationState.isPersonalizationEnabled()) {
                builder.append(BabyTextPersonalizationUtils.personalizeTextNameGender(prefix,
                        personalizationState.getBabyName(),
                        personalizationState.getBabyGender(),
                        babyNameHighlightListener));
            } else {
                builder.append(prefix);
            }
            if (!TextUtils.isEmpty(name)) {
                // The object name follows the prefix after a space, in bold.
                builder.append(' ').append(createBoldText(name));
            }
            contentText.setText(formatText(builder));
            contentText.setVisibility(View.VISIBLE);
        }
    }

    public final boolean bindLengthText(@Nullable BabySize babySize,
                                        @Nullable Category category) {
        // Returns whether the length text is shown. The measurement system "m" selects metric
        // values; any other value, including null, selects imperial. The category's length for
        // that system is combined through ContentUtils.optString with the baby size's own length;
        // with no baby size the text stays null and the view is hidden.
        boolean result = true;
        String text = null;
        if (babySize != null) {
            final boolean isMetric = TextUtils.equals(personalizationState.getMeasurementSystem(), "m");
            if (category != null) {
                text = isMetric ? category.getLengthMetric() : category.getLengthImperial();
            }
            text = ContentUtils.optString(text, isMetric ? babySize.getLengthMetric() : babySize.getLengthImperial());
        }
        if (TextUtils.isEmpty(text)) {
            babySizeText.setVisibility(View.GONE);
            result = false;
        } else {
            babySizeText.setText(text);
            // Numbers in the shown text get the bold font through applyNumberMarkers.
            applyNumberMarkers(babySizeText);
            babySizeText.setVisibility(View.VISIBLE);
        }
        return result;
    }

    public final boolean bindWeightText(@Nullable BabySize babySize,
                                        @Nullable Category category) {
        // Same steps as bindLengthText, using the weight fields and returning whether the weight
        // text is shown.
        boolean result = true;
        String text = null;
        if (babySize != null) {
            final boolean isMetric = TextUtils.equals(personalizationState.getMeasurementSystem(), "m");
            if (category != null) {
                text = isMetric ? category.getWeightMetric() : category.getWeightImperial();
            }
            text = ContentUtils.optString(text, isMetric ? babySize.getWeightMetric() : babySize.getWeightImperial());
        }
        if (TextUtils.isEmpty(text)) {
            babyWeightText.setVisibility(View.GONE);
            result = false;
        } else {
            babyWeightText.setText(text);
            applyNumberMarkers(babyWeightText);
            babyWeightText.setVisibility(View.VISIBLE);
        }
        return result;
    }

    public final void setDividerVisible(boolean hasLength, boolean hasWeight) {
        divider.setVisibility(hasLength && hasWeight ? View.VISIBLE : View.GONE);
    }

    public final void bindDateRange(int week, long pregnancyDate) {
        // Long.MIN_VALUE marks a missing pregnancy date, for which no range is shown.
        if (pregnancyDate == Long.MIN_VALUE){
            dateRangeText.setVisibility(View.GONE);
        } else {
            final String range = dateRangeCalculator.getRange(pregnancyDate, week, 1);
            dateRangeText.setText(range);
            dateRangeText.setVisibility(View.VISIBLE);
        }
    }

    /*
     * Lifecycle
     */

    @Override
    public void onAttach() {
        // Each registration here has a matching removal in recycle.
        contentText.addOnLayoutChangeListener(layoutChangeListener);
        if (lifecycleProvider != null) {
            lifecycleProvider.registerLifecycleListener(this);
        }
        tooltipsManager.attach(tooltipContainer, trackerView);
    }

    @Override
    public void onDetach() {
        // Detach and destroy share the same cleanup through recycle.
        recycle();
    }

    @Override
    public void onDestroy() {
        recycle();
    }

    public void recycle() {
        contentText.removeOnLayoutChangeListener(layoutChangeListener);
        if (lifecycleProvider != null) {
            lifecycleProvider.unregisterLifecycleListener(this);
        }
        tooltipsManager.detach();
    }

    @Override
    public void onResume() {
        trackerView.onResumed();
        tooltipsManager.resume();
    }

    @Override
    public void onPause() {
        trackerView.onPaused();
        tooltipsManager.pause();
    }

    @Override
    public void onStart() {
        // NOP
    }

    @Override
    public void onStop() {
        // NOP
    }

    @Override
    public void onClick(View v) {
        // Clicks during a tracker animation are dropped.
        if (trackerView.isAnimationInProgress()) {
            return;
        }
        final View selectedView = trackerView.getSelectedView();
        final int selectedViewType = trackerView.getChildViewType(selectedView);
        // Type 0 is the same empty state bindViewType shows when there is no summary, so nothing
        // is clickable then.
        if (selectedView == null || selectedViewType == 0) {
            return;
        }
        if (trackerListener != null) {
            // The baby size view is not clickable without size data
            if (selectedViewType == 1 && babySize == null) {
                return;
            }
            // The tracker listener and the tooltips manager receive the same view, type and source
            // label "Button"; without a tracker listener neither is notified.
            trackerListener.onViewClick(selectedView, selectedViewType, "Button");
            tooltipsManager.onViewClick(selectedView, selectedViewType, "Button");
        }
    }

    @Nullable
    public final CharSequence formatText(@Nullable CharSequence text) {
        // With lastLine false ellipsizeText returns the text unchanged, so this only routes every
        // bound string through one place.
        return ellipsizeText(text, false);
    }

    @Nullable
    public final CharSequence ellipsizeText(@Nullable CharSequence text, boolean lastLine) {
        // Scans from the end for the last letter or digit and replaces everything after it with a
        // bold ellipsis. Example: "grows fast. " has its last letter at index 9, so indexes 10 and
        // 11 become "…", giving "grows fast…". If there is no letter or digit the loop stops at
        // index 0 and only the first character is kept.
        if (lastLine && !TextUtils.isEmpty(text)) {
            SpannableStringBuilder builder = SpannableStringBuilder.valueOf(text);
            int index = -1;
            for (int i = builder.length() - 1; i >= 0; --i) {
                index = i;
                final char ch = builder.charAt(i);
                if (Character.isLetterOrDigit(ch)) {
                    break;
                }
            }
            if (index >= 0) {
                builder.replace(index + 1, builder.length(), createBoldText("\u2026"));
            }
            return builder;
        }
        return text;
    }

    @Nullable
    public final PregnancyWeekSummary.InteractivePoint getFirstInteractivePoint() {
        // Needs a non-null summary; an empty list yields null, which bindInteractivePoint shows as
        // empty text.
        List<PregnancyWeekSummary.InteractivePoint> points = summary.getInteractivePoints();
        return points.isEmpty() ? null : points.get(0);
    }

    public static boolean addNumberMarkers(@NonNull TextView text) {
        CharSequence content = text.getText();
        // Spannable text is marked in place; other text is copied into a SpannableString and set
        // back only when a marker was added.
        if (content instanceof Spannable) {
            return addNumberMarkers(((Spannable) content));
        }
        SpannableString spanned = SpannableString.valueOf(content);
        if (addNumberMarkers(spanned)) {
            text.setText(spanned);
            return true;
        }
        return false;
    }

    public static boolean addNumberMarkers(@NonNull Spannable spannable) {
        // Remove previous spans
        final NumberMarkerSpan[] prevSpans = spannable.getSpans(0, spannable.length(), NumberMarkerSpan.class);
        for (NumberMarkerSpan span : prevSpans) {
            spannable.removeSpan(span);
        }
        // Insert new spans
        return insertNumberMarkers(spannable);
    }

    public static boolean insertNumberMarkers(@NonNull Spannable spannable) {
        // Marks each run of digits, along with the dots, commas, dashes and whitespace between
        // them, with a NumberMarkerSpan, and returns whether any was added.
        final int len = spannable.length();
        int numberStart = -1;
        int numberEnd = -1;
        boolean result = false;
        for (int i = 0; i < len; ++i) {
            final char c = spannable.charAt(i);
            final boolean isDigit = Character.isDigit(c) || isNumberPrefix(c, i, spannable);
            // Find the start of the number
            if (isDigit) {
                if (numberStart == -1) {
                    numberStart = i;
                    numberEnd = -1;
                }
            // Find the end of the number
            } else if (numberStart != -1) {
                // Allow . , - and whitespace within numbers
                if (c != '.' && c != ',' && c != '-' && !Character.isWhitespace(c)) {
                    // Any other character ends the run at this index.
                    numberEnd = i;
                }
            }
            // A run also closes at the last character of the text.
            if (numberStart != -1 && (numberEnd != -1 || i + 1 == len)) {
                // Just in case the last number's with .,- and whitespace: revert to proper digit
                if (numberEnd == -1) {
                    numberEnd = len - 1;
                }
                // The end is moved back to the last digit of the run, and that digit's index
                // becomes the span end, so the span itself stops one character short;
                // applyNumberMarkers adds one to cover it. Example: in "12.5 cm" the run starts at
                // 0, 'c' ends it at 5, the scan back finds '5' at 3, so the marker spans 0 to 3
                // and the bold span 0 to 4.
                for (int j = numberEnd; j >= numberStart; --j) {
                    final char digitChar = spannable.charAt(j);
                    if (Character.isDigit(digitChar)) {
                        numberEnd = j;
                        break;
                    }
                }
                spannable.setSpan(new NumberMarkerSpan(), numberStart, numberEnd,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // numberEnd is reset when the next run starts, not here.
                numberStart = -1;
                result = true;
            }
        }
        return result;
    }

    public static boolean isNumberPrefix(Character c, int index, Spannable text) {
        //noinspection SimplifiableIfStatement
        if (c == '.' || c == '-' || c == '+') {
            return ++index < text.length() && Character.isDigit(text.charAt(index));
        }
        return false;
    }

    public final void applyNumberMarkers(@NonNull TextView text) {
        // Each marker range is widened by one to take in its last digit, then given the bold font.
        if (addNumberMarkers(text)) {
            final Context context = text.getContext();
            final CharSequence content = text.getText();
            final SpannableString spanned = SpannableString.valueOf(content);
            final NumberMarkerSpan[] spans = spanned.getSpans(0, spanned.length(), NumberMarkerSpan.class);
            for (NumberMarkerSpan span : spans) {
                spanned.setSpan(createMontserratSpan(context),
                        spanned.getSpanStart(span), spanned.getSpanEnd(span) + 1,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // SpannableString.valueOf returns the same object when the text already is a
            // SpannableString; the text is only set again when a copy was made.
            if (content != spanned) {
                text.setText(spanned);
            }
        }
    }

    public final CharSequence createBoldText(String text) {
        // EXCLUSIVE_EXCLUSIVE keeps text appended next to it in a builder from inheriting the bold
        // font.
        final SpannableString spanned = new SpannableString(text);
        spanned.setSpan(createMontserratSpan(itemView.getContext()), 0, spanned.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanned;
    }

    @NonNull
    public static Object createMontserratSpan(@NonNull Context context) {
        return new FontSpan(context, R.font.montserrat_bold);
    }

    public final void applyLinkSpan(@NonNull Spannable text, int start, int end,
                                    ClickableSpanCallback callback,
                                    @ColorInt int color) {
        // The span has no url; taps go to the callback, and the link takes the given color.
        final CustomURLSpan span = new CustomURLSpan(null, callback);
        span.setUrlTextColor(color);
        text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /*
     * Resets and binds the view holder.
     */

    public void resetAndBindView(int week, long pregnancyDate,
                                 @Nullable PregnancyWeekSummary summary,
                                 @Nullable BabySizeWeekInfo babySize,
                                 boolean resetAnimation,
                                 @NonNull PersonalizationState personalizationState) {
        // Resets the tracker view's children before the normal bind.
        trackerView.resetViews();
        bindView(week, pregnancyDate, summary, babySize, resetAnimation, personalizationState);
    }

    /**
     * Empty marker type that only tags number ranges so they can be found with getSpans and
     * restyled or removed.
     */
    public static final class NumberMarkerSpan {}

}
