/*
 * Row holder for a journal symptoms entry: the title lists symptom names and the detail text is
 * the start time. Items bound here must be JournalSymptomsEntry instances, because applyTitle
 * casts to that type.
 */
package app.feed.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import app.activity.Activity2;
import app.activity.JournalSymptomsEntry;
import app.breastfeeding.FeedingUtils;
import ads2.TextFormatter;
import com.zennezo.R;
import com.zennezo.ui.feeding.JournalTimelineCallbacks;

public final class DateItemHolder extends BaseItemHolder {
    public final SimpleDateFormat dateFormat;

    public DateItemHolder(View itemView, JournalTimelineCallbacks sessionListener) {
        super(itemView, sessionListener);
        this.dateFormat = TimeEventHolder.createTimeFormat(itemView.getContext());
    }

    @Override
    public final void bind(Activity2 item) {
        // Binding the same item instance again is skipped, so an unchanged row keeps its views. A
        // different instance binds again, even when its content is equal.
        if (this.item != item) {
            super.bind(item);
        }
    }

    @Override
    public final int getBackgroundColor() {
        return R.color.Selection;
    }

    @Override
    public final int getIconRes() {
        return R.drawable.ic_symptom;
    }

    @Override
    public final int getTitleRes() {
        return R.string.journal_entry_title_default;
    }

    @Override
    public final String getDetailText() {
        return dateFormat.format(item.startTime);
    }

    @Override
    public final void applyTitle(TextView titleView) {
        int[] symptoms = ((JournalSymptomsEntry) item).symptoms;
        // An entry with no symptoms shows the default journal title from getTitleRes.
        if (symptoms.length == 0) {
            super.applyTitle(titleView);
        } else {
            Context context = titleView.getContext();
            StringBuilder text = new StringBuilder();
            boolean isFirst = true;
            for (int symptom : symptoms) {
                // A symptom that fails the validity check or has an empty name is skipped without
                // a separator, so the list has no blank entries.
                if (TextFormatter.isValidSymptom(symptom)) {
                    String symptomName = FeedingUtils.getSymptomName(symptom, context);
                    if (!TextUtils.isEmpty(symptomName)) {
                        if (isFirst) {
                            isFirst = false;
                        } else {
                            text.append(", ");
                        }
                        // The length check runs after each append, so the text can pass 40: at 35
                        // characters, appending ", Fatigue" gives 44, and then the loop stops.
                        text.append(symptomName);
                        // stop once the text reaches 40 characters
                        if (text.length() >= 40) {
                            break;
                        }
                    }
                }
            }
            titleView.setText(text.toString());
        }
    }

}
