/*
 * Card holder that drives a PregnancyTrackerView and the text under it for one pregnancy week.
 * bind passes the week data to the tracker view, then fills the description, the size texts, the
 * divider and the separator according to the tracker's selected view type. It also updates the
 * week and fruit tooltips and shows the date range. onAttached hands the tracker view and content
 * container to the TrackerTooltipsManager and shows the first eligible tooltip; recycle, run from
 * onDetached and onDestroy, undoes that, so tooltips can be shown only between the two. onResume
 * and onPause show or hide the tracker drawables and resume or cancel the tooltip reveal, and the
 * static helpers mark numbers in text and style them as badges.
 */
package app.feed.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.webkit.internal.i_2;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.deeplink.CheckBoxTint;
import app.ads2.PageState;
import app.ads2.WeekItem;
import app.adapter2.AttachListener;
import app.article.adapter.FeedActionListener;
import app.feeding.tooltip.FruitTooltip;
import app.feeding.tooltip.TooltipAnchors;
import app.feeding.tooltip.TrackerTooltip;
import app.feeding.tooltip.TrackerTooltipsManager;
import app.feeding.tooltip.WeekTooltip;
import app.imageloader.ImageLoader;
import spans.BadgeSpan;
import spans.DrawableSpan;
import app.storage.CacheStore;
import app.sync2.ProviderUtils;
import app.tracking4.TrackingHelper;
import app.ui.widgets.ItemClickListener;
import app.error.MappingUtils;
import com.zennezo.R;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ui.fragment.CommunityListClickHandler;
import com.zennezo.ui.fragment.FragmentLifecycleListener;
import com.zennezo.ui.fragment.PregnancySummaryFragment;
import com.zennezo.ui.view.PregnancyTrackerView;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.PregnancyTimeline;
import com.zennezo.utils.EmptyPregnancyProgress;
import impression.ElementImpressionTracker;
import models.Item;
import models.Section;
import models.SectionSet;

import java.util.ArrayList;
import java.util.Objects;

public final class TrackerCardHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener, AttachListener, FragmentLifecycleListener {

    /**
     * Added to the description view in onAttached and removed in recycle.
     */
    public final LayoutChangeListener layoutChangeListener =
            new LayoutChangeListener(this, 0);

    public final AccountProfile userSession;
    public final CommunityListClickHandler host;
    public final PregnancyTrackerView trackerView;
    public final View dividerView;
    public final View separatorView;
    public final TextView primaryTextView;
    public final TextView secondaryTextView;
    public final TextView descriptionView;
    public final TextView dateView;
    public final TrackerTooltipsManager trackerCoordinator;
    public final ItemClickListener clickCallback;
    public final ViewGroup contentContainer;

    public final FeedActionListener listener;
    /**
     * Formats the week range shown in dateView.
     */
    public final CacheStore dateFormatter;
    /**
     * Passed into baby-name personalization of the lead text and the size description.
     */
    public final i_2 refreshAction;
    public final ItemActionListener2 primaryClickListener;
    /**
     * Receives taps on the greeting link built in the trail-text branch of bind.
     */
    public final ItemActionListener2 linkClickListener;
    /**
     * Set on the arrow icon appended to the size description when layoutVariant is 1.
     */
    public final LinkSpan clickSpanListener;
    /**
     * 1 adds a clickable arrow to the size description; 0 does not.
     */
    public final int layoutVariant;
    /**
     * Stays "not_available" until a size-comparison bind finds a named item, then holds that
     * item's sanitized title.
     */
    public String trackingStatus = "not_available";
    /**
     * Body section of the last bound SectionSet, or null when none was given; onClick needs it
     * before forwarding view type 1.
     */
    public Section profile;
    public PageState weekInfo;
    /**
     * Profile info from the last bind, read for the greeting, the due-date flag, the baby name and
     * the "m" category check.
     */
    public ProfileInfo viewState;

    public TrackerCardHolder(View itemView,
            ImageLoader imageLoader, FeedActionListener listener,
            ItemClickListener clickCallback, CommunityListClickHandler host,
            ElementImpressionTracker impressionTracker,
            PregnancySummaryFragment fragment, ViewGroup parentView) {
        super(itemView);
        // The click and span listeners are created first and each holds this holder.
        refreshAction = new i_2(this, 15);
        primaryClickListener = new ItemActionListener2(this, 0);
        linkClickListener = new ItemActionListener2(this, 1);
        clickSpanListener = new LinkSpan(this);

        ((ViewGroup) itemView).setClipChildren(false);
        Context context = itemView.getContext();
        this.userSession = AccountUtil.getProfile(context);
        this.listener = listener;
        this.host = host;
        this.clickCallback = clickCallback;
        this.trackerView = itemView.findViewById(R.id.tracker_info);
        this.descriptionView = itemView.findViewById(android.R.id.text1);
        dividerView = itemView.findViewById(R.id.divider_view);
        primaryTextView = itemView.findViewById(R.id.primary_text);
        secondaryTextView = itemView.findViewById(R.id.secondary_text);
        separatorView = itemView.findViewById(R.id.separator_view);

        // LinkMovementMethod routes touches on the description text to the clickable spans set in
        // it.
        this.descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        this.trackerView.setImageLoader(imageLoader);
        this.trackerView.listeners.add(clickCallback);

        // One manager per holder; its host and container stay null until onAttached.
        trackerCoordinator = new TrackerTooltipsManager(context);

        this.contentContainer = itemView.findViewById(R.id.content);
        dateView = itemView.findViewById(R.id.date_view);
        dateFormatter = new CacheStore(context, 4);

        int e = RemoteConfigReader.getProvider(itemView.getContext()).getBabySizeComparisonCategoriesUiType();
        // Only 1 selects the arrow variant; 0 and any other value, for example 2, give 0.
        layoutVariant = e == 0 ? 0 : (e == 1 ? 1 : 0);

        // Impression tracking is registered for both the tracker view and the description, each
        // with its own factory index (0 and 1) bound to the fragment.
        CheckBoxTint.trackImpression(impressionTracker, trackerView, parentView,
                new ViewFactoryFunction(this, fragment, 0));
        CheckBoxTint.trackImpression(impressionTracker, descriptionView, parentView,
                new ViewFactoryFunction(this, fragment, 1));

    }

    @Override
    public void onAttached() {
        // Paired with the removal in recycle.
        descriptionView.addOnLayoutChangeListener(layoutChangeListener);
        if (host != null) {
            host.onItemSelected(this);
        }
        // Setting host and container here is what lets the tooltip updates in bind run, since
        // those check both for null.
        TrackerTooltipsManager coordinator = trackerCoordinator;
        coordinator.host = trackerView;
        coordinator.container = contentContainer;
        // Show the first tooltip that is allowed and ready to be shown
        for (TrackerTooltip tooltip : coordinator.tooltips) {
            // Persistent tooltips are skipped once the session map marks tooltips consumed. The
            // others are tested in list order, and only the first whose shouldShow is true is
            // shown.
            if (tooltip.isPersistent()
                    && Boolean.TRUE.equals(coordinator.session.map.getOrDefault(
                            TrackerTooltipsManager.SESSION_CONSUMED_KEY, Boolean.FALSE))) {
                continue;
            }
            if (tooltip.shouldShow()) {
                coordinator.show(tooltip);
                coordinator.weekTooltip.dismiss();
                break;
            }
        }
    }

    @Override
    public void onDetached() {
        // Detaching runs the same cleanup as onDestroy.
        recycle();
    }

    @Override
    public void onClick(View v) {
        PregnancyTrackerView trackerView = this.trackerView;
        // While inputLocked is set, taps are ignored; rebind cancels the tracker animator in that
        // state.
        if (trackerView.inputLocked) {
            return;
        }
        // A null selected view is skipped the same way as view type 0.
        View view = trackerView.getSelectedView();
        int trackerViewType = trackerView.getViewType(view);
        // Ignore taps outside of a selectable view
        if (view != null && trackerViewType != 0) {
            ItemClickListener clickCallback = this.clickCallback;
            // Type 1 is forwarded only when a body section was bound; the tooltip manager receives
            // the same click after the callback.
            if (clickCallback != null &&
                    (trackerViewType != 1 ||
                            profile != null)) {
                clickCallback.onItemClick(view,
                    trackerViewType, "Button");
                trackerCoordinator.onItemClick(view, trackerViewType,
                    "Button");
            }
        }
    }

    @Override
    public void onDestroy() {
        recycle();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
        // Shows the four tracker drawables again and restarts the reveal of the tooltip that was
        // current when paused.
        trackerView.setDrawableVisible(trackerView.sizeView, true);
        trackerView.setDrawableVisible(trackerView.babyView, true);
        trackerView.setDrawableVisible(trackerView.bodyView, true);
        trackerView.setDrawableVisible(trackerView.scienceView, true);
        TrackerTooltip current = trackerCoordinator.current;
        if (current != null) {
            trackerCoordinator.animateReveal(current, true);
        }
    }

    @Override
    public void onPause() {
        // Hides the drawables and stops any running reveal, so nothing animates while paused.
        trackerView.setDrawableVisible(trackerView.sizeView, false);
        trackerView.setDrawableVisible(trackerView.babyView, false);
        trackerView.setDrawableVisible(trackerView.bodyView, false);
        trackerView.setDrawableVisible(trackerView.scienceView, false);
        trackerCoordinator.cancelReveal();
    }

    /**
     * Fields are stored first because onClick and the later steps read them. The user's tone ids
     * are read only when the profile has an account; otherwise empty strings go to the tracker
     * view.
     */
    public void bind(int week, long dueDateMillis, PageState weekInfo, SectionSet sections, boolean highlight, ProfileInfo profileInfo) {
        this.weekInfo = weekInfo;
        SectionSet sectionSet = sections;
        this.profile = sectionSet == null ? null : sectionSet.body;
        this.viewState = profileInfo;
        String category = profileInfo.sizeGroup;
        boolean isMale = this.userSession.hasAccount();
        String motherSex = isMale ? this.userSession.getBodyToneId() : "";
        String fetusSex = isMale ? this.userSession.getFetTone() : "";

        PregnancyTrackerView view = this.trackerView;
        view.bindData(week, weekInfo, this.profile, category,
                highlight, motherSex, fetusSex);

        // Type 1 is kept even without week data because it reads the body section. Any other type
        // falls to the default branch when weekInfo is null, so branches 2 to 4 can read weekInfo
        // safely.
        int viewType = view.getSelectedViewType();
        int displayType = viewType;
        if (viewType != 1) {
            displayType = viewType;
            if (this.weekInfo == null) {
                displayType = 0;
            }
        }

        i_2 refreshAction = this.refreshAction;
        switch (displayType) {
            case 4: {
                CharSequence fruitLine;
                descriptionView.setVisibility(View.VISIBLE);
                // Capped at three lines here; the other branches reset the cap to unlimited
                // because the view is reused.
                descriptionView.setMaxLines(3);
                this.dividerView.setVisibility(View.GONE);
                ArrayList entries = this.weekInfo.entries;
                // An empty entries list leaves the description empty. Otherwise the first entry's
                // title is badge-styled and followed by a space and its description.
                WeekItem weekItem = entries.isEmpty() ? null : (WeekItem) entries.get(0);
                if (weekItem == null) {
                    fruitLine = null;
                } else {
                    SpannableStringBuilder weekFruit =
                            new SpannableStringBuilder()
                                    .append(this.styleText(weekItem.title))
                                    .append(' ')
                                    .append(weekItem.description);
                    fruitLine = weekFruit;
                }
                this.descriptionView.setText(fruitLine);
            }
            break;
            case 3: {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setMaxLines(Integer.MAX_VALUE);
                this.dividerView.setVisibility(View.GONE);
                String trailText = this.weekInfo.trailItem.body;
                // The greeting becomes a link only when both it and the trail text are non-empty;
                // otherwise only the trail text is shown.
                if (!TextUtils.isEmpty(this.viewState.greeting) &&
                        !TextUtils.isEmpty(trailText)) {
                    // Make the greeting clickable
                    SpannableStringBuilder template =
                            new SpannableStringBuilder();
                    template.append(this.viewState.greeting);
                    int l2 = template.length();
                    descriptionView.getCurrentTextColor();
                    // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so the ". " and trail text
                    // appended next stay outside the link. For example, the greeting "Hi Ann"
                    // gives a link over characters 0 to 6 only.
                    template.setSpan(new spans.LinkSpan(null,
                            this.linkClickListener), 0, l2, 33);
                    template.append(". ").append(trailText);
                    descriptionView.setText(template);
                } else {
                    descriptionView.setText(trailText);
                }
            }
            break;
            case 2: {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setMaxLines(Integer.MAX_VALUE);
                this.dividerView.setVisibility(View.GONE);
                CharSequence leadText = this.weekInfo.leadItem.body;
                // With a due date, the lead text is personalized with the baby name and stage
                // before display.
                boolean hasDueDate = this.viewState.hasDueDate;
                if (hasDueDate) {
                    leadText = app.consent2.CommonUtils.personalizeWithBabyName(leadText,
                            this.viewState.babyName, this.viewState.stage,
                            refreshAction);
                }
                this.descriptionView.setText(leadText);
            }
            break;
            case 1: {
                Section section = this.profile;
                View divider = this.dividerView;
                divider.setVisibility(View.VISIBLE);

                // The named item is looked up by the profile's size group; with no section there
                // is no item.
                Item model = section != null ?
                        CommonUtils.findNamedItem(section, category) : null;

                View mainText, secondaryText, separator;
                this.trackingStatus = model == null ?
                        "not_available" : TrackingHelper.sanitizeEventName(model.title);
                String s = null;
                // Bit 1: primary text shown, bit 2: secondary text shown
                int visibleTexts = 0;
                // The primary-line candidate is the item's summary when the category is "m",
                // otherwise its sku. The section's description or code is the fallback through
                // firstNonEmpty.
                if (section != null) {
                    boolean gender = TextUtils.equals(
                            this.viewState.category, "m");
                    if (model != null) {
                        s = gender ? model.summary : model.sku;
                    }
                    String fallback  = gender ? section.description : section.code;
                    s = ProviderUtils.firstNonEmpty(s, fallback);
                }
                if (TextUtils.isEmpty(s)) {
                    mainText = this.primaryTextView;
                    mainText.setVisibility(View.GONE);
                } else {
                    this.primaryTextView.setText(s);
                    // Numbers in the shown text get badge styling through applyNumberSpansToView.
                    applyNumberSpansToView(this.primaryTextView);
                    mainText = this.primaryTextView;
                    mainText.setVisibility(View.VISIBLE);
                    visibleTexts |= 1;
                }
                s = null;
                // The secondary line follows the same scheme: item currency or price first, then
                // section label or name as the fallback.
                if (section != null) {
                    boolean gender = TextUtils.equals(
                            this.viewState.category, "m");
                    if (model != null) {
                        s = gender ? model.currency : model.price;
                    }
                    String alternativeS = gender ? section.label : section.name;
                    s = ProviderUtils.firstNonEmpty(s, alternativeS);
                }
                if (TextUtils.isEmpty(s)) {
                    secondaryText = this.secondaryTextView;
                    secondaryText.setVisibility(View.GONE);
                } else {
                    this.secondaryTextView.setText(s);
                    applyNumberSpansToView(this.secondaryTextView);
                    secondaryText = this.secondaryTextView;
                    secondaryText.setVisibility(View.VISIBLE);
                    visibleTexts |= 2;
                }
                separator = this.separatorView;
                // The separator appears only when both lines are shown (1|2 = 3). With only the
                // primary line, visibleTexts is 1 and the separator is hidden.
                if (visibleTexts != 3) {
                    separator.setVisibility(View.GONE);
                } else {
                    separator.setVisibility(View.VISIBLE);
                }
                descriptionView.setMaxLines(Integer.MAX_VALUE);
                // The item's category becomes the description body and its color the badge-styled
                // suffix; with no item both are null and the description is hidden.
                String description = model == null ? null : model.category;
                String daysLeft = model == null ? null : model.color;
                if (TextUtils.isEmpty(description)) {
                    descriptionView.setVisibility(View.GONE);
                } else {
                    SpannableStringBuilder bodyText = new SpannableStringBuilder();
                    if (this.viewState.hasDueDate) {
                        CharSequence personalized = app.consent2.CommonUtils.personalizeWithBabyName(description,
                                this.viewState.babyName, this.viewState.stage,
                                refreshAction);
                        bodyText.append(personalized);
                    } else {
                        bodyText.append(description);
                    }
                    if (!TextUtils.isEmpty(daysLeft)) {
                        SpannableString daysLeftSpan = this.styleText(daysLeft);
                        bodyText.append(' ').append(daysLeftSpan);
                    }
                    // Layout variant 1 ends the text with a clickable arrow icon
                    if (layoutVariant == 1) {
                        // Two spaces are appended, and the arrow drawable and the click span both
                        // cover only the last one, leaving a plain space between the text and the
                        // arrow.
                        bodyText.append("  ");
                        Context context2 = itemView.getContext();
                        int iconLink = R.drawable.ic_arrow_right;
                        Drawable iconArrow = CommonUtils.getDrawableCompat(context2, iconLink);
                        int w = iconArrow.getIntrinsicWidth();
                        int h = iconArrow.getIntrinsicHeight();
                        // Drawable bounds start empty, so the intrinsic size is set before the
                        // drawable is placed in a span.
                        iconArrow.setBounds(0,0, w, h);
                        DrawableSpan iconArrowSpan = new DrawableSpan(iconArrow);
                        bodyText.setSpan(iconArrowSpan, bodyText.length() - 1,
                                bodyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        int l2 = bodyText.length() - 1;
                        int l3 = bodyText.length();
                        bodyText.setSpan(clickSpanListener,
                                l2, l3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    this.descriptionView.setText(bodyText);
                    this.descriptionView.setVisibility(View.VISIBLE);
                }
            }
            break;
            default : {
                // Covers type 0, types with no branch, and any type other than 1 when weekInfo is
                // null.
                descriptionView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            }
            break;
        }

        WeekTooltip coordinator = this.trackerCoordinator.weekTooltip;
        long nowMillis = System.currentTimeMillis();
        // A due date of Long.MIN_VALUE means no pregnancy period: EmptyPregnancyProgress replaces
        // the timeline and the date line is hidden.
        boolean isPregnancyPeriodVisible = dueDateMillis != Long.MIN_VALUE;

        int page = MappingUtils.getPageCount(isPregnancyPeriodVisible ?
                new PregnancyTimeline(dueDateMillis, nowMillis) : EmptyPregnancyProgress.INSTANCE, 7);
        // The week tooltip is updated only when the week or the computed page differs from what it
        // last saw. It is shown or dismissed again only if it is the current tooltip and the
        // manager is attached.
        if (coordinator.currentWeek != week || page != coordinator.lastShownWeek) {
            coordinator.currentWeek = week;
            coordinator.lastShownWeek = page;
            TrackerTooltip current = this.trackerCoordinator.current;
            if (current == coordinator) {
                TrackerTooltipsManager f = this.trackerCoordinator;
                if (f.host != null && f.container != null) {
                    boolean isWeeklyTooltipVisible = coordinator.shouldShow();
                    if (isWeeklyTooltipVisible) {
                        trackerCoordinator.show(current);
                    } else {
                        trackerCoordinator.dismissTooltip(current);
                    }
                }
            }
        }

        Item dayModel = this.profile == null ?
                null : CommonUtils.findNamedItem(this.profile, category);
        FruitTooltip dayCoordinator = this.trackerCoordinator.dayTooltip;
        // The fruit tooltip reacts only when the size group or the named item changed. If another
        // tooltip is current, that one is dismissed rather than replaced; the fruit tooltip is
        // shown only when no tooltip is current.
        if (!Objects.equals(dayCoordinator.category, category) ||
                !Objects.equals(dayCoordinator.session, dayModel)) {
            dayCoordinator.category = category;
            dayCoordinator.session = dayModel;
            if (dayCoordinator.shouldShow() &&
                    this.trackerCoordinator.host != null &&
                    this.trackerCoordinator.container != null) {
                TrackerTooltip tooltip = this.trackerCoordinator.current;
                if (tooltip != null) {
                    if (tooltip != dayCoordinator) {
                        trackerCoordinator.dismissTooltip(tooltip);
                    }
                } else {
                    trackerCoordinator.show(dayCoordinator);
                }
            }
        }

        if (isPregnancyPeriodVisible) {
            dateView.setText(dateFormatter.formatWeekRange(dueDateMillis, week, 1));
            dateView.setVisibility(View.VISIBLE);
        } else {
            dateView.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the whole text in one BadgeSpan; flag 33 keeps text appended later, such as the space
     * and description in the fruit line, outside the badge.
     */
    public SpannableString styleText(String text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new BadgeSpan(itemView.getContext(),
                        2131296261),
                        0, spannableString.length(), 33);
        return spannableString;
    }

    /**
     * Marks every number in the text with an {@link EmptyMarker} span.
     *
     * @return true if at least one number was found
     */
    public static boolean applyNumberSpans(Spannable spannable) {
        // Earlier markers are removed first, so repeated calls on the same text do not stack
        // spans.
        int i = 0;
        EmptyMarker[] spans = spannable.getSpans(0, spannable.length(), EmptyMarker.class);
        for (EmptyMarker span : spans) {
            spannable.removeSpan(span);
        }
        int pos = -1;
        int length = spannable.length();
        char charAt;
        int i2 = -1;
        boolean found = false;
        // A run starts at a digit, or at '.', '-' or '+' directly before a digit. It ends at the
        // first later character that is not a digit, '.', ',', '-' or whitespace, or at the end of
        // the text. For "12 kg", the run starts at 0 and 'k' at 3 ends it.
        while (i < length) {
            charAt = spannable.charAt(i);
            if (Character.isDigit(charAt) || ((charAt == '.' || charAt == '-'  || charAt == '+') && i+1 < spannable.length() && Character.isDigit(spannable.charAt(i + 1)))) {
                if (pos == -1) {
                    // Starting digit found
                    pos = i;
                    i2 = -1;
                }
            } else if (pos != -1) { // Looking for ending digit
                if (charAt != '.'  && charAt != ',' && charAt != '-' && !Character.isWhitespace(charAt)) {
                    i2 = i;
                }
            }
            if (pos != -1 && (i2 != -1|| i + 1 == length)) {
                // Starting and ending digit found
                if (i2 == -1) {
                    i2 = (length - 1);
                }
                int i3 = i2;
                // The back-scan moves the end to the last digit itself, and the end is exclusive,
                // so that digit is left out. "12 kg" gives a marker over 0 to 1, and "size 7"
                // gives a zero-length marker at 5; applyNumberSpansToView adds one to the end when
                // styling.
                while (i3 >= pos) {
                    if (Character.isDigit(spannable.charAt(i3))) {
                        break;
                    }
                    i3--;
                }
                i2 = i3;
                spannable.setSpan(new EmptyMarker(), pos, i2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                found = true;
                // After marking, scanning resumes with no open run, so "1 and 2" yields two
                // markers.
                pos = -1;
            }
            i++;
        }
        return found;
    }

    public static void applyNumberSpansToView(TextView textView) {
        boolean b = false;
        CharSequence text = textView.getText();
        // A Spannable text is marked in place. Plain text is copied into a SpannableString, which
        // is set back on the view only when a number was found.
        if (text instanceof Spannable) {
            b = applyNumberSpans((Spannable) text);
        } else {
            SpannableString valueOf = SpannableString.valueOf(text);
            if (applyNumberSpans(valueOf)) {
                b = true;
                textView.setText(valueOf);
            }
        }
        if (b) {
            // Style each marked number
            Context context = textView.getContext();
            text = textView.getText();
            // SpannableString.valueOf returns the same object when the view already holds a
            // SpannableString, so setText below runs only when a copy had to be made.
            SpannableString valueOf = SpannableString.valueOf(text);
            EmptyMarker[] spans = valueOf.getSpans(0, valueOf.length(), EmptyMarker.class);

            for (EmptyMarker span : spans) {
                // Flag 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE; the +1 extends each badge over the
                // last digit that the marker's end leaves out, so "12 kg" gets a badge over 0 to
                // 2.
                valueOf.setSpan(new BadgeSpan(context, 2131296261),
                        valueOf.getSpanStart(span),
                        valueOf.getSpanEnd(span) + 1, 17);
            }
            if (text != valueOf) {
                textView.setText(valueOf);
            }
        }
    }

    /**
     * Cancels a running tracker animation and re-adds the four layers in a fixed order, then does
     * a normal bind. Later children draw over earlier ones, so the science layer is at the back
     * and the size layer on top.
     */
    public void rebind (int i, long j, PageState weekInfo, SectionSet sections, boolean z, ProfileInfo profileInfo) {
        PregnancyTrackerView pregnancyTrackerView = this.trackerView;
        if (pregnancyTrackerView.inputLocked && pregnancyTrackerView.animator != null) {
            pregnancyTrackerView.animator.cancel();
        }
        pregnancyTrackerView.removeAllViews();
        pregnancyTrackerView.addView(pregnancyTrackerView.scienceView);
        pregnancyTrackerView.addView(pregnancyTrackerView.bodyView);
        pregnancyTrackerView.addView(pregnancyTrackerView.babyView);
        pregnancyTrackerView.addView(pregnancyTrackerView.sizeView);
        bind(i, j, weekInfo, sections, z, profileInfo);
    }

    public void recycle() {
        // Undoes onAttached: the listener is removed, the host is notified and the reveal is
        // cancelled. A current tooltip that is not a FruitTooltip is dismissed before the
        // container is emptied and released.
        descriptionView.removeOnLayoutChangeListener(layoutChangeListener);
        if (host != null) {
            host.onItemUpdated(this);
        }
        trackerCoordinator.cancelReveal();
        if (trackerCoordinator.container != null) {
            TrackerTooltip tooltip = trackerCoordinator.current;
            if (tooltip != null && !(tooltip instanceof FruitTooltip)) {
                if (tooltip != null) {
                    trackerCoordinator.dismissTooltip(tooltip);
                }
            }
            trackerCoordinator.container.removeAllViews();
            trackerCoordinator.container = null;
        }
        TooltipAnchors tooltipAnchors = trackerCoordinator.host;
        if (tooltipAnchors != null) {
            // The manager leaves the tracker view's listeners and its host and current are
            // cleared, so a later onAttached starts from null references.
            tooltipAnchors.getTrackerView().listeners.remove(trackerCoordinator);
            trackerCoordinator.host = null;
        }
        trackerCoordinator.current = null;
    }

}
