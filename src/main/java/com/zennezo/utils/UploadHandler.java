/*
 * Routes a web page's file-upload request to an Android picker and hands the chosen Uri back
 * through a ValueCallback. tryOpenFileChooser first secures storage access by platform level:
 * nothing on Q and later, a Pictures directory grant on Nougat through Pie, and the write
 * permission before that. While the host's answer comes back, the request is parked in
 * mPendingRequest, and onActivityResult or onRequestPermissionsResult resume it by calling
 * openFileChooser. openFileChooser picks camera, camcorder, recorder or content intents from the
 * accept types and capture mode, and launchIntent starts them, retrying with a generic chooser
 * when no activity matches. At most one request is held at a time; when it ends or is cancelled
 * its callback receives a Uri or null and the field is cleared.
 */
package com.zennezo.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zennezo.commons.utils.CompatibilityUtils;
import com.zennezo.ui.BaseActivity;
import com.zennezo.ui.fragment.BaseFragment;
import com.zennezo.utils.log.Log;

import java.io.File;
import java.io.IOException;

/**
 * Handles file upload requests from a web page by launching a file chooser.
 */
public class UploadHandler {

    public static final String LOG_TAG = UploadHandler.class.getName();
    /**
     * Bundle key under which onSaveInstanceState stores the pending request, so a picker or camera
     * flow can continue after the host is recreated.
     */
    public static final String PENDING_REQUEST_KEY = UploadHandler.class.getName()
            + ".PENDING_REQUEST";

    /**
     * Lets the handler start activities and ask for permissions from either a fragment or an
     * activity. The host must pass the matching results to onActivityResult and
     * onRequestPermissionsResult, keyed by the request codes below, or a parked request never
     * continues.
     */
    public interface Controller {
        int REQUEST_CODE_FILE_SELECTED = 714;
        int REQUEST_CODE_PERMISSIONS = 14;
        int REQUEST_CODE_SCOPED_DIRECTORY_ACCESS = 7714;
        int REQUEST_CODE_OPEN_DOCUMENT_TREE = 5714;

        Context getContext();

        void requestPermissions(@NonNull String[] permissions, int requestCode);

        void startActivityForResult(Intent intent, int requestCode);
    }

    /**
     * Permission requests go through the fragment's own requestPermissions, so their results
     * arrive at the fragment's callback rather than the activity's.
     */
    public static final class SimpleFragmentController implements Controller {

        public final BaseFragment mFragment;

        public SimpleFragmentController(@NonNull BaseFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public Context getContext() {
            return mFragment.getContext();
        }

        @Override
        public void requestPermissions(@NonNull String[] permissions, int requestCode) {
            mFragment.requestPermissions(permissions, requestCode);
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            mFragment.startActivityForResultCompat(intent, requestCode);
        }
    }

    /**
     * The activity itself serves as the context, and ActivityCompat routes the permission request
     * so the call also works on platform levels without runtime permissions.
     */
    public static class SimpleActivityController implements Controller {

        public final BaseActivity mActivity;

        public SimpleActivityController(BaseActivity activity) {
            mActivity = activity;
        }

        @Override
        public Context getContext() {
            return mActivity;
        }

        @Override
        public void requestPermissions(@NonNull String[] permissions, int requestCode) {
            ActivityCompat.requestPermissions(mActivity, permissions, requestCode);
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            mActivity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * One in-flight upload. writeToParcel saves only acceptTypes, capture and uri; the callback
     * cannot be parcelled, so a restored request has a null callback until onRestoreInstanceState
     * sets it again.
     */
    public static final class PendingRequest implements Parcelable {
        public ValueCallback<Uri> callback;
        public final String acceptTypes;
        public final String capture;
        /**
         * Set by createCameraIntent to the location the camera should write to;
         * handleFileChooserResult falls back to it when an OK result carries no data Uri.
         */
        public Uri uri;

        public PendingRequest(ValueCallback<Uri> callback, String acceptTypes, String capture) {
            this.callback = callback;
            this.acceptTypes = acceptTypes;
            this.capture = capture;
        }

        public ValueCallback<Uri> getCallback() {
            return callback;
        }

        public Uri getUri() {
            return uri;
        }

        public void setCallback(ValueCallback<Uri> callback) {
            this.callback = callback;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(acceptTypes);
            dest.writeString(capture);
            dest.writeParcelable(uri, flags);
        }

        /**
         * Reads the fields in the same order writeToParcel wrote them; changing one order without
         * the other corrupts every restored request.
         */
        public PendingRequest(Parcel parcel) {
            acceptTypes = parcel.readString();
            capture = parcel.readString();
            uri = parcel.readParcelable(Uri.class.getClassLoader());
        }

        public static final Creator<PendingRequest> CREATOR = new Creator<PendingRequest>() {
            @Override
            public PendingRequest createFromParcel(Parcel source) {
                return new PendingRequest(source);
            }

            @Override
            public PendingRequest[] newArray(int size) {
                return new PendingRequest[size];
            }
        };
    }

    public Controller mController;
    // the "future" upload result callback
    public PendingRequest mPendingRequest;
    // set while the fallback chooser is being shown
    public boolean mUsingFallback;

    public UploadHandler(Controller controller) {
        mController = controller;
    }

    /**
     * Stores the pending request, possibly null; only its parcelled fields survive recreation.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(PENDING_REQUEST_KEY, mPendingRequest);
    }

    /**
     * Restores only when both a bundle and a fresh callback are given; otherwise mPendingRequest
     * is left as it is. The new callback replaces the one lost in parcelling, so a later result or
     * cancel can reach the page.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState, ValueCallback<Uri> callback) {
        if (savedInstanceState != null && callback != null) {
            mPendingRequest = savedInstanceState.getParcelable(PENDING_REQUEST_KEY);
            if (mPendingRequest != null) {
                mPendingRequest.setCallback(callback);
            }
        }
    }

    /**
     * @return True if this object is currently handling an upload request.
     */
    public boolean hasUploadMessage() {
        return mPendingRequest != null;
    }

    /**
     * Cancel the current file upload request.
     */
    public void cancelRequest() {
        if (mPendingRequest != null) {
            // Delivering null tells the page the upload produced no file; clearing the field then
            // lets openFileChooser accept a new request.
            mPendingRequest.getCallback().onReceiveValue(null);
            mPendingRequest = null;
        }
    }

    /**
     * Open a file chooser with the specified filters.
     *
     * @param callback    the file upload result callback
     * @param acceptTypes the types to accept ';' delimited
     * @param capture     the capture mode, may be the empty string
     */
    @TargetApi(24)
    public void tryOpenFileChooser(ValueCallback<Uri> callback, String acceptTypes,
                                   String capture) {
        // Any earlier request is cancelled first, so its callback receives null before the new one
        // starts.
        reset();

        Context ctx = mController.getContext();
        // From Q on, the chooser opens with no storage access step.
        if (CompatibilityUtils.HAS_Q) {
            openFileChooser(callback, acceptTypes, capture);
            return;
        }
        if (CompatibilityUtils.HAS_NOUGAT) {
            // Ask for access to the pictures directory before opening the chooser
            cancelRequest();
            // Parked so handleScopedDirectoryResult can resume it once the directory grant comes
            // back.
            mPendingRequest = new PendingRequest(callback, acceptTypes, capture);

            StorageManager storageManager = ctx.getSystemService(StorageManager.class);
            StorageVolume primaryVolume = storageManager.getPrimaryStorageVolume();
            Intent intent = primaryVolume.createAccessIntent(
                    Environment.DIRECTORY_PICTURES);
            // When nothing can handle the access intent, the parked request is dropped so that
            // openFileChooser, which refuses while a request is pending, can start it directly.
            if ((intent != null)
                && (intent.resolveActivity(ctx.getPackageManager()) != null)) {
                mController.startActivityForResult(intent,
                        Controller.REQUEST_CODE_SCOPED_DIRECTORY_ACCESS);
            } else {
                mPendingRequest = null;
                openFileChooser(callback, acceptTypes, capture);
            }
        } else if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            cancelRequest();
            // Below Nougat the write permission is needed first; the parked request is resumed or
            // cancelled by onRequestPermissionsResult.
            mPendingRequest = new PendingRequest(callback, acceptTypes, capture);

            mController.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    Controller.REQUEST_CODE_PERMISSIONS);
        } else {
            openFileChooser(callback, acceptTypes, capture);
        }
    }

    /**
     * Returns true when the request code belongs to this handler, so the host can stop
     * dispatching. A file-selection result is ignored when nothing is pending, for example after a
     * cancel, and both directory-access codes lead to the same handler.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Controller.REQUEST_CODE_FILE_SELECTED:
                if (hasUploadMessage()) {
                    handleFileChooserResult(resultCode, data);
                }
                return true;
            case Controller.REQUEST_CODE_SCOPED_DIRECTORY_ACCESS:
            case Controller.REQUEST_CODE_OPEN_DOCUMENT_TREE:
                handleScopedDirectoryResult(resultCode, data);
                return true;
        }
        return false;
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions,
                                              int[] grantResults) {
        switch (requestCode) {
            case Controller.REQUEST_CODE_PERMISSIONS:
                // Only the first entry is checked because tryOpenFileChooser asks for a single
                // permission; an empty array, which Android delivers when the request is
                // interrupted, counts as denied and cancels the upload.
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    // Re-start the operation
                    if (mPendingRequest != null) {
                        // Defer call to openFileChooser
                        PendingRequest request = mPendingRequest;
                        // Cleared before the call because openFileChooser returns without doing
                        // anything while a request is pending.
                        mPendingRequest = null;
                        openFileChooser(request.getCallback(), request.acceptTypes, request.capture);
                    }
                } else {
                    cancelRequest();
                }
                return true;
        }

        return false;
    }

    public final void handleFileChooserResult(int resultCode, Intent data) {
        // Acts unless the user cancelled the fallback chooser, in which case the request stays
        // pending and only the flag is cleared. A cancel from the first chooser still delivers
        // null, because its data Uri is null and the stored photo Uri is used only for RESULT_OK.
        if ((mPendingRequest != null) && ((resultCode != Activity.RESULT_CANCELED) || !mUsingFallback)) {
            Uri uri = data == null ? null : data.getData();
            // An OK result without a data Uri is taken as the camera having written to the Uri
            // that createCameraIntent stored on the request.
            if ((uri == null) && (resultCode == Activity.RESULT_OK)) {
                // Use photo path provided in the intent.
                uri = mPendingRequest.getUri();
            }
            mPendingRequest.getCallback().onReceiveValue(uri);
            mPendingRequest = null;
            mUsingFallback = false;
        } else {
            // The fallback chooser was cancelled: keep the pending request
            mUsingFallback = false;
        }
    }

    public final void handleScopedDirectoryResult(int resultCode, Intent data) {
        // A failed or empty grant cancels the request, so the page gets null and no chooser opens.
        Uri directoryUri = (data == null) ? null : data.getData();
        if ((resultCode != Activity.RESULT_OK) || (directoryUri == null)) {
            // Cancelled request
            cancelRequest();
            return;
        }

        Context ctx = mController.getContext();
        int takeFlags =
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        ContentResolver contentResolver = ctx.getContentResolver();
        // Persisting both read and write access keeps the directory grant usable after the app
        // restarts.
        contentResolver.takePersistableUriPermission(directoryUri, takeFlags);

        if (mPendingRequest != null) {
            // Defer call to openFileChooser
            PendingRequest request = mPendingRequest;
            // Cleared for the same reason as after a permission grant: openFileChooser ignores
            // calls while a request is pending.
            mPendingRequest = null;
            openFileChooser(request.getCallback(), request.acceptTypes, request.capture);
        }
    }

    public final void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                      String capture) {
        // Keeps at most one request; a second call while one is pending is dropped without its
        // callback being called.
        if (mPendingRequest != null) {
            // Cannot perform any operations when other request has been pending
            return;
        }
        mPendingRequest = new PendingRequest(uploadMsg, acceptType, capture);

        final String[] acceptTypes = acceptType.split(";");
        final String mimeType = acceptTypes[0];
        String captureMode = capture.length() > 0 ? capture : "filesystem";
        if (capture.equals("filesystem")) {
            for (String s : acceptTypes) {
                String[] tmp = s.split("=");
                if ((tmp.length == 2) && "capture".equals(tmp[0])) {
                    captureMode = tmp[1];
                }
            }
        }
        switch (mimeType) {
            case "image/*": {
                if (captureMode.equals("camera")) {
                    // Camera mode goes straight to the camera, or to a plain image picker when no
                    // camera activity exists or no output file could be made.
                    Intent directCameraIntent = createCameraIntent(mPendingRequest);
                    launchIntent(directCameraIntent != null
                            ? directCameraIntent : createGetContentIntent("image/*"));
                } else {
                    // Otherwise a chooser offers the camera as an extra option beside the image
                    // picker passed as EXTRA_INTENT; building the camera intent also records the
                    // photo Uri on the pending request.
                    Intent cameraIntent = createCameraIntent(mPendingRequest);
                    Intent chooseIntent = createGetContentIntent("image/*");
                    if (cameraIntent == null) {
                        // Cannot get camera activity
                        launchIntent(chooseIntent);
                    } else {
                        Intent[] intentParam = new Intent[] {cameraIntent};
                        Intent chooserIntent = createChooser(intentParam);
                        chooserIntent.putExtra(Intent.EXTRA_INTENT, chooseIntent);
                        launchIntent(chooserIntent);
                    }
                }
                break;
            }
            case "video/*":
                if (captureMode.equals("camcorder")) {
                    // Direct launch to Video Capture
                    launchIntent(createVideoCaptureIntent());
                } else {
                    // Choose from multiple video handling intents
                    Intent captureIntent = createVideoCaptureIntent();
                    Intent chooseIntent = createGetContentIntent("video/*");
                    Intent chooserIntent = createChooser(captureIntent);
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, chooseIntent);
                    launchIntent(chooserIntent);
                }
                break;
            case "audio/*":
                if (captureMode.equals("microphone")) {
                    // Direct launch to the sound recorder
                    launchIntent(createSoundRecorderIntent());
                } else {
                    // Pick audio clip from multiple handlers
                    Intent captureIntent = createSoundRecorderIntent();
                    Intent chooseIntent = createGetContentIntent("audio/*");
                    Intent chooserIntent = createChooser(captureIntent);
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, chooseIntent);
                    launchIntent(chooserIntent);
                }
                break;
            default:
                // Any other type gets a chooser for all content plus every capture option.
                launchIntent(createChooserIntent(mPendingRequest));
        }
    }

    /**
     * A null intent is ignored. If no activity handles the intent, the generic chooser is tried
     * and mUsingFallback is set so that a cancel there leaves the request pending; if that also
     * fails, the request stays pending and its callback is not called.
     */
    public final void launchIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            mController.startActivityForResult(intent, Controller.REQUEST_CODE_FILE_SELECTED);
        } catch (ActivityNotFoundException e) {
            try {
                mUsingFallback = true;
                mController.startActivityForResult(
                        createChooserIntent(mPendingRequest), Controller.REQUEST_CODE_FILE_SELECTED);
            } catch (ActivityNotFoundException f) {
                // Nothing can handle the request; leave it pending
            }
        }
    }

    /**
     * The main target picks openable content of any type, and the extra options are the camera
     * when available, video capture and sound recording. Calling this also overwrites the pending
     * request's photo Uri whenever a camera exists.
     */
    public final Intent createChooserIntent(@NonNull PendingRequest pendingRequest) {
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");

        Intent cameraIntent = createCameraIntent(pendingRequest);

        Intent chooser;

        if (cameraIntent == null) {
            // Cannot get camera activity
            chooser = createChooser(createVideoCaptureIntent(), createSoundRecorderIntent());
        } else {
            chooser = createChooser(cameraIntent, createVideoCaptureIntent(), createSoundRecorderIntent());
        }
        chooser.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        return chooser;
    }

    /**
     * The given intents are offered beside the chooser's main EXTRA_INTENT, which every caller
     * adds afterwards.
     */
    public final Intent createChooser(Intent... initialIntents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);
        return chooser;
    }

    public final Intent createVideoCaptureIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    public final Intent createSoundRecorderIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    /**
     * Returns a camera intent only when some activity can handle it and an output Uri could be
     * made; as a side effect the Uri is stored on pendingRequest for handleFileChooserResult.
     * Otherwise returns null, logging the IOException when file creation was what failed.
     */
    public final Intent createCameraIntent(@NonNull PendingRequest pendingRequest) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Context ctx = mController.getContext();
        if (cameraIntent.resolveActivity(ctx.getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                Uri imageUri = createImageUri(ctx);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                pendingRequest.setUri(imageUri);
                return cameraIntent;
            } catch (IOException e) {
                Log.e(LOG_TAG, "Cannot create file to take picture intent", e);
            }
        }

        return null;
    }

    public final Intent createGetContentIntent(String mimeType) {
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType(mimeType);
        return contentSelectionIntent;
    }

    /**
     * Creates an empty jpg under a browser-photos folder of the app's external Pictures directory
     * and returns a content Uri the camera app can write to without a file path; when that storage
     * is not mounted, createCacheImageUri is used. The authority must name a FileProvider declared
     * for the app whose paths cover the directory, or getUriForFile throws
     * IllegalArgumentException.
     */
    public final Uri createImageUri(Context context) throws IOException {
        final String authority = "com.zennezo.community.fileprovider";
        File pictureDirectory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(
                pictureDirectory))) {
            // Use cache storage for resources
            return createCacheImageUri(context);
        }
        File dir = new File(
                pictureDirectory.getAbsolutePath() + File.separator  + "browser-photos");
        // If the folder cannot be made, createTempFile throws IOException and createCameraIntent
        // returns null.
        dir.mkdirs();
        // Create an image file
        File file = File.createTempFile(String.valueOf(System.currentTimeMillis()),
                ".jpg", dir);
        return FileProvider.getUriForFile(context, authority, file);
    }

    /**
     * Unlike createImageUri, this only names a file after the current time in milliseconds and
     * leaves creating it to whoever writes to the Uri.
     */
    public final Uri createCacheImageUri(Context context) {
        final String authority = "com.zennezo.community.fileprovider";
        File cacheDir = context.getCacheDir();
        File dir = new File(
                cacheDir.getAbsolutePath() + File.separator  + "browser-photos");
        dir.mkdirs();
        // Create an image file name
        String fileName = dir.getAbsolutePath() + File.separator +
                System.currentTimeMillis() + ".jpg";
        return FileProvider.getUriForFile(context, authority, new File(fileName));
    }

    /**
     * cancelRequest already clears the request and notifies its callback; reset also drops the
     * fallback flag, so a fresh request starts with no leftover state.
     */
    public void reset() {
        cancelRequest();
        mPendingRequest = null;
        mUsingFallback = false;
    }
}
