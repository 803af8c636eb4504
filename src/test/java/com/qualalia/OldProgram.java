package com.qualalia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.qualalia.controller.DbManager;

import org.robolectric.shadows.ShadowActivity;
import com.qualalia.controller.MyDate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

/** What the older program's tests share: waiting for its background tasks, and a due date. */
public final class OldProgram {

    private OldProgram() {
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Stores a due date this many days from today, as the settings screens store it. */
    public static MyDate storeDueDate(Context context, int daysFromToday) {
        MyDate dueDate = new MyDate();
        dueDate.getCalendar().add(Calendar.DAY_OF_YEAR, daysFromToday);
        DbManager db = new DbManager(context);
        db.open();
        db.insertDate("Estimated Due Date", dueDate.formatDueDate(), true);
        db.close();
        return dueDate;
    }

    /** Posts a form to one of the program's hosts, as another client of the server would. */
    public static String post(String url, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString("UTF-8");
        }
    }

    /** The newest activity that this one started for a result, of the given class (older ones are passed over). */
    public static ShadowActivity.IntentForResult startedForResult(Activity activity, Class<?> started) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        while (next != null && !next.intent.getComponent().getClassName().equals(started.getName())) {
            next = shadow.getNextStartedActivityForResult();
        }
        if (next == null) {
            fail("not started: " + started.getName());
        }
        return next;
    }

    /** Presses a dialog's button; the dialog hands the press on through the main looper. */
    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean click(Activity activity, int id) {
        return activity.findViewById(id).performClick();
    }

    public static boolean click(View root, int id) {
        return root.findViewById(id).performClick();
    }
}
