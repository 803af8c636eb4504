/*
 * Copies the content behind a Uri into a new file under the app cache's "upload" directory and
 * returns a FileProvider Uri for that copy.
 */
package com.zennezo.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import app.log.CrashLog;

import java.io.File;
import java.io.InputStream;

public final class FileUploadUtils {

    /**
     * Any exception during open, copy or Uri creation is logged and swallowed, and the stream is
     * closed in every case. The input Uri is returned whenever no copy Uri was made, including
     * when openInputStream gives null.
     */
    public static Uri copyUriToCache(Context context, Uri uri) {
        Uri fileUri = null;
        ContentResolver contentResolver = context.getContentResolver();
        String mimeType = contentResolver.getType(uri);
        InputStream content = null;
        try {
            content = contentResolver.openInputStream(uri);
            if (content != null) {
                File file = createUploadFile(context, mimeType);
                CommonUtils.copyStreamToFile(content, file);
                fileUri = FileProvider.getUriForFile(
                        context, "com.zennezo.community.fileprovider", file);
            }
        } catch (Exception e) {
            CrashLog.logErrorWithCause("CopyFileProcessor", "Unable to copy content", e);
        } finally {
            CommonUtils.closeQuietly(content);
        }
        return fileUri != null ? fileUri : uri;
    }

    /**
     * The file is named by the current time in milliseconds plus the extension known for the MIME
     * type. For example, "image/jpeg" at 12345 ms gives upload/12345.jpg; a type with no known
     * extension gives a bare number.
     */
    public static File createUploadFile(Context context, String mimeType) {
        File cacheDir = context.getCacheDir();
        File uploadFile = new File(
                cacheDir.getAbsolutePath() + File.separator + "upload");
        // Creates the upload directory on first use; an existing directory is left as is.
        uploadFile.mkdirs();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        String filePath = uploadFile.getAbsolutePath()
                + File.separator
                + System.currentTimeMillis()
                + (extension != null ? ('.' + extension) : "");
        return new File(filePath);
    }
}
