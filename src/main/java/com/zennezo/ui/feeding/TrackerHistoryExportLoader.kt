/*
 * Exports the feeding tracker history as a CSV file in the app cache and returns a content Uri for
 * it. The query sorts by date_start descending. convertCursor turns each row into an activity
 * through ActivityCursorHelper and formats it into one shared StringBuilder with
 * appendActivityRow. flushBuilder then drains that builder into a buffered UTF-8 writer, so only
 * one row is held in memory at a time. Volumes go through formatAmount in the unit resolved once
 * by unitPreference, and durations go through TextFormatter.
 */
package com.zennezo.ui.feeding

import app.activity.Activity2
import app.activity.BottleActivity
import app.activity.BreastEntry
import app.activity.BreastFeedingEvent
import app.activity.DurationActivity
import app.activity.ActivityEntry
import app.activity.PumpingActivity
import android.content.Context
import android.database.Cursor
import android.net.Uri
import androidx.core.content.FileProvider
import com.zennezo.feeding.ActivityCursorHelper
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.ConvertingCursorLoader
import csv.CsvUtils
import ads2.TextFormatter
import app.log.CrashLog
import com.zennezo.ui.adapter.viewholder.DiaperCardViewHolder
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.min

class TrackerHistoryExportLoader(
    context: Context,
    uri: Uri,
    selection: String?,
    selectionArgs: Array<String>?,
    val exportTitle: String
) : ConvertingCursorLoader(
    context,
    uri,
    ActivityCursorHelper.PROJECTION,
    selection,
    selectionArgs,
    "date_start DESC"
) {

    /**
     * Reused as working space by every TextFormatter.formatDuration call in this loader.
     */
    private val scratchBuilder = StringBuilder()
    private val millilitersLabel = context.resources.getString(2132017975)
    private val ouncesLabel = context.resources.getString(2132017981)
    private val amountFormat = context.resources.getString(2132017972)
    private val timeFormat: SimpleDateFormat = DiaperCardViewHolder.buildTimeFormater(context)
    /**
     * Lazy, so the display unit is looked up on the first volume formatted and then stays fixed
     * for the whole export.
     */
    private val unitPreference by lazy { TextFormatter.getDisplayLiquidUnit(getContext(), exportTitle) }

    @Throws(IOException::class)
    override fun convertCursor(cursor: Cursor): Any? {
        // The timestamp gives each export a new file name, and mkdirs creates the feeding-export
        // folder on first use.
        val file = File(
            "${context.cacheDir.absolutePath}${File.separator}feeding-export",
            "baby_routine_history_${System.currentTimeMillis()}.csv"
        ).apply {
            parentFile.mkdirs()
        }
        // Passing false opens the file for overwrite. The 1024-char writer buffer matches the
        // chunk size that flushBuilder writes.
        val out = BufferedWriter(
            OutputStreamWriter(
                FileOutputStream(file, false),
                StandardCharsets.UTF_8
            ),
            1024
        )
        val outBuffer = CharArray(1024)
        try {
            val df = SimpleDateFormat("MM-dd-yyyy", Locale.getDefault())
            // The header row is written and the builder emptied at once, so the same builder is
            // then reused for every data row.
            val sb = StringBuilder("Feed #,Day,Time,Category,Type,Detail,Note\n").apply {
                flushBuilder(this, out, outBuffer)
            }
            var i = 0
            val activityHelper = ActivityCursorHelper(cursor)
            while (cursor.moveToNext()) {
                // Rows the helper cannot turn into an activity are skipped before i is
                // incremented, so Feed # counts only exported rows. With the descending sort, row
                // 1 is the newest.
                val t = activityHelper.toActivity(cursor) ?: continue
                i++
                appendActivityRow(sb, i, df, t)
                flushBuilder(sb, out, outBuffer)
            }
            out.flush()
        } catch (ex: IOException) {
            CrashLog.logErrorWithCause(
                LOG_TAG,
                "Unable to export tracker data",
                ex
            )
            throw ex
        } finally {
            CommonUtils.closeQuietly(out)
        }
        // The file is handed out through the FileProvider authority as a content Uri, not as a
        // file path.
        return FileProvider.getUriForFile(context, "com.zennezo.feeding.fileprovider", file)
    }

    /**
     * Fills the amountFormat resource string under Locale.US with the number from
     * TextFormatter.formatVolume. The label is the millilitre one for ML and the ounce one for any
     * other unit.
     */
    private fun formatAmount(amount: Double): String {
        val unit = unitPreference
        return String.format(
            Locale.US,
            amountFormat,
            TextFormatter.formatVolume(unit, amount),
            if (unit == LiquidUnit.ML) millilitersLabel else ouncesLabel
        )
    }

    /**
     * Appends one row and its newline. Every branch of the type switch writes Category, Type and
     * Detail with exactly two commas between them, and the comma before Note follows. Each row
     * therefore matches the seven header columns. An unknown type writes n/a with an empty Type
     * and Detail.
     */
    private fun appendActivityRow(
        sb: StringBuilder,
        i: Int,
        df: SimpleDateFormat,
        t: Activity2
    ) {
        sb.append(i.toString())
            .append(',')
            .append(df.format(t.startTime))
            .append(',')

        // Long.MIN_VALUE marks an activity with no end, which shows only its start time. Otherwise
        // the Time column is a start - end range.
        if (t.endTime != Long.MIN_VALUE) {
            timeFormat.format(t.startTime)
            sb.append(timeFormat.format(t.startTime) + " - " + timeFormat.format(t.endTime))
        } else {
            sb.append(timeFormat.format(t.startTime))
        }
        sb.append(',')

        when (t.type) {
            2 -> {
                val bottle = t as BottleActivity
                sb.append(context.getString(2132017964))
                    .append(',')
                    .append(
                        when (bottle.bottleType) {
                            1 -> "breast"
                            2 -> "formula"
                            3 -> "cow"
                            4 -> "goat"
                            5 -> "soy"
                            6 -> "other"
                            else -> ""
                        }
                    )
                    .append(',')
                    .append("Amount: " + formatAmount(bottle.volume))
            }
            // Breast feeding leaves Type empty. Its multi-line detail of left, right and summed
            // durations goes through CsvUtils.appendCsvField, as do the free-text values and notes
            // below, while the fixed labels are appended directly.
            1 -> {
                val breast = t as BreastEntry
                sb.append(context.getString(2132017966))
                    .append(',')
                    .append(',')
                val leftDur = TextFormatter.formatDuration(
                    context.resources,
                    scratchBuilder,
                    breast.leftDuration
                )
                val rightDur = TextFormatter.formatDuration(
                    context.resources,
                    scratchBuilder,
                    breast.rightDuration
                )
                val totalDur = TextFormatter.formatDuration(
                    context.resources,
                    scratchBuilder,
                    breast.leftDuration + breast.rightDuration
                )
                CsvUtils.appendCsvField(
                    "Left Side: $leftDur " +
                            "\nRight Side: $rightDur " +
                            "\nTotal: $totalDur ", sb
                )
            }
            3 -> {
                val pumping = t as PumpingActivity
                sb.append(context.getString(2132017968)).append(',')
                    .append(',')
                val left = formatAmount(pumping.leftVolume)
                val right = formatAmount(pumping.rightVolume)
                // The total is formatted from both raw volumes through formatVolumeSum, not from
                // the two strings already formatted for the sides.
                val total = run {
                    val unit = unitPreference
                    String.format(
                        Locale.US,
                        amountFormat,
                        TextFormatter.formatVolumeSum(unit, pumping.leftVolume, pumping.rightVolume),
                        if (unit == LiquidUnit.ML) millilitersLabel else ouncesLabel
                    )
                }
                val pumpingContent = "Left Side: $left " +
                        "\nRight Side: $right" +
                        "\nTotal: $total "
                CsvUtils.appendCsvField(pumpingContent, sb)
            }
            4 -> {
                val diaper = t as BreastFeedingEvent
                sb.append(context.getString(2132017967))
                    .append(',')
                    .append(
                        when (diaper.diaperType) {
                            1 -> context.getString(2132017683)
                            2 -> context.getString(2132017684)
                            3 -> context.getString(2132017682)
                            4 -> context.getString(2132017681)
                            else -> ""
                        }
                    )
                    .append(',')
                // The first label is the colour (metric 514) and the second the consistency (515).
                val consistency = when (diaper.color) {
                    1 -> context.getString(2132017693)
                    2 -> context.getString(2132017690)
                    3 -> context.getString(2132017691)
                    4 -> context.getString(2132017689)
                    5 -> context.getString(2132017688)
                    6 -> context.getString(2132017692)
                    7 -> context.getString(2132017687)
                    else -> ""
                }
                val color = when (diaper.consistency) {
                    1 -> context.getString(2132017697)
                    2 -> context.getString(2132017696)
                    3 -> context.getString(2132017695)
                    4 -> context.getString(2132017698)
                    5 -> context.getString(2132017700)
                    6 -> context.getString(2132017699)
                    7 -> context.getString(2132017694)
                    else -> ""
                }
                // joinLabels merges the two labels into one Detail value; a null result leaves
                // Detail empty.
                sb.append(
                    DiaperEntryFragment.joinLabels(
                        2132017686,
                        context,
                        consistency,
                        color
                    ) ?: ""
                )
            }
            // Types 5 and 7 share one layout under different category labels: the value goes in
            // Type and the formatted duration in Detail.
            5 -> {
                val duration = t as DurationActivity
                sb.append(context.getString(2132017895))
                    .append(',')
                CsvUtils.appendCsvField(duration.value ?: "", sb)
                sb.append(',')
                    .append(
                        TextFormatter.formatDuration(
                            context.resources,
                            scratchBuilder,
                            duration.duration
                        )
                    )
            }
            // Types 6 and 8 carry a value but no duration, so their Detail column stays empty.
            6 -> {
                val activityEntry = t as ActivityEntry
                sb.append(context.getString(2132017892))
                    .append(',')
                CsvUtils.appendCsvField(activityEntry.value ?: "", sb)
                sb.append(',')
            }
            7 -> {
                val activity = t as DurationActivity
                sb.append(context.getString(2132017897))
                    .append(',')
                CsvUtils.appendCsvField(activity.value ?: "", sb)
                sb.append(',')
                    .append(
                        TextFormatter.formatDuration(
                            context.resources,
                            scratchBuilder,
                            activity.duration
                        )
                    )
            }
            8 -> {
                val activityEntry = t as ActivityEntry
                sb.append(context.getString(2132017893))
                    .append(',')
                CsvUtils.appendCsvField(activityEntry.value ?: "", sb)
                sb.append(',')
            }
            else -> sb.append("n/a").append(',').append(',')
        }

        sb.append(',')

        val notes = t.notes
        CsvUtils.appendCsvField(notes ?: "", sb)

        sb.append('\n')

    }

    companion object {
        const val VERSION = 0
        const val LOG_TAG = "GetTrackerHistoryExportLoader"
        private const val BUFFER_LIMIT = 1024

        // Writes the builder content to the writer in chunks and clears the builder
        @JvmStatic
        @Throws(IOException::class)
        fun flushBuilder(
            data: StringBuilder,
            writer: BufferedWriter,
            buffer: CharArray
        ) {
            // buffer must hold at least BUFFER_LIMIT chars, because each pass copies up to that
            // many into it starting at index 0. An empty builder writes nothing and is only
            // cleared.
            val sbLen = data.length
            var sbPos = 0
            while (sbPos < sbLen) {
                // copySize is an end index, not a length. For 2500 chars the passes cover 0-1024,
                // 1024-2048 and 2048-2500, writing 1024, 1024 and 452 chars.
                val copySize = min(sbPos + BUFFER_LIMIT, sbLen)
                data.getChars(sbPos, copySize, buffer, 0)
                writer.write(buffer, 0, copySize - sbPos)
                sbPos = copySize
            }
            data.setLength(0)
        }
    }
}
