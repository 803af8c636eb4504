/*
 * Parses the bundled pregnancy-summary plist into PregnancySummary entries. The constructor
 * argument firstKey chooses which plist key fills each entry's text, so one plist can give
 * different texts. Each startElement creates an entry, setElementValue fills it, and endElement
 * appends it. populateResult sets an error or success status and always attaches the summary. The
 * command is parcelled as firstKey alone, and CREATOR reads it back.
 */
package com.zennezo.content.commands;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.content.model.PregnancySummary;
import com.zennezo.content.model.PregnancySummary$Entry;
import com.zennezo.net.Status;
import com.qualalia.view.R;

public class GetPregnancySummaryCommand extends SimplePlistParserCommand implements PlistParserListener {

    public static final String TAG = GetPregnancySummaryCommand.class.getSimpleName();
    private static final String RESULT_EXTRA_KEY = TAG + ".EXTRA_RESULT";

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public GetPregnancySummaryCommand createFromParcel(Parcel in) {
            return new GetPregnancySummaryCommand(in.readString());
        }

        public GetPregnancySummaryCommand[] newArray(int size) {
            return new GetPregnancySummaryCommand[size];
        }
    };

    public static PregnancySummary getSummary(Bundle resultData) {
        return resultData.getParcelable(RESULT_EXTRA_KEY);
    }

    private final PregnancySummary summary;
    /**
     * Checked before the fixed keys. If firstKey were "Size", that value would fill text and size
     * would never be set.
     */
    private final String firstKey;

    private PregnancySummary$Entry currentEntry;

    public GetPregnancySummaryCommand(String firstKey) {
        super("plists/pregnancy-summary.plist");
        this.summary = new PregnancySummary();
        this.firstKey = firstKey;
    }

    @Override
    public final void populateResult(Bundle resultData) {
        // An empty summary still gets attached, with status 500 and a message, so callers receive
        // an object rather than null.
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
        if(this.currentEntry != null) {
            // currentEntry is not cleared after being added, so each endElement appends whatever
            // entry is current.
            this.summary.entries.add(this.currentEntry);
        }
    }

    @Override
    public final void startElement(String key) {
        this.currentEntry = new PregnancySummary$Entry();
    }

    @Override
    public final void setElementValue(String key, String value) {
        if(this.currentEntry != null) {
            if(key.equals(this.firstKey)) {
                this.currentEntry.text = value;
            } else if("Size".equals(key)) {
                this.currentEntry.size = value;
            } else if("Trimester".equals(key)) {
                // Integer.parseInt throws NumberFormatException if Trimester or Week is not
                // numeric.
                this.currentEntry.trimester = Integer.parseInt(value);
            } else if("Week".equals(key)) {
                this.currentEntry.week = Integer.parseInt(value);
            }
        }
    }

    @Override
    public final void startList(String key) {
    }

    @Override
    public final void endList(String key) {
    }

    //--------------------------------------------------------------------------
    //  Parcelable
    //--------------------------------------------------------------------------

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only firstKey is written, matching the single readString in CREATOR; the summary is
        // rebuilt by parsing again.
        out.writeString(this.firstKey);
    }

    @Override
    protected final PlistParserListener getParserListener() {
        return this;
    }
}
