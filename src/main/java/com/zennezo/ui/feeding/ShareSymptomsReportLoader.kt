/*
 * Saves the bitmap as a PNG in an app cache folder and returns its FileProvider content URI
 * wrapped in an Outcome. An IOException yields a 500 Outcome instead, and either way the stream is
 * closed and the bitmap recycled.
 */
package com.zennezo.ui.feeding

import android.content.Context
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import app.build.ResultLoader
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Outcome
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ShareSymptomsReportLoader(
    context: Context,
    private val bitmap: Bitmap
) : ResultLoader(context) {

    override fun loadInBackground(): Any {
        var fos: FileOutputStream? = null
        return try {
            // The millisecond timestamp gives each export its own file name.
            val outputFile = File(
                context.cacheDir.absolutePath +
                        File.separator +
                        "share-symptoms-report",
                "share-symptoms-report${System.currentTimeMillis()}.png"
            ).also {
                // On first use this creates the share-symptoms-report folder.
                it.parentFile?.mkdirs()
            }
            fos = FileOutputStream(outputFile)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            // getUriForFile throws if the authority does not match a configured FileProvider.
            Outcome(
                FileProvider.getUriForFile(
                    context,
                    "com.zennezo.mypregnancy.sharesymptomsreport",
                    outputFile
                )
            )
        } catch (e: IOException) {
            Outcome<Any?>(500, e, "")
        } finally {
            CommonUtils.closeQuietly(fos)
            bitmap.recycle()
        }
    }

}
