/*
 * Drives MainMenu's weekly and daily tabs under Robolectric. When a due date is stored, each tab's
 * heading and the HTML loaded into its WebView must match the user's current week or day, and the
 * right arrow moves to the next week. When no date is stored, the tab's flipper shows a page whose
 * button opens the settings activity for a result.
 */
package com.qualalia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.qualalia.OldProgram;
import com.qualalia.activities.MainMenu;
import com.qualalia.controller.GlobalApplicationObjects;
import com.qualalia.controller.MyDate;
import com.qualalia.model.DueDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalApplicationObjects.class)
public class CalendarViewTest {

    @Test
    public void weeklyAndDailyTabsShowTheBundledPagesOfTheUsersWeekAndDay() {
        // The date is stored before the menu is built. The second test builds the menu with
        // nothing stored and gets the set-date page instead.
        OldProgram.storeDueDate(RuntimeEnvironment.getApplication(), 150);
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        DueDate dueDate = menu.getGlobal().getDueDate();
        // The week count is of completed weeks, while pages are numbered from 1. For example, week
        // 11 day 3 is shown as Week 12.
        int week = dueDate.getWeekOfPregnancy() + 1;

        menu.getTabHost().setCurrentTabByTag(MainMenu.WEEKLY);
        View page = menu.getTabHost().getCurrentView();
        assertEquals("Week " + week, text(page, R.id.calendar_date_display));
        String html = shownHtml(page);
        assertTrue(html, html.contains("<h2>Week " + week + "</h2>"));
        assertTrue(html, html.contains("<img src=\"images/pg_nl_w" + week + ".jpg\" />"));
        assertFalse(html, html.contains("###"));

        page.findViewById(R.id.calendar_right_nav_btn).performClick();
        assertEquals("Week " + (week + 1), text(page, R.id.calendar_date_display));
        assertTrue(shownHtml(page).contains("<h2>Week " + (week + 1) + "</h2>"));

        menu.getTabHost().setCurrentTabByTag(MainMenu.DAILY);
        page = menu.getTabHost().getCurrentView();
        // The day number is completed weeks times seven plus days into the week, with no
        // increment: week 11 day 3 gives Day 80.
        int day = dueDate.getWeekOfPregnancy() * 7 + dueDate.getDayOfWeekOfPregnancy();
        assertEquals("Day " + day, text(page, R.id.calendar_date_display));
        html = shownHtml(page);
        assertTrue(html, html.contains("<h2>Day " + day + "</h2>"));
        // The daily page must contain today's date as MyDate formats it with this pattern.
        assertTrue(html, html.contains(new MyDate().getDisplayFormat("MMM d, 20yy")));
    }

    @Test
    public void withoutADueDateTheTabsShowTheSetDatePage() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.getTabHost().setCurrentTabByTag(MainMenu.WEEKLY);
        ViewFlipper flipper = (ViewFlipper) menu.getTabHost().getCurrentView();
        // Child 1 of the flipper is the page shown when there is no usable due date, and its label
        // names the tab.
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals("Weekly Content", text(flipper, R.id.invalid_tab_name));

        flipper.getCurrentView().findViewById(R.id.invalid_set_date_btn).performClick();
        assertEquals("com.qualalia.activities.SettingsActivity",
                OldProgram.startedForResult(menu, com.qualalia.activities.SettingsActivity.class).intent.getComponent().getClassName());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the data passed to the WebView's last loadDataWithBaseURL call, as recorded by
     * Robolectric's shadow.
     */
    static String shownHtml(View page) {
        return shadowOf((WebView) page.findViewById(R.id.calendar_body)).getLastLoadDataWithBaseURL().data;
    }
}
