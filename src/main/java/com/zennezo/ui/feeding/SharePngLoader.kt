/*
 * Writes a bitmap as a full-quality PNG to a timestamped file under share-recap in the cache
 * directory and returns an Outcome with its FileProvider content URI, or an Outcome with code 500
 * and the IOException on failure.
 */
package com.zennezo.ui.feeding

import android.graphics.Bitmap
import androidx.core.content.FileProvider
import com.zennezo.recap.PregnancyRecap2Activity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class SharePngLoader constructor(context: android.content.Context, @JvmField val bitmap: Bitmap, @JvmField val recapText: String?) : app.build.ResultLoader(context) {
    override fun loadInBackground(): Any {
        var output: FileOutputStream? = null
        try {
            val cacheDir = context.cacheDir
            // The millisecond timestamp keeps successive shares from overwriting each other unless
            // two run within the same millisecond.
            val f = File(cacheDir.absolutePath + File.separator + "share-recap", "share_recap" + System.currentTimeMillis() + ".png")
            //noinspection ResultOfMethodCallIgnored
            f.parentFile!!.mkdirs()
            output = FileOutputStream(f)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
            output.flush()
            return com.zennezo.utils.Outcome(FileProvider.getUriForFile(context, "com.zennezo.mypregnancy.sharerecap", f))
        } catch (e: IOException) {
            return com.zennezo.utils.Outcome<Any?>(500, e, "")
        } finally {
            com.zennezo.utils.CommonUtils.closeQuietly(output)
            // The bitmap is recycled whether or not writing succeeded, so the caller must not draw
            // or reuse it afterwards.
            bitmap.recycle()
        }
    }
}
