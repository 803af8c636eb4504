/*
 * Robolectric tests of AssetsContentProvider, read through the context's ContentResolver under the
 * "com.zennezo.assets" authority. A plain Application is configured, so the app's own startup does
 * not run around the provider. Before each test the provider is built and registered. Image URIs
 * come from PTrackerImagesContract. A query must return a one-row cursor whose name, type and size
 * agree with the bundled asset, and opening the same URI must give the file's bytes. Names keep a
 * percent sign as written, while unknown paths and writes throw UnsupportedOperationException.
 */
package com.zennezo.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.sync2.PTrackerImagesContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;

/**
 * The pregnancy tracker's placeholder images are read through the assets provider, as the image
 * loader reads them: a one-row description of the image, then its bytes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AssetsContentProviderTest {
    /**
     * One context both opens the raw asset for the expected size and resolves the provider's URIs.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.buildContentProvider(AssetsContentProvider.class).create("com.zennezo.assets");
        resolver = context.getContentResolver();
    }

    @Test
    public void placeholderImageIsDescribedAndRead() throws Exception {
        // With a null first argument the URI points into the generic folder, as the next assertion
        // fixes.
        Uri uri = PTrackerImagesContract.buildImageUri(null, "your_baby.png");
        assertEquals("content://com.zennezo.assets/images/ptracker/generic/your_baby.png", uri.toString());

        long expectedSize;
        try (InputStream in = context.getAssets().open("ptracker/generic/your_baby.png")) {
            // available() on the asset stream is taken as the whole file length, which the
            // provider's size column must match.
            expectedSize = in.available();
        }
        // The projection's order sets the column indexes 0, 1 and 2 read below.
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE}, null, null, null)) {
            assertNotNull(c);
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals("your_baby.png", c.getString(0));
            assertEquals("image/png", c.getString(1));
            assertEquals(expectedSize, c.getLong(2));
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            assertNotNull(in);
            byte[] header = new byte[8];
            // The provider's stream must give all 8 requested bytes in a single read call.
            assertEquals(8, in.read(header));
            // PNG signature
            assertEquals((byte) 0x89, header[0]);
            // Only the first four of the eight bytes read are checked.
            assertEquals('P', header[1]);
            assertEquals('N', header[2]);
            assertEquals('G', header[3]);
        }
    }

    @Test
    public void imageNameWithPercentSignIsShownAsItIs() {
        // The percent sign must not be read as a URI escape: "100%_baby.png" comes back unchanged
        // rather than decoded.
        Uri uri = PTrackerImagesContract.buildImageUri(null, "100%_baby.png");
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("100%_baby.png", c.getString(0));
        }
    }

    @Test
    public void otherUrisAndWritesAreRefused() {
        // Each block passes only if the call throws UnsupportedOperationException; fail is reached
        // only if the call returns.
        try {
            resolver.query(Uri.parse("content://com.zennezo.assets/images/other/x.png"), null, null, null, null);
            fail("unknown path accepted");
        } catch (UnsupportedOperationException expected) {
            // only the tracker images and the shareable week graphics are served
        }
        try {
            resolver.insert(PTrackerImagesContract.buildImageUri(null, "your_baby.png"), new ContentValues());
            fail("insert accepted");
        } catch (UnsupportedOperationException expected) {
            // read-only
        }
    }
}
