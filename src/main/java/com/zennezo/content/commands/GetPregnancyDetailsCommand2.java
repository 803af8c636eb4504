/*
 * Parses the bundled pregnancy-detail plist into a PregnancyDetailsSummary of weekly entries,
 * using parser callbacks driven by the base class. An element with an empty key brackets one
 * top-level entry, and elements keyed "Articles" or "Symptoms" bracket one ArticleItem. startList
 * opens a fresh list for those keys, and endList copies it into the current entry. populateResult
 * sets an error or success status and always attaches the summary.
 */
package com.zennezo.content.commands;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.content.model.ArticleItem;
import com.zennezo.content.model.PregnancyDetailsEntry;
import com.zennezo.content.model.PregnancyDetailsSummary;
import com.zennezo.net.Status;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.List;

public class GetPregnancyDetailsCommand2 extends SimplePlistParserCommand implements PlistParserListener {

    public static final String TAG = GetPregnancyDetailsCommand2.class.getSimpleName();
    /**
     * The class name is prefixed to the key so results from different commands in one Bundle do
     * not collide.
     */
    private static final String RESULT_EXTRA_KEY = TAG + ".EXTRA_RESULT";

    /**
     * Nothing is read from the parcel, because the command is fully defined by its fixed asset
     * path.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public GetPregnancyDetailsCommand2 createFromParcel(Parcel in) {
            return new GetPregnancyDetailsCommand2();
        }

        public GetPregnancyDetailsCommand2[] newArray(int size) {
            return new GetPregnancyDetailsCommand2[size];
        }
    };

    public static PregnancyDetailsSummary getSummary(Bundle resultData) {
        // Returns null when the Bundle holds no result under this key.
        return resultData.getParcelable(RESULT_EXTRA_KEY);
    }

    private final PregnancyDetailsSummary summary = new PregnancyDetailsSummary();

    private PregnancyDetailsEntry currentEntry;
    private List articles;
    private List symptoms;
    private ArticleItem currentArticle;

    public GetPregnancyDetailsCommand2() {
        super("plists/pregnancy-detail.plist");
    }

    @Override
    public final void populateResult(Bundle resultData) {
        // No parsed entries means error status 500 with a message. The summary is still attached
        // below, so callers get an empty summary rather than null.
        if(summary == null || summary.entries.isEmpty()) {
            Status.setMessage(resultData, context.getString(R.string.msg_server_failed));
            Status.ERROR.setStatus(resultData, 500);
        } else {
            Status.SUCCESS.setStatus(resultData, 200);
        }
        resultData.putParcelable(RESULT_EXTRA_KEY, summary);
    }

    //--------------------------------------------------------------------------
    //  PlistParserListener
    //--------------------------------------------------------------------------

    @Override
    public final void endElement(String key) {
        // An empty key closes a top-level entry. The current entry object is appended once per
        // close.
        if("".equals(key)) {
            this.summary.entries.add(this.currentEntry);
        } else if("Articles".equals(key)) {
            // The most recently started article is added to the list for the key that closes it.
            this.articles.add(this.currentArticle);
        } else if("Symptoms".equals(key)) {
            this.symptoms.add(this.currentArticle);
        }
    }

    @Override
    public final void startElement(String key) {
        if("".equals(key)) {
            this.currentEntry = new PregnancyDetailsEntry();
        } else if("Articles".equals(key) || "Symptoms".equals(key)) {
            this.currentArticle = new ArticleItem();
        }
    }

    @Override
    public final void setElementValue(String key, String value) {
        // Values that arrive before the first entry starts are ignored. Title and Description fill
        // the most recently started article, not the entry.
        if(this.currentEntry != null) {
            if(key.equals("Week")) {
                // Integer.parseInt throws NumberFormatException if Week is not numeric.
                this.currentEntry.week = Integer.parseInt(value);
            } else if(key.equals("WeeklyPageTitle")) {
                this.currentEntry.weeklyPageTitle = value;
            } else if(key.equals("YourBaby")) {
                this.currentEntry.yourBaby = value;
            } else if(key.equals("YourBody")) {
                this.currentEntry.yourBody = value;
            } else if("Title".equals(key)) {
                this.currentArticle.title = value;
            } else if("Description".equals(key)) {
                this.currentArticle.description = value;
            }
        }
    }

    @Override
    public final void startList(String key) {
        if("Articles".equals(key)) {
            // Each list key gets a new list, so items from the previous entry do not carry over.
            this.articles = new ArrayList();
        } else if("Symptoms".equals(key)) {
            this.symptoms = new ArrayList();
        }
    }

    @Override
    public final void endList(String key) {
        if("Articles".equals(key)) {
            // Clearing before addAll replaces the entry's articles instead of appending, so
            // parsing the same list twice still holds each item once.
            this.currentEntry.articles.clear();
            this.currentEntry.articles.addAll(this.articles);
        } else if("Symptoms".equals(key)) {
            this.currentEntry.symptoms.clear();
            this.currentEntry.symptoms.addAll(this.symptoms);
        }
    }

    //--------------------------------------------------------------------------
    //  Parcelable
    //--------------------------------------------------------------------------

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    @Override
    protected final PlistParserListener getParserListener() {
        return this;
    }
}
