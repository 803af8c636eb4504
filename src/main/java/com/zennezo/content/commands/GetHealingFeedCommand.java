/*
 * Builds a fixed, in-memory feed of articles and one community link about pregnancy loss, with no
 * network access. It returns the feed in a bundle as a PregnancyFeed. Entries are written as flat
 * runs of four strings (type name, title, description, URL) in three groups, and each group's
 * position becomes the entry's groupIndex. getFeed reads the feed back from a result bundle. The
 * command has no parceled state, so the creator makes a fresh instance with an empty feed.
 */
package com.zennezo.content.commands;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.content.model.FeedItemType;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.granularity.MillisecondGranularity;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.TreeMap;

public class GetHealingFeedCommand extends ServiceCommand {
    public static final String logTag = GetHealingFeedCommand.class.getSimpleName();

    /**
     * The key is the simple class name plus ".EXTRA_RESULT", i.e.
     * "GetHealingFeedCommand.EXTRA_RESULT". run writes under it and getFeed reads it.
     */
    private static final String extraResult = logTag.concat(".EXTRA_RESULT");

    /**
     * Backed by a TreeMap with Long keys and millisecond granularity. The feed lives on the
     * instance, not per call, so repeated run calls on one instance add entries to the same
     * object.
     */
    private final PregnancyFeed feed = new PregnancyFeed(new TreeMap<Long, List<PregnancyFeed.Entry>>(),
            new MillisecondGranularity());

    @Override
    protected Bundle run() {
        final Bundle result = new Bundle(5);
        // Group 0 holds five articles (20 strings), group 1 one community entry (4 strings), and
        // group 2 four articles (16 strings). Every group's length must be a multiple of four, or
        // strings[j + 3] throws ArrayIndexOutOfBoundsException. The type strings are later passed
        // to FeedItemType.valueOf, which throws IllegalArgumentException unless toString produced
        // a constant's exact name.
        String chunk[][] = new String[][] {
                {
                        FeedItemType.ARTICLE.toString(),
                        "Miscarriage: What You Need to Know",
                        "Understand the basics of pregnancy loss, including causes, risk factors, " +
                                "symptoms and diagnosis.",
                        "http://www.maternity-guide.example/pregnancy/miscarriage/",
                        FeedItemType.ARTICLE.toString(),
                        "Recovering from a Miscarriage",
                        "Coping with a miscarriage takes time and patience. Here's what to expect " +
                                "from your mind and body.",
                        "http://www.maternity-guide.example/pregnancy/after-miscarriage/",
                        FeedItemType.ARTICLE.toString(),
                        "Dilation and Curettage (D&C)",
                        "Here's why you might need to undergo a D&C after a miscarriage and what " +
                                "to expect from this brief surgical procedure.",
                        "http://www.maternity-guide.example/pregnancy/dilation-curettage/",
                        FeedItemType.ARTICLE.toString(),
                        "Pregnancy After a Loss",
                        "Here's how to forge ahead with pregnancy after a miscarriage, stillbirth " +
                                "or other loss.",
                        "http://www.maternity-guide.example/pregnancy/emotional-life/grief-and-loss/managing-the-fear.aspx",
                        FeedItemType.ARTICLE.toString(),
                        "Stillbirth: What You Need to Know",
                        "Here's how to cope with the devastation of losing a baby after week 20 " +
                                "of pregnancy.",
                        "http://www.maternity-guide.example/pregnancy/emotional-life/grief-and-loss/stillbirth.aspx",
                },
                {
                        FeedItemType.COMMUNITY.toString(),
                        "Grief & Loss Group",
                        "Find support from others and share your challenges",
                        "http://www.maternity-guide.example/forums/grief-loss.html"
                },
                {
                        FeedItemType.ARTICLE.toString(),
                        "Molar Pregnancy",
                        "An abnormality in conception can result in this abnormal (and rare) type of pregnancy.",
                        "http://www.maternity-guide.example/pregnancy/pregnancy-health/" +
                                "complications/molar-pregnancy.aspx",
                        FeedItemType.ARTICLE.toString(),
                        "Ectopic Pregnancy",
                        "Learn the symptoms, diagnosis and treatment, along with what you need to " +
                                "know about getting pregnant again.",
                        "http://www.maternity-guide.example/pregnancy/ectopic-pregnancy/",
                        FeedItemType.ARTICLE.toString(),
                        "Chemical Pregnancy",
                        "Get your period after a positive pregnancy test? While this loss can be devastating, it's also a sign that you can get pregnant.",
                        "http://www.maternity-guide.example/pregnancy/chemical-pregnancy/",
                        FeedItemType.ARTICLE.toString(),
                        "Incompetent Cervix",
                        "Here's when and why this condition occurs — and how your doctor will " +
                                "help ensure a healthy pregnancy in the future.",
                        "http://www.maternity-guide.example/pregnancy/ask-an-expert/incompetent-cervix.aspx"
                }
        };
        for (int i = 0; i < chunk.length; ++i) {
            String[] strings = chunk[i];
            // j steps by four, one entry per step. Group 1 has four strings, so its loop runs once
            // with j = 0 and reads indices 0 to 3. Group 0 runs five times with j = 0, 4, 8, 12,
            // 16.
            for (int j = 0, e = strings.length; j < e; j += 4) {
                PregnancyFeed.Entry entry = new PregnancyFeed.Entry(
                        FeedItemType.valueOf(strings[j]));
                entry.title  = strings[j + 1];
                entry.description  = strings[j + 2];
                // The outer index gives the group: 0 for the first article list, 1 for the
                // community entry, 2 for the second article list.
                entry.groupIndex = i;
                entry.url  = strings[j + 3];
                // The share link is the same URL as the entry's link.
                entry.shareUrl  = strings[j + 3];
                // Every entry gets the same display type.
                entry.displayType = 1;
                feed.add(entry);
            }
        }
        // Success with 200 is set unconditionally, since nothing in the loop reports failure.
        result.putParcelable(extraResult, feed);
        Status.SUCCESS.setStatus(result, HttpURLConnection.HTTP_OK);
        return result;
    }

    /**
     * Returns null when the bundle holds nothing under the result key.
     */
    public static PregnancyFeed  getFeed(Bundle result) {
        return result.getParcelable(extraResult);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<GetHealingFeedCommand> CREATOR = new Parcelable.Creator<GetHealingFeedCommand>() {
        @Override
        public GetHealingFeedCommand createFromParcel(Parcel in) {
            return new GetHealingFeedCommand();
        }

        @Override
        public GetHealingFeedCommand[] newArray(int size) {
            return new GetHealingFeedCommand[size];
        }
    };
}
