/*
 * Builds and pushes the home-screen widget for a set of widget ids. buildResult loads the
 * account's profile, derives pregnancy progress from the due date, and fills the baby-size image
 * and text, the open-app click and the content list into one RemoteViews. It then updates all ids
 * with a single call and reports success in a Bundle. bindListItems assembles the list by running
 * loader tasks on ImageLoader's shared executor, merging their content entries and turning each
 * entry into a row. An instance is just the optional account plus the id array, written to and
 * read from a Parcel in the same order and compared by value.
 */
package app.widget

import android.accounts.Account
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.widget.RemoteViews
import androidx.annotation.DimenRes
import androidx.core.content.FileProvider
import androidx.core.widget.RemoteViewsCompat
import app.account.AccountProfile
import app.account.AccountUtil
import app.account.UserState
import app.ads2.ContentEntry
import app.ads2.VideoEntry
import app.bridge.status.ResultStatus
import app.build.PendingIntentFlags
import app.community.JobSchedulingCommand
import app.consent.util.IntentActions
import app.helper.IntValueHelper
import app.error.MappingUtils
import app.sync2.BabySizesAll
import app.sync2.ProviderUtils
import com.zennezo.R
import com.zennezo.ui.ParcelableCreator
import com.zennezo.ui.StartupActivity
import com.zennezo.ui.feeding.FeedCallbacks
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.EmptyPregnancyProgress
import com.zennezo.utils.ParcelWebUriUtils
import com.zennezo.utils.PregnancyProgress
import com.zennezo.utils.PregnancyTimeline
import com.zennezo.utils.restorerecords.BabySizeCursorHelper
import com.zennezo.widget.OpenHelperReceiver
import models.Section
import util.ContributorKey
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.LinkedList
import java.util.Locale
import java.util.Objects
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorCompletionService
import java.util.Comparator
import java.util.stream.Collectors

/**
 * Instances are values: the account and the ids decide equality, hashing and the parcel form,
 * while buildResult redraws every listed id from the current profile and clock.
 */
public open class WidgetUpdater(
    @JvmField val account: Account?,
    @JvmField val appWidgetIds: IntArray
): JobSchedulingCommand() {

    /**
     * Reads fields in the order writeToParcel writes them. The account may be absent (signed out);
     * a missing id array throws.
     */
    constructor(parcel: Parcel) : this(
        ParcelWebUriUtils.readParcelable(parcel, Account::class.java.classLoader, Account::class.java),
        parcel.createIntArray()!!
    )

    /**
     * Compares by exact class, so a PregnancyWidgetUpdate never equals a WidgetUpdater with the same
     * data. Id arrays are compared by content.
     */
    final override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WidgetUpdater

        if (account != other.account) return false

        return appWidgetIds.contentEquals(other.appWidgetIds)
    }

    /**
     * Matches equals: the account hash from Objects.hash times 31, plus the array's content hash.
     * Equal ids in the same order hash alike, but the same ids in another order differ, as they do
     * for contentEquals.
     */
    final override fun hashCode(): Int {
        var result = Objects.hash(account)
        result = 31 * result + appWidgetIds.contentHashCode()
        return result
    }

    /**
     * Draws the widget once for all ids. The order matters because bindListItems sets the list
     * adapter and click template on the same RemoteViews that updateAppWidget pushes afterwards;
     * anything set after that push would not reach the widget host.
     */
    override fun buildResult(): Bundle {
        val bundle = Bundle();
        val context = context
        val widgetManager = AppWidgetManager.getInstance(context)

        // The profile belongs to this instance's account, which may be null; its due date and size
        // settings drive the header.
        val profile = AccountUtil.createProfile(context, account)
        val views = RemoteViews(context.packageName, R.layout.baby_size_widget)

        val dueDate = profile.getDueDate()
        val currentTimeMillis = System.currentTimeMillis()
        // A due date of Long.MIN_VALUE means none is set, and EmptyPregnancyProgress is used instead.
        val progress: PregnancyProgress = if (dueDate != Long.MIN_VALUE) {
            PregnancyTimeline(dueDate, currentTimeMillis)
        } else {
            EmptyPregnancyProgress.INSTANCE
        }
        // The page count serves both as the week number for the baby-size query and as the weeks
        // figure in the gestation text.
        val pageCount = MappingUtils.getPageCount(progress, 7)


        WidgetUpdater.bindBabySizeViews(
            context,
            views,
            pageCount,
            profile,
            R.dimen.baby_size_widget_image_size
        )

        // The third argument is currentWeek modulo 7, so a currentWeek of 23 gives 2.
        views.setTextViewText(
            R.id.baby_size_gestation,
            ParcelWebUriUtils.formatWeeksAndDays(
                context.resources,
                pageCount,
                progress.currentWeek % 7
            )
        )

        WidgetUpdater.bindOpenAppIntent(
            context,
            views,
        )

        bindListItems(context, views)

        // One call updates every id, so all instances show identical views.
        widgetManager.updateAppWidget(appWidgetIds, views)

        // SUCCESS with 200 is written whenever drawing finishes without an exception escaping.
        ResultStatus.SUCCESS.writeToBundle(200, bundle)

        return bundle
    }

    /**
     * Fills the scrolling list and its click template. Entries are loaded only in PREGNANCY mode;
     * in any other mode no items are added and the list shows android.R.id.empty. The profile
     * comes from AccountUtil.getProfile(context), not from the account field, so it can differ
     * from the one buildResult used. The call blocks until every queued loader task has finished.
     */
    fun bindListItems(
        context: Context,
        views: RemoteViews
    ) {
        // PregnancyWidgetUpdate gets a disabled loader, so ContentLoadTask is never queued for it.
        val imageLoader = ImageLoader(
            context,
            this !is PregnancyWidgetUpdate
        )

        val idList = ArrayList<Long>()
        val viewList = ArrayList<RemoteViews>()

        val profile = AccountUtil.getProfile(context)
        val mode = profile.getMode()

        if (mode == UserState.PREGNANCY) {
            // Tasks run on ImageLoader's shared executor, and the completion service hands back
            // results in finishing order rather than submission order, which is why they are
            // sorted afterwards.
            val executor = ImageLoader.executor
            val completionService = ExecutorCompletionService<ContributorKey>(executor)
            val dueDate = profile.getDueDate()
            val currentTimeMillis = System.currentTimeMillis()
            val progress: PregnancyProgress = if (dueDate != Long.MIN_VALUE) {
                PregnancyTimeline(dueDate, currentTimeMillis)
            } else {
                EmptyPregnancyProgress.INSTANCE
            }

            val currentWeek = progress.currentWeek

            val accountName: Long = profile.getUserId()
            val childId: Long = profile.getChildServerId()

            val loaderTaskList = LinkedList<Callable<ContributorKey>>()

            // The content task is added only when the loader is enabled, so either two or three
            // tasks are queued.
            if (imageLoader.enabled) {
                val pageCount = MappingUtils.getPageCount(progress, 7)
                loaderTaskList.add(
                    ContentLoadTask(
                        context,
                        pageCount
                    )
                )
            }

            // The current week is passed as both the third and the fourth argument.
            loaderTaskList.add(
                ScreeningLoadTask(
                    context,
                    dueDate,
                    currentWeek,
                    currentWeek
                )
            )
            loaderTaskList.add(
                PregnancyLoadTask(
                    context,
                    dueDate,
                    accountName,
                    childId
                )
            )

            loaderTaskList.forEach {
                c ->
                completionService.submit(c)
            }

            var results = LinkedList<ContributorKey>()

            // Takes exactly one completed future per submitted task, and take blocks until the
            // next one finishes. A task that threw, or an interrupt while waiting, leaves result
            // null and adds nothing, so results can be shorter than the task list.
            repeat(loaderTaskList.size) {
                var result: ContributorKey? = null

                try {
                    result = completionService.take().get()
                } catch (e: ExecutionException) {
                    // Wrapped exception
                } catch (e: InterruptedException) {
                    // Current thread is interrupted
                }

                if (result != null) {
                    results.add(result)
                }
            }

            // Keys are ordered by the int that IntMapper(0) extracts, which fixes the list order
            // however the tasks finished. Each key's second element is then cast to a list of
            // ContentEntry, and the lists are concatenated.
            var contentItems: MutableList<ContentEntry> = results.stream()
                .sorted(Comparator.comparingInt(IntMapper(0)))
                .flatMap { (it.second as List<ContentEntry>).stream() }
                .collect(Collectors.toList())

            for (entry in contentItems) {
                val v: RemoteViews

                val thumbUrl: String?
                val type: String

                // Entries whose type index is 4 are cast to VideoEntry and get the thumbnail row;
                // every other entry becomes a text row with title and description.
                if (IntValueHelper.typeIndex(entry.contentType) == 4) {
                    val videoEntry = entry as VideoEntry
                    v = RemoteViews(
                        context.packageName,
                        R.layout.world_switcher_mini_item_row_small
                    )

                    var thumbUri: Uri? = null

                    thumbUrl = videoEntry.imageUrl
                    // With an empty image URL, thumbUri stays null and the placeholder icon is
                    // used.
                    if (!TextUtils.isEmpty(thumbUrl)) {
                        val thumbWidth = context.resources.getDimensionPixelSize(
                            R.dimen.content_lightweight_image_width
                        )

                        var out: FileOutputStream? = null

                        // Cache the cover so the launcher can load it through the file provider
                        try {
                            val photo = ImageLoader.decodeBitmap(
                                context,
                                thumbWidth,
                                thumbUrl
                            )

                            if (photo != null && !photo.isRecycled()) {
                                val dir = File(
                                    context.cacheDir.absolutePath + File.separator + "browser-photos"

                                )

                                dir.mkdirs()

                                // The name is built from the URL's last path segment and the
                                // thumbnail width, so the same image at the same width overwrites
                                // one cache file instead of adding another.
                                val tmpFile = File(
                                    dir,
                                    String.format(
                                        Locale.US,
                                        "appwidget_pf_%1\$s_%2\$d_%3\$d.jpg",
                                        Uri.parse(thumbUrl).lastPathSegment,
                                        0,
                                        thumbWidth
                                    )
                                )

                                out = FileOutputStream(tmpFile)
                                photo.compress(Bitmap.CompressFormat.JPEG, 100, out)
                                out.flush()

                                // The content URI lets another process read the cached file, and
                                // it is obtained only after a decoded, unrecycled bitmap has been
                                // written.
                                thumbUri = FileProvider.getUriForFile(
                                    context,
                                    "com.zennezo.community.fileprovider",
                                    tmpFile
                                )
                            }
                        } catch (e: IOException) {
                            // An I/O failure leaves thumbUri null, so the row falls back to the
                            // placeholder, and closeQuietly in finally still closes any stream
                            // that was opened.
                            Log.e("F8.i", "Unable to store widget cover", e)
                        } finally {
                            CommonUtils.closeQuietly(out)
                        }
                    }

                    // Read permission is granted to whichever package resolves as the default home
                    // activity. If none resolves, the URI is not used and the placeholder shows
                    // instead.
                    if (thumbUri != null) {
                        val homeIntent = Intent(Intent.ACTION_MAIN)
                        homeIntent.addCategory(Intent.CATEGORY_HOME)

                        val res = context.packageManager.resolveActivity(
                            homeIntent,
                            PackageManager.MATCH_DEFAULT_ONLY
                        )

                        var currentHomePackage = res?.activityInfo?.packageName
                        if (currentHomePackage != null) {
                            context.grantUriPermission(
                                currentHomePackage,
                                thumbUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION
                            )

                            v.setImageViewUri(android.R.id.icon, thumbUri)
                        } else {
                            v.setImageViewResource(android.R.id.icon, R.drawable.video_placedholder_icon)
                        }
                    } else {
                        v.setImageViewResource(android.R.id.icon, R.drawable.video_placedholder_icon)
                    }

                    type = "video"
                } else {
                    v = RemoteViews(
                        context.packageName,
                        R.layout.content_card_lightweight_row_layout
                    )

                    v.setTextViewText(
                        android.R.id.text1,
                        entry.title
                    )

                    val description = entry.description

                    // Newlines become spaces, and an empty or null description sets the text to
                    // null.
                    v.setTextViewText(
                        android.R.id.text2,
                        if (TextUtils.isEmpty(description))
                            null
                        else description.replace('\n', ' ')
                    )

                    type = "article"
                }

                // The fill-in intent carries only per-row values: title, data URI and content
                // type. On click it is merged into the broadcast template set below, which
                // supplies the receiver, action and origin.
                val fillInIntent = Intent()
                fillInIntent.putExtra(
                    OpenHelperReceiver.EXTRA_TITLE,
                    entry.title
                )

                // Non-video entries use entry.name parsed as the URI. Videos use FEED_ACTION_DATA
                // with entry.height appended as a path segment, so a height of 42 adds /42.
                val feedIntentData: Uri = if (IntValueHelper.typeIndex(entry.contentType) != 4) {
                    Uri.parse(entry.name)
                } else {
                    Uri.withAppendedPath(
                        Uri.parse(IntentActions.FEED_ACTION_DATA),
                        entry.height.toString()
                    )
                }

                fillInIntent.setData(feedIntentData)
                fillInIntent.putExtra(IntentActions.EXTRA_CONTENT_TYPE, type)
                v.setOnClickFillInIntent(R.id.row_container, fillInIntent)

                // The stable id is the hash of the entry URL, so a row keeps its id across updates
                // while its URL is unchanged, and two entries with the same URL share an id.
                idList.add(Objects.hash(entry.getUrl()).toLong())
                viewList.add(v)
            }
        }

        // Stable ids are declared here to match the URL-hash ids built above.
        val builder = RemoteViewsCompat.RemoteCollectionItems.Builder()
            .setHasStableIds(true)
            .setViewTypeCount(4)
        // idList and viewList are appended together, so index i pairs each id with its row.
        idList.forEachIndexed { i, id -> builder.addItem(id, viewList[i]) }
        var holder = builder.build()

        views.setEmptyView(android.R.id.list, android.R.id.empty)

        val intent = Intent(context, OpenHelperReceiver::class.java)
        intent.setAction(OpenHelperReceiver.ACTION_OPEN)
        intent.putExtra(IntentActions.EXTRA_ORIGIN, "Widget")

        // A single broadcast PendingIntent to OpenHelperReceiver is the template for all rows.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same request code,
        // and PendingIntentFlags.flagMutable is used because the row fill-in intents are merged
        // into it.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            202,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntentFlags.flagMutable
        )

        views.setPendingIntentTemplate(
            android.R.id.list,
            pendingIntent
        )

        // The same holder is bound for every widget id.
        // The same items are bound for every widget id: directly on newer platforms, through
        // RemoteViewsCompatService on older ones.
        for(appWidgetId in appWidgetIds) {
            RemoteViewsCompat.setRemoteAdapter(
                context,
                views,
                appWidgetId,
                android.R.id.list,
                holder
            )
        }
    }

    /**
     * Writes in the order the Parcel constructor reads: account first, then the id array. Being
     * final, it keeps subclasses from changing this layout.
     */
    final override fun writeToParcel(dest: Parcel, flags: Int) {
        ParcelWebUriUtils.writeParcelable(dest, account, flags)
        dest.writeIntArray(appWidgetIds)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WidgetUpdater> =
            ParcelableCreator<WidgetUpdater>(12)

        /**
         * A tap on the baby-size container opens StartupActivity with content type baby_size and
         * origin Widget. SINGLE_TOP and CLEAR_TOP reuse an existing instance and clear activities
         * above it.
         */
        @JvmStatic
        fun bindOpenAppIntent(
            context: Context,
            views: RemoteViews,
        ) {
            val openApp = Intent(context, StartupActivity::class.java);
            openApp.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            openApp.putExtra(IntentActions.EXTRA_CONTENT_TYPE, "baby_size")
            openApp.putExtra(IntentActions.EXTRA_ORIGIN, "Widget")
            // Data is set to the intent's own intent: URI, taken before any data exists, so it
            // encodes the component, flags and both extras. Because PendingIntent matching
            // compares data, the pending intent's identity follows those values.
            openApp.data = Uri.parse(openApp.toUri(Intent.URI_INTENT_SCHEME));

            // Request code 201 with FLAG_UPDATE_CURRENT updates the same pending intent on each
            // redraw. It is immutable, unlike the list template, since no fill-in is merged into
            // it.
            val pendingIntent = PendingIntent.getActivity(
                context,
                201,
                openApp,
                PendingIntent.FLAG_UPDATE_CURRENT or
                        PendingIntentFlags.flagImmutable

            );

            views.setOnClickPendingIntent(R.id.baby_size_container, pendingIntent);
        }

        /**
         * Sets the baby-size image and description for one week. The rows for that week and size
         * type are queried and merged into one Section. When the query returns null or no row
         * matches, nothing is set and the views stay as the layout defines them.
         */
        @JvmStatic
        fun bindBabySizeViews(
            context: Context,
            views: RemoteViews,
            weekNumber: Int,
            profile: AccountProfile,
            @DimenRes babySizeImageSizeRes: Int
        ) {
            // The arguments bind in order to the three placeholders: the week, the size type, and
            // the current time that the sunset date is compared against.
            val selection = arrayOfNulls<String>(3)
            selection[0] = weekNumber.toString()
            val sizeType = profile.getSizeType()
            selection[1] = sizeType
            selection[2] = System.currentTimeMillis().toString()

            var section: Section? = null;

            // A row passes when it is enabled, or when its sunset date is the Long.MIN_VALUE
            // literal, or when that date is later than now. use closes the cursor even if reading
            // throws.
            context.getContentResolver()
                .query(
                    BabySizesAll.CONTENT_URI,
                    BabySizeCursorHelper.ALL_COLUMNS,
                    "week=? AND ct_type=? AND (ct_enabled > 0 OR (ct_sunset_date = -9223372036854775808 OR ct_sunset_date > ?))",
                    selection,
                    null
                )
                ?.use {
                    val helper = BabySizeCursorHelper(it)

                    while (it.moveToNext()) {
                        val s = helper.read(it).b as Section
                        // The first row's Section is kept and later rows' items are appended to
                        // it, so one Section holds all matching items in cursor order.
                        if (section == null) {
                            section = s
                        } else {
                            section!!.items.addAll(
                                s.items
                            )
                        }
                    }
                }

            if (section != null) {
                val section = section!!

                // The item named after the size type supplies the image, the mSize value and the
                // text fields. It may be null, in which case only section-level text is shown.
                val size = CommonUtils.findNamedItem(
                    section,
                    sizeType
                )

                var imageUri: String? = size?.size

                var fallbackUri: String? = ParcelWebUriUtils
                    .getBabySizeImageUri(
                        weekNumber,
                        sizeType
                    )
                    .toString()

                // If the item has no image, the week's built-in image becomes the only candidate;
                // otherwise it stays as a second try. So when the item image fails to load, the
                // built-in image is loaded next, and when the item image is empty, the built-in
                // image is loaded once.
                if (TextUtils.isEmpty(imageUri)) {
                    imageUri = fallbackUri
                    fallbackUri = null
                }

                val imageSize = context.resources.getDimensionPixelSize(babySizeImageSizeRes)

                var bitmap = FeedCallbacks.loadBitmap(
                    context,
                    imageSize,
                    imageSize,
                    imageUri
                )

                if (bitmap == null && fallbackUri != null) {
                    bitmap = FeedCallbacks.loadBitmap(
                        context,
                        imageSize,
                        imageSize,
                        fallbackUri
                    )
                }

                // The bitmap is passed as it is and can be null when both loads return nothing.
                views.setBitmap(
                    android.R.id.icon,
                    "setImageBitmap",
                    bitmap
                )

                val mSize = size?.color;

                val metric: String?
                val metricDescription: String?
                val imperial: String?
                val imperialDescription: String?

                if (size != null) {
                    metric = size.summary
                    metricDescription = size.currency

                    imperial = size.sku
                    imperialDescription = size.price
                } else {
                    metric = null
                    metricDescription = null

                    imperial = null
                    imperialDescription = null
                }

                val sizeString: String?
                val sizeDescription: String?

                val isMetric: Boolean = (
                        profile.hasAccount() &&
                                TextUtils.equals(profile.getString("m_msys", "i"), "m")
                        )

                // Metric fields are used only for a profile with an account whose m_msys value is
                // "m"; with no account, or the default "i", the imperial fields are used. Each
                // field falls back to a section field when the item's field is empty.
                if (isMetric) {
                    sizeString = ProviderUtils.firstNonEmpty(metric, section?.description)
                    sizeDescription = ProviderUtils.firstNonEmpty(metricDescription, section?.label)
                } else {
                    sizeString = ProviderUtils.firstNonEmpty(imperial, section?.code)
                    sizeDescription = ProviderUtils.firstNonEmpty(imperialDescription, section?.name)
                }

                // Joins size and description with ", " and skips empty parts, so A and B give "A,
                // B" and only B gives "B".
                val sizeAndDescription = StringBuilder()

                if (!TextUtils.isEmpty(sizeString)) {
                    if (sizeAndDescription.isNotEmpty()) {
                        sizeAndDescription.append(", ")
                    }

                    sizeAndDescription.append(sizeString)
                }

                if (!TextUtils.isEmpty(sizeDescription)) {
                    if (sizeAndDescription.isNotEmpty()) {
                        sizeAndDescription.append(", ")
                    }

                    sizeAndDescription.append(sizeDescription)
                }

                var sizeText: String = sizeAndDescription.toString()

                // A non-empty mSize leads the text, styled by IntValueHelper, with the joined text
                // in parentheses. X with "A, B" gives X (A, B); with empty joined text only X
                // remains.
                if (!TextUtils.isEmpty(mSize)) {
                    sizeText = IntValueHelper.styled(mSize)
                        .append(
                            if (!TextUtils.isEmpty(sizeText))
                                " (" + sizeText + ")"
                            else ""
                        ).toString()
                }

                views.setTextViewText(R.id.baby_size_description, sizeText)
            }
        }
    }
}
