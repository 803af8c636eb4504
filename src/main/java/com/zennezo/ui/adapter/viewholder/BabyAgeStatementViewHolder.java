/*
 * Builds the sentence telling the reader how old the pregnancy is, from a day count after the last
 * menstrual period. formatBabyAge turns the day count into a weeks part and a days part, using
 * plural resources. bindView then places that text in one of several templates, chosen by how many
 * app launches BabyAgeUtils reports. A count of zero or less skips the template and shows the
 * fixed "today" text instead.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.utils.BabyAgeUtils;
import com.zennezo.utils.PregnancyController;
import com.qualalia.view.R;

public class BabyAgeStatementViewHolder
        extends RecyclerView.ViewHolder {

    @NonNull
    public final TextView statementText;

    public BabyAgeStatementViewHolder(@NonNull View itemView,
                                      @Nullable WeekByWeekBuilder.Callback callback) {
        super(itemView);
        statementText = itemView.findViewById(android.R.id.text1);
    }

    /**
     * Returns the StringBuilder itself as the CharSequence. A negative day count, or one where
     * both the week and day-of-week values are zero, gives an empty result. When both values are
     * positive the two parts are joined with ", ", for example the weeks text, then ", ", then the
     * days text. When only one is positive, only that part appears, with no separator.
     */
    @NonNull
    public static CharSequence formatBabyAge(@NonNull Resources resources,
                                             int daysAfterLmp) {
        StringBuilder result = new StringBuilder();
        if (daysAfterLmp >= 0) {
            int week = PregnancyController.getPregnancyWeek(daysAfterLmp);
            if (week > 0) {

                String str = resources.getQuantityString(R.plurals.today_baby_age_fmt_weeks, week, week);
                result.append(str);
            }
            int day = PregnancyController.getPregnancyDayOfWeek(daysAfterLmp);
            if (day > 0) {
                if (result.length() > 0) {
                    result.append(", ");
                }
                String str = resources.getQuantityString(R.plurals.today_baby_age_fmt_days, day, day);
                result.append(str);
            }
        }
        return result;
    }

    public void bindView(int daysAfterLmp) {
        Context context = itemView.getContext();
        // Runs on every bind, before the launch count is read in the switch below.
        BabyAgeUtils.consumeAppLaunch(context);
        Resources res = context.getResources();

        CharSequence babyAge = null;
        // The age text is needed only by the template branch, which also requires a positive day
        // count, so it is non-null wherever it is used.
        if (daysAfterLmp > 0) {
            babyAge = formatBabyAge(res, daysAfterLmp);
        }

        CharSequence data;
        if (daysAfterLmp <= 0) {
            data = res.getText(R.string.today_baby_age_statement_text_0_today);
        } else {
            CharSequence template;
            // Counts 1, 2 and 3 each pick their own template. Any other count, including 0,
            // negatives and anything above 3, falls to text_3.
            switch (BabyAgeUtils.getAppLaunchesCount(context)) {
                case 1: {
                    template = res.getText(R.string.today_baby_age_statement_text_0);
                    break;
                }
                case 2: {
                    template = res.getText(R.string.today_baby_age_statement_text_1);
                    break;
                }
                case 3: {
                    template = res.getText(R.string.today_baby_age_statement_text_2);
                    break;
                }
                default: {
                    template = res.getText(R.string.today_baby_age_statement_text_3);
                    break;
                }
            }
            // The formatted age replaces the ^1 placeholder in the chosen template. If the age
            // text is empty, the placeholder becomes empty.
            data = TextUtils.expandTemplate(template, babyAge);
        }
        statementText.setText(data);
    }

    public static boolean isEnabled(int type) {
        return type < 2;
    }
}
