/*
 * Picks which content wrapper to build for an article, and passes daily-tip updates on only to the
 * wrapper type that stores them.
 */
package com.zennezo.content.model.monthbymonth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.DailyTipEntryWrapper;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.utils.MonthByMonthUtils;

import java.util.List;

public class NativeArticleContentWrapperFactory {
    public static NativeArticleContentWrapper getContentAdapter(@NonNull NativeArticle article, int week) {
        // Only an article with content type 262146 that also has a pregnancy week summary gets the
        // summary wrapper. An article of that type without a summary falls through to the basic
        // wrapper.
        if (article.getContentType() == 262146
                && article.getPregnancyWeekSummary() != null) {
            return new SummaryNativeArticleContentWrapper(article);
        } else {
            BasicNativeArticleContentWrapper content = new BasicNativeArticleContentWrapper(article);
            // Only the basic wrapper gets previous and next icon URLs derived from week. On the
            // summary path week is not used.
            content.setPrevArticleIconUrl(MonthByMonthUtils.getPrevArticleIconUrl(week));
            content.setNextArticleIconUrl(MonthByMonthUtils.getNextArticleIconUrl(week));
            return content;
        }
    }

    public static void setUnlockedDailyTips(@NonNull NativeArticleContentWrapper wrapper, @Nullable List<DailyTipEntryWrapper> tips) {
        // For any other wrapper type the tips are dropped without notice.
        if (wrapper instanceof SummaryNativeArticleContentWrapper) {
            ((SummaryNativeArticleContentWrapper) wrapper).setUnlockedDailyTips(tips);
        }
    }
}
