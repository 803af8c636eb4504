/*
 * Gathers every callback a feed or article item can send into one interface whose methods all have
 * a body here, so a screen overrides only the events its items send. The three SurveyHost
 * callbacks are the only ones wired together: a chosen option and a changed rollup are forwarded
 * to this interface's own survey methods, while a reset is dropped. All the other methods stand
 * alone and are not called from one another. Getters answer a neutral value: 0, false, null or -1.
 */
package app.article.adapter;

import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import app.ads2.ContentEntry;
import app.ads2.TimedEntry;
import app.feed.model.Topic2;
import app.sync2.ParcelableConfig;
import app.sync2.ParcelableStrings;
import app.tracking4.Trackable;
import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ui.survey.SurveyAnswers;
import com.zennezo.ui.survey.SurveyHost;
import com.zennezo.ui.survey.SurveyOption;
import com.zennezo.ui.survey.SurveyQuestion;
import content.articles.Article;
import content.articles.ArticleFootnote;
import provider.CarouselItem;
import provider.ContentLink;
import app.feed.model.Discussion;

/**
 * What the feed and article view holders report to their screen: taps on items, links, carousels,
 * ads and surveys, what is shown, and what the tracking needs to know. A screen handles the
 * events that its items send; the others do nothing (getters answer nothing, or -1 for an id).
 */
public interface FeedActionListener extends Trackable, app.adapter2.ItemListener, app.tracking4.TrackableItem,
        SurveyHost {

    /**
     * A feed's survey card hands its page (UiBuilder.setDelegate) the card's listener: a chosen option goes on as
     * onSurveyAnswer, the footer's answers as onAnswer.
     */
    @Override
    default void onAnswerSelected(SurveyQuestion question, SurveyOption option) {
        // The option passes through unchanged, so a screen overrides onSurveyAnswer to receive it.
        // If a screen overrides onAnswerSelected itself, onSurveyAnswer is no longer reached from
        // here.
        onSurveyAnswer(question, option);
    }

    /**
     * A changed rollup keeps the same question and answers objects and goes on to onAnswer, so
     * overriding onAnswer alone is enough to hear it.
     */
    @Override
    default void onRollupChanged(SurveyQuestion question, SurveyAnswers answers) {
        onAnswer(question, answers);
    }

    /**
     * A reset has nothing to forward, so it ends here unless a screen overrides it.
     */
    @Override
    default void onReset() {
    }

    /**
     * A tap and a long tap take the same arguments, so one holder can report both with the same
     * article, label and position.
     */
    default void onItemClick(View view, Article article, ParcelableConfig label, int position) {
    }

    default void onItemLongClick(View view, Article article, ParcelableConfig label, int position) {
    }

    default void onItemShare(View view, Article article) {
    }

    default void onButtonClick(View source, ParcelableStrings data) {
    }

    default void onTextClick(View view, String item) {
    }

    /**
     * The tapped item may be null, so a screen that overrides this must check it before use.
     */
    default void onItemClick2(View view, @Nullable Object item) {
    }

    default void onAction(View view, ArticleFootnote data) {
    }

    default void onReady() {
    }

    default void onViewBound(View view, ContentEntry entry) {
    }

    default void onViewAttached(View view, TimedEntry entry) {
    }

    default void onViewDetached(View view) {
    }

    default void onViewAction(View view, String action, int pos) {
    }

    default void onPageEvent(View view, String event, String url) {
    }

    default void onLinkClick(View view, String text, String href) {
    }

    default void onRecycle(View view) {
    }

    default void onBindAt(View view, Topic2 topic, int position) {
    }

    default void onSlotBound(View view, ContentEntry entry) {
    }

    default void onHide(View view) {
    }

    default void onSelection(View view, String text, String start) {
    }

    default void onPanelAction(View view, String action, String pos) {
    }

    default void onPrefix(String name) {
    }

    default void onDataSet(View view, String value, String name) {
    }

    default void onTextSet(View view, String text) {
    }

    /**
     * 0 is the default span count for a screen that sets no grid.
     */
    default int getSpanCount() {
        return 0;
    }

    /**
     * A null ad slot tells the caller that the screen has no article to place in an ad position.
     */
    @Nullable
    default Article getAdSlot() {
        return null;
    }

    default void onSelect(String key) {
    }

    default void onWarning(String key) {
    }

    default void onNote(String key) {
    }

    default void onTag(String tag) {
    }

    default void onLabelClick(View view, String label, String text) {
    }

    default void onListUpdate(View view, ArrayList<?> list, int id, boolean clickable) {
    }

    default void onScroll(View view, int x, int y, boolean focused) {
    }

    default void onStart() {
    }

    default void onStop() {
    }

    default void onRefresh() {
    }

    default void onPositionText(View view, int position, String text) {
    }

    default void onToggle(View view, String label, boolean state) {
    }

    default void onTextChanged(String text) {
    }

    default void onBindHeader(View view) {
    }

    default void onAttach(View container) {
    }

    default void onNameTap(View view, String id) {
    }

    default void onRefresh2() {
    }

    default void onClear() {
    }

    /**
     * The default id of -1 lies outside the valid range of ids, so it cannot be mistaken for a
     * real one.
     */
    default long getStableId() {
        return -1;
    }

    @Nullable
    default String getTrackingName() {
        return null;
    }

    /**
     * Items are not displayable by default, so a screen must override this to report otherwise.
     */
    default boolean isDisplayable() {
        return false;
    }

    @Nullable
    default String getLabel2() {
        return null;
    }

    @Nullable
    default String getSubtitle2() {
        return null;
    }

    default void onCloseAd(AbstractAdEntry<?> ad) {
    }

    default void onCloseBannerAd(BannerAdRequest ad) {
    }

    default void onDismiss() {
    }

    /**
     * This method is reached both directly and through onRollupChanged, so a screen sees a rollup
     * change and a direct answer report in the same place.
     */
    default void onAnswer(SurveyQuestion question, SurveyAnswers answers) {
    }

    /**
     * Chosen options arrive here by way of onAnswerSelected.
     */
    default void onSurveyAnswer(SurveyQuestion host, SurveyOption child) {
    }

    /**
     * As with getStableId, -1 stands for no pending row.
     */
    default long getPendingRowId() {
        return -1;
    }

    default void trackExpand(@Nullable String title) {
    }

    default void openLink(@Nullable String url) {
    }

    default void onBabyGuideTap(@Nullable String title) {
    }

    default void onDailyTipTap(View view, ContentEntry entry) {
    }

    default void openTrackerEntry(View view, @Nullable String date, int dayRate) {
    }

    default void onAtAGlanceExpand() {
    }

    default void onContentTypeClick(View view, int contentType, @Nullable String tapType) {
    }

    default void trackFeaturedLink(View view, @Nullable String title, @Nullable String link) {
    }

    default void trackPlaylist() {
    }

    default void trackTrimesterView() {
    }

    default void onMoreClick(View view) {
    }

    default void onVideoClick(View view, ArrayList<?> list, int position, boolean fromCarousel) {
    }

    default void onPillClick(View view, @Nullable String title, @Nullable String link) {
    }

    /**
     * The stage code defaults to 0 when a screen does not supply one.
     */
    default int getStageCode() {
        return 0;
    }

    default void navigateToLink(@Nullable View view, @Nullable String url) {
    }

    default void onMilestonesRead(@Nullable String title) {
    }

    default void handleCarouselClick(View view, Article article, CarouselItem item, int position) {
    }

    @Nullable
    default Article getBannerInfo2() {
        return null;
    }

    @Nullable
    default String getCategoryName() {
        return null;
    }

    default void getSubtitleFor(View view, ContentLink link) {
    }

    default void trackPromo(View view, ArticleFootnote promo) {
    }

    default void shareBabySize() {
    }

    default void onPromptClick(View view) {
    }

    default void onCarouselSelect2(View view, Article article, CarouselItem item, int position) {
    }

    default void trackResourceClick(View view, @Nullable String link, @Nullable String title) {
    }

    default void flushImpression() {
    }

    default void onReportBirthClick(View view, @Nullable String settingsKey, @Nullable String trackingLabel) {
    }

    /**
     * Submission is kept apart from the two forwarded survey callbacks: neither of them calls it,
     * so a screen has to override it separately to see a submit.
     */
    default void onSurveySubmit(SurveyQuestion question, SurveyAnswers answers) {
    }

    default void trackVote(View view, @Nullable String action, @Nullable String value) {
    }

    default void onDailyReadClick(View view, ContentEntry entry) {
    }

    default void onCarouselArticle(View view, Article article) {
    }

    default void previousWeek() {
    }

    default void trackToggle(View view, @Nullable String title, boolean expanded) {
    }

    default void onTextAction(View view, @Nullable String url) {
    }

    default void onFeedTap(View view) {
    }

    default void onUpdateNameClick(View view) {
    }

    /**
     * The view may be null, so a tab switch can be reported without any tapped view.
     */
    default void onTabSwitch(@Nullable View view, int position, int flags, boolean expanded) {
    }

    default void trackReadMore(@Nullable View view, @Nullable String title) {
    }

    default void onTwinsDailyReads(View view) {
    }

    default void onTopicClick(View view, @Nullable String title, @Nullable String link) {
    }

    default void nextWeek() {
    }

    default void trackMilestonesExpand(@Nullable String title) {
    }

    default void openSources(@Nullable String text) {
    }

    /**
     * A vote has the same parameter types as onSurveyAnswer but is a separate callback, so
     * overriding one does not handle the other.
     */
    default void onVoteSubmit(SurveyQuestion question, SurveyOption option) {
    }

    default void onFeaturedDiscussion(View view, Discussion discussion, int position) {
    }

    default void handleAction(View view, String action) {
    }

    default void onTagClick(View view, String text, String url) {
    }

    /**
     * Items are not tracked by default, so tracking has to be turned on by the screen overriding
     * this.
     */
    default boolean isTrackable() {
        return false;
    }

    default void setKey(@Nullable String key) {
    }

    /**
     * This overloads the onButtonClick that takes ParcelableStrings, and Java picks between the
     * two by the static type of the second argument.
     */
    default void onButtonClick(View view, String id) {
    }

    default void openTarget(View view, @Nullable String target) {
    }

    default void showChildren(View view, String id, @Nullable List<?> children) {
    }

    /**
     * This one reports an item by its id, while onExpandStateChanged reports it by view type and
     * position.
     */
    default void onExpandToggle(View view, String id, boolean expand) {
    }

    default void onExpandStateChanged(View view, int viewType, int position, boolean expanded) {
    }

    default void onActionClick(View view) {
    }

    default void openMedia(View view, String title, String url) {
    }

    /**
     * The entry passed here is the same TimedEntry type that onViewAttached receives.
     */
    default void onBottomButtonClick(View view, TimedEntry entry) {
    }
}
