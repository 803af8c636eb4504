/*
 * Drives a file-chooser request from start to result. openChooser picks a capture or content
 * intent from the accept types and capture mode, and startIntent launches it through the host
 * under requestCode. onActivityResult turns the returned or captured Uri into a loader on
 * loaderId, run with IabConsentParser callbacks. params and filePathCallback hold the one request
 * in flight; cancelRequest clears both, optionally passing null to the callback first.
 * restoreState rebuilds params from a saved Bundle and re-attaches callbacks to a loader that
 * still exists.
 */
package com.zennezo.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.ValueCallback;

import compat.BundleUtils;
import app.log.CrashLog;
import app.consent2.IabConsentParser;
import com.zennezo.ui.NavigationUtils;

import java.io.IOException;

public final class FileChooserHandler {
    /**
     * restoreState reads the saved params under this key, the class name plus ".PENDING_REQUEST".
     */
    public static final String PENDING_REQUEST_KEY =
            FileChooserHandler.class.getName() + ".PENDING_REQUEST";

    public final CustomTabWrapper host;

    public final int requestCode;
    public final int permissionRequestCode;
    public final int loaderId;

    public FileChooserParams params;
    public ValueCallback filePathCallback;
    /**
     * createCameraIntent asks this provider for the camera's output Uri.
     */
    public CaptureUriProvider uriProvider = new PhotoTransform(5);

    public FileChooserHandler(CustomTabWrapper host, int requestCode, int loaderId) {
        this.host = host;
        this.requestCode = requestCode;
        // Permission replies use the next code: requestCode 100 takes chooser results on 100 and
        // permission results on 101.
        this.permissionRequestCode = requestCode + 1;
        this.loaderId = loaderId;
    }

    /**
     * Builds an ACTION_CHOOSER with the given intents as extra initial options; callers then add
     * the main target as EXTRA_INTENT.
     */
    public static Intent createChooser(Intent... intentArr) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArr);
        return chooser;
    }

    /**
     * Generic fallback: a chooser whose main intent picks any openable file. Video capture and
     * sound recording are offered as extra entries, and the camera is added first only when
     * createCameraIntent returns an intent.
     */
    public Intent createFileChooserIntent(FileChooserParams params) {
        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*");
        Intent cameraIntent = createCameraIntent(params);
        Intent chooser;
        if (cameraIntent == null) {
            chooser = createChooser(
                    new Intent(MediaStore.ACTION_VIDEO_CAPTURE),
                    new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION));
        } else {
            chooser = createChooser(
                    cameraIntent,
                    new Intent(MediaStore.ACTION_VIDEO_CAPTURE),
                    new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION));
        }
        chooser.putExtra(Intent.EXTRA_INTENT, getContentIntent);
        return chooser;
    }

    /**
     * Returns an image-capture intent only when an exported activity resolves it and the provider
     * makes an output Uri. That Uri is also stored in params.uri, because the camera result may
     * carry no data Uri. Otherwise the method returns null, and an IOException from the provider
     * is logged.
     */
    public Intent createCameraIntent(FileChooserParams params) {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Context context = this.host.getContext();
        PackageManager packageManager = context.getPackageManager();
        if (CommonUtils.resolveExportedActivity(imageCaptureIntent, packageManager) != null) {
            try {
                Uri uri = uriProvider.createCaptureUri(context);
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                params.uri = uri;
                return imageCaptureIntent;
            } catch (IOException cause) {
                int level = CrashLog.level;
                Log.e("com.zennezo.utils.l0", "Cannot create file to take picture intent", cause);
                return null;
            }
        }
        return null;
    }

    /**
     * Any other request code returns false, so the caller can route the result elsewhere.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            FileChooserParams params = this.params;
            ValueCallback callback = this.filePathCallback;
            // A cancelled result, or no request in flight, clears the state; the callback gets
            // null only when both params and the callback exist.
            if (params == null || callback == null || resultCode == Activity.RESULT_CANCELED) {
                cancelRequest(true);
                return true;
            }
            // A camera result often has no data Uri, so with RESULT_OK the output Uri prepared in
            // createCameraIntent is used instead. Any other non-cancel code without a data Uri
            // reaches the null branch.
            Uri uri = data == null ? null : data.getData();
            if (uri == null && resultCode == Activity.RESULT_OK) {
                uri = params.uri;
            }

            // The state is cleared without notifying, because cancelRequest(false) does not call
            // the callback. The callback captured above is then given null directly.
            if (uri == null) {
                cancelRequest(false);
                callback.onReceiveValue(null);
            } else {
                // The Uri and callback are handed to IabConsentParser callbacks, started on
                // loaderId through the host's loader manager.
                loader2.LoaderManager2 loaderManager = this.host.getLoaderManager();
                IabConsentParser callbacks =
                        new IabConsentParser(this, params, uri, callback, false);
                loaderManager.initLoader(this.loaderId, null, callbacks);
            }
            return true;
        }
        return false;
    }

    /**
     * Only the first grant result counts. A grant reopens the chooser with the stored types and
     * mode, if a request is still held. A denial or an empty result array cancels and notifies.
     */
    public boolean onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == this.permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                FileChooserParams params = this.params;
                ValueCallback callback = this.filePathCallback;
                if (params != null && callback != null) {
                    openChooser(callback, params.acceptTypes, params.captureMode);
                }
            } else {
                cancelRequest(true);
            }
            return true;
        }
        return false;
    }

    /**
     * A null bundle does nothing. Without saved params or a callback, the request is dropped and
     * any loader under loaderId is destroyed. With both, the callback is kept and, if the loader
     * still exists, callbacks are re-attached with Uri.EMPTY in place of the original Uri.
     */
    public void restoreState(Bundle savedInstanceState, ValueCallback filePathCallback) {
        if (savedInstanceState != null) {
            this.params = BundleUtils.getParcelable(
                    savedInstanceState, PENDING_REQUEST_KEY, FileChooserParams.class);
            loader2.LoaderManager2 loaderManager = this.host.getLoaderManager();
            boolean restart = loaderManager.getLoader(this.loaderId) != null;
            FileChooserParams params = this.params;
            if (params == null || filePathCallback == null) {
                cancelRequest(true);
                if (restart) {
                    NavigationUtils.destroyLoader(loaderManager, this.loaderId);
                }
            } else {
                this.filePathCallback = filePathCallback;
                if (restart) {
                    loaderManager.initLoader(
                            this.loaderId,
                            null,
                            new IabConsentParser(this, params, Uri.EMPTY, filePathCallback, false));
                }
            }
        }
    }

    public void openChooser(ValueCallback callback, String acceptTypes, String captureMode) {
        FileChooserParams params = new FileChooserParams(acceptTypes, captureMode);

        this.filePathCallback = callback;
        this.params = params;

        int modeStartIndex = 0;
        String[] acceptTypesArr = acceptTypes.split(";");
        String acceptType = acceptTypesArr[0];
        // An empty captureMode counts as "filesystem" but skips the scan below. Only an explicit
        // "filesystem" lets a "capture=" entry in acceptTypes override the mode.
        String captureOption = !captureMode.isEmpty() ? captureMode : "filesystem";

        if (captureMode.equals("filesystem")) {
            for (String param : acceptTypesArr) {
                String[] subParams = param.split("=");
                if (subParams.length == 2 && "capture".equals(subParams[0])) {
                    captureOption = subParams[1];
                }
            }
        }

        String key = acceptType;
        // The first accept type picks the branch: audio is 0, video 1 and image 2. Anything else
        // is -1, which falls through to the generic chooser.
        switch (key) {
            case "image/*":
                modeStartIndex = 2;
                break;
            case "video/*":
                modeStartIndex = 1;
                break;
            case "audio/*":
                break;
            default:
                modeStartIndex = -1;
                break;
        }
        switch (modeStartIndex) {
            case 0:
                // "microphone" launches the recorder alone. Otherwise a chooser is shown with
                // audio file picking as the main intent and recording as the extra option.
                if (captureOption.equals("microphone")) {
                    startIntent(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION));
                    return;
                }
                Intent audioIntent = createChooser(
						new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION));
                Intent audioContentIntent = new Intent(Intent.ACTION_GET_CONTENT)
                        .addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("audio/*");
                audioIntent.putExtra(Intent.EXTRA_INTENT, audioContentIntent);
                startIntent(audioIntent);
                return;
            case 1:
                // "camcorder" launches video capture alone. Otherwise a chooser is shown with
                // video file picking as the main intent and capture as the extra option.
                if (captureOption.equals("camcorder")) {
                    startIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
                    return;
                }
                Intent videoIntent = createChooser(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
                Intent videoContentIntent = new Intent(Intent.ACTION_GET_CONTENT)
                        .addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("video/*");
                videoIntent.putExtra(Intent.EXTRA_INTENT, videoContentIntent);
                startIntent(videoIntent);
                return;
            case 2:
                // "camera" launches the camera alone. If no camera intent can be built, the switch
                // ends and the generic chooser below is used.
                if (captureOption.equals("camera")) {
                    Intent intent = createCameraIntent(params);
                    if (intent != null) {
                        startIntent(intent);
                        return;
                    }
                } else {
                    // Any other mode shows image picking, with the camera offered beside it when
                    // an intent can be built; without one, plain image picking is launched.
                    Intent cameraIntent = createCameraIntent(params);
                    Intent imageIntent = new Intent(Intent.ACTION_GET_CONTENT)
                            .addCategory(Intent.CATEGORY_OPENABLE)
                            .setType("image/*");
                    if (cameraIntent != null) {
                        Intent chooserIntent = createChooser(cameraIntent);
                        chooserIntent.putExtra(Intent.EXTRA_INTENT, imageIntent);
                        startIntent(chooserIntent);
                        return;
                    } else {
                        startIntent(imageIntent);
                        return;
                    }
                }
        }
        // Fall back to the generic file chooser
        startIntent(createFileChooserIntent(params));
    }

    /**
     * The callback gets null only when notify is set and a request (params) exists. Both fields
     * are cleared either way.
     */
    public void cancelRequest(boolean notify) {
        FileChooserParams params = this.params;
        if (notify && params != null) {
            ValueCallback callback = this.filePathCallback;
            if (callback != null) {
                callback.onReceiveValue(null);
            }
        }
        this.params = null;
        this.filePathCallback = null;
    }

    /**
     * If no activity handles the intent, the method retries once with the generic chooser,
     * provided params still exist. If that also fails, the request is cancelled with notify. With
     * params null, nothing more is tried.
     */
    public void startIntent(Intent intent) {
        int requestCode = this.requestCode;
        CustomTabWrapper host = this.host;
        try {
            host.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            try {
                FileChooserParams params = this.params;
                if (params != null) {
                    Intent fileChooserIntent = createFileChooserIntent(params);
                    host.startActivityForResult(fileChooserIntent, requestCode);
                }
            } catch (ActivityNotFoundException exception) {
                cancelRequest(true);
            }
        }
    }

    /**
     * While a request is pending (params set), the call is ignored and the new callback is never
     * invoked.
     */
    public void openChooserIfIdle(ValueCallback callback, String acceptTypes, String captureMode) {
        FileChooserParams params = this.params;

        if (params != null) return;

        openChooser(callback, acceptTypes, captureMode);
    }
}
