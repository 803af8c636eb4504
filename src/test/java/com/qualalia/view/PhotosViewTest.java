/*
 * Drives the photos tab of MainMenu as a user would: a photo picked through the library chooser is
 * saved for the current week, shows only on that week, and is removed after a confirmed delete.
 * Each step checks both the ImageView and the database. storedImage does the database read,
 * opening and closing the menu's DbManager around it.
 */
package com.qualalia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualalia.OldProgram;
import com.qualalia.activities.MainMenu;
import com.qualalia.controller.DbManager;
import com.qualalia.controller.GlobalApplicationObjects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;


@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalApplicationObjects.class)
public class PhotosViewTest {

    @Test
    public void addsAPhotoFromTheLibraryShowsItForItsWeekAndDeletesIt() {
        // Runs before the menu is built, so the menu's setup sees it. The expected week is then
        // read back from the menu itself, so no assertion depends on how this argument maps to a
        // week.
        OldProgram.storeDueDate(RuntimeEnvironment.getApplication(), 150);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // The page labels the week one higher than getWeekOfPregnancy returns, as the first
        // assertion below requires.
        int week = menu.getGlobal().getDueDate().getWeekOfPregnancy() + 1;
        menu.getTabHost().setCurrentTabByTag(MainMenu.PHOTOS);
        View page = menu.getTabHost().getCurrentView();
        ImageView photo = (ImageView) page.findViewById(R.id.photos_photo);
        assertEquals("Week " + week, ((TextView) page.findViewById(R.id.photos_date_display)).getText().toString());
        // A drawable created from nopicture is the page's placeholder and means no photo is stored
        // for this week.
        assertEquals(R.drawable.nopicture, shadowOf(photo.getDrawable()).getCreatedFromResId());

        page.findViewById(R.id.photos_take_photo).performClick();
        OldProgram.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE); // Library
        // Only the chooser is recorded as started, so its intent is what the result below must be
        // matched against.
        ShadowActivity.IntentForResult pick = shadowOf((Activity) menu).getNextStartedActivityForResult(); // the chooser
        assertEquals(MainMenu.LOAD_GALLERY_ACTIVITY_REQUEST_CODE, pick.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // A resource URI to a packaged drawable stands in for the chosen image, so no file on
        // storage is needed.
        Uri picture = Uri.parse("android.resource://" + menu.getPackageName() + "/" + R.drawable.splash);
        // Delivers the result to the menu as onActivityResult for the request that pick.intent
        // started.
        shadowOf((Activity) menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));

        assertEquals(picture, storedImage(menu, week));
        // The test takes FIT_CENTER as the sign that a real picture, not the placeholder, is
        // displayed.
        assertEquals(ImageView.ScaleType.FIT_CENTER, photo.getScaleType());

        page.findViewById(R.id.photos_next_week).performClick();
        assertEquals("Week " + (week + 1), ((TextView) page.findViewById(R.id.photos_date_display)).getText().toString());
        assertEquals(R.drawable.nopicture, shadowOf(photo.getDrawable()).getCreatedFromResId());
        // Going back must show the stored photo again, proving the photo is kept per week rather
        // than lost on navigation.
        page.findViewById(R.id.photos_previous_week).performClick();
        assertEquals(ImageView.ScaleType.FIT_CENTER, photo.getScaleType());

        page.findViewById(R.id.photos_delete_photo).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        OldProgram.press(confirm, DialogInterface.BUTTON_NEGATIVE); // YES
        assertNull(storedImage(menu, week));
        assertEquals(R.drawable.nopicture, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    /**
     * Returns null when the week has no stored image, which the check after deletion relies on.
     */
    static Uri storedImage(MainMenu menu, int week) {
        DbManager db = menu.getDb();
        Uri uri = db.open().getImageUri(week);
        db.close();
        return uri;
    }
}
