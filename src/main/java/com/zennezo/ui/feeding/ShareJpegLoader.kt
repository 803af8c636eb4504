/*
 * Writes a bitmap as a full-quality JPEG to a timestamped cache file and returns an Outcome
 * holding its FileProvider content URI, or an Outcome with code 500 and the IOException.
 */
package com.zennezo.ui.feeding

import android.content.Context
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ShareJpegLoader constructor(context: Context, @JvmField val bitmap: Bitmap) : app.build.ResultLoader(context) {
    override fun loadInBackground(): Any {
        var os: FileOutputStream? = null
        try {
            val cacheDir = context.cacheDir
            val f = File(cacheDir.absolutePath + File.separator + "share-pregnancy", "share_pregnancy" + System.currentTimeMillis() + ".jpg")
            //noinspection ResultOfMethodCallIgnored
            f.parentFile!!.mkdirs()
            // A failed mkdirs surfaces here as FileNotFoundException, an IOException, so it ends
            // in the error Outcome.
            os = FileOutputStream(f)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)
            os.flush()
            return com.zennezo.utils.Outcome(FileProvider.getUriForFile(context, "com.zennezo.mypregnancy.sharepregnancy", f))
        } catch (e: IOException) {
            return com.zennezo.utils.Outcome<Any?>(500, e, "")
        } finally {
            com.zennezo.utils.CommonUtils.closeQuietly(os)
            // The bitmap is recycled on success and failure alike, so callers must not use it
            // after loading.
            bitmap.recycle()
        }
    }
}
