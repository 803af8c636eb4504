/*
 * Extracts file-name extensions and copies an input stream into a file, creating parent
 * directories first and deleting the partial file when copying fails.
 */
package com.zennezo.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zennezo.utils.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {

	public static final String LOG_TAG = FileUtils.class.getName();

	/**
	 * Takes the text after the last dot: 'a.tar.gz' gives 'gz', while 'notes' or 'archive.' give
	 * null, as does a null or empty name.
	 */
	@Nullable
	public static String getFileExtension(@Nullable String fileName) {
		if (!TextUtils.isEmpty(fileName)) {
			int start = fileName.lastIndexOf('.');
			if (start > -1) {
				int end = start + 1;
				if (end < fileName.length()) {
					return fileName.substring(end);
				}
			}
		}
		return null;
	}

	public static File save(InputStream is, String fileName) throws IOException {
		return save(is, new File(fileName));
	}

	public static File save(InputStream is, File file)
			throws IOException {
		BufferedInputStream bufferedIn = null;
		BufferedOutputStream bufferedOut = null;
		try {
			file.getParentFile().mkdirs();
			bufferedIn = new BufferedInputStream(is);
			bufferedOut = new BufferedOutputStream(new FileOutputStream(file));
			// Copies in 1024-byte chunks until read returns -1, writing only the count actually
			// read each time.
			byte[] buffer = new byte[1024];
			int count;
			while ((count = bufferedIn.read(buffer)) != -1) {
				bufferedOut.write(buffer, 0, count);
			}
		} catch (IOException e) {
			// The partly written file is deleted before the exception is rethrown, so the caller
			// sees the failure rather than a returned file.
			Log.e(LOG_TAG, "Unable to store file", e);
			file.delete();
			throw e;
		} finally {
			IOUtils.closeQuietly(bufferedIn, bufferedOut);
		}
		return file;
	}
}
