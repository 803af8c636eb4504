/*
 * Fetches an article with app.community.NativeArticleLoader and turns each of its groups into one
 * display card. parseSuccess accepts only two article ids. For each group it parses the subtitle
 * HTML and, for content type 0, gathers links from the text before stripping inline markers and
 * social embeds. Unsupported articles are logged and returned as a failed Outcome with code 415
 * instead of being thrown.
 */
package app.loaders;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import androidx.annotation.NonNull;

import app.community.JobSchedulingCommand;
import content.articles.Article;
import content.articles.ArticleGroup;
import com.zennezo.html.marker.EmbedSocial;
import com.zennezo.html.marker.InlineHtmlMarker;
import app.log.CrashLog;

import com.zennezo.net.commands.UnsupportedArticleException;
import com.zennezo.ui.fragment.NativeArticleFragment;
import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Outcome;

import java.util.LinkedList;

/**
 * The loader is responsible for fetching content of a sub-landing
 * article item. It employs {@link NativeArticleLoader} internally.
 */
public final class SublandingLoader extends CommandLoader {
    public final String articleId;
    /**
     * Used as the prefix of the unsupported-type message and in the log tag. It stays empty unless
     * a caller sets it before parsing.
     */
    public String logTag2 = "";

    public SublandingLoader(Context context, String articleId) {
        super(context);
        localizedErrors = true;
        this.articleId = articleId;
    }

    @Override
    public final Outcome parseSuccess(@NonNull Bundle source) {
        // The fetched article comes from the command's bundle through the command class's static
        // getter.
        Article rst = app.community.NativeArticleLoader.getArticle(source);
        SublandingResult res = null;
        UnsupportedArticleException ex = null;
        try {
            // Only these two content types are supported
            switch (rst.id) {
                // Either of these two ids passes; every other id throws below and is caught after
                // the switch.
                case 393217:
                case 458753:
                    break;
                default: {
                    throw new UnsupportedArticleException(logTag2 + ". Not supported content type: " + rst.id);
                }
            }
            ArticleGroup[] groups = rst.groups;
            // One card per group at the same index, so cards.length always equals groups.length.
            int cnt = groups.length;
            Spannable[] cards = new Spannable[cnt];

            SpannableStringBuilder text;
            Spannable[] textContent;
            for (int i=0; i < cnt; i++) {
                ArticleGroup group = groups[i];
                textContent = NativeArticleLoader.parseArticleHtml(group.subtitle, false);
                // Only the first parsed Spannable is kept. An empty parse result uses EMPTY_TEXT
                // instead.
                text = SpannableStringBuilder.valueOf(textContent.length > 0 ? textContent[0] : NativeArticleLoader.EMPTY_TEXT);
                // For content type 0, links are collected from the text's spans and passed to
                // prependLinkedItems for the group. This must run before the span removal below,
                // or those spans would be gone.
                if (CommonUtils.getContentType(group, 0) == 0) {
                    LinkedList childCards = new LinkedList();
                    NativeArticleFragment.collectSpanLinks(text, rst, childCards);
                    NativeArticleLoader.prependLinkedItems(group, childCards);
                }

                // Inline HTML markers and social embeds are removed together with their text, and
                // block line breaks are added to what remains.
                NativeArticleLoader.removeSpansAndText(text, InlineHtmlMarker.class);
                NativeArticleLoader.removeSpansAndText(text, EmbedSocial.class);
                NativeArticleLoader.addBlockLineBreaks(text);
                cards[i] = text;
            }
            res = new SublandingResult(rst, cards);
        }  catch (UnsupportedArticleException e) {
            // Rewrapped so the exception carries the article. ex is non-null whenever res is still
            // null after this block.
            ex = new UnsupportedArticleException(rst, e.getMessage());
        }
        Outcome r;
        if (res != null) {
            r = new Outcome(res);
        } else {
            // The failure is logged before it is returned.
            CrashLog.logException("SublandingFeedLoader(" + logTag2 + ")", ex);
            // Code 415 goes with the exception and its message.
            r = new Outcome(415, ex, ex.getMessage());
        }
        return r;
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        // Fully qualified because the unqualified NativeArticleLoader used in parseSuccess is a
        // different class.
        return new app.community.NativeArticleLoader(articleId);
    }
}
