package app.storage

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import android.support.v4.media.session.o_2
import android.util.Log
import androidx.webkit.internal.i_2
import app.ads2.Child
import app.ads2.ConceptionAttempt
import app.ads2.MemoryRecord
import app.ads2.Pregnancy
import app.cache.CacheKey
import app.cache.CacheOptions
import app.cache.DiskLruCache
import app.cache.Encoder
import app.cache.FileCacheStore
import app.cache.LockEntry
import app.consent2.MultiHandler
import app.consent2.MultiTypeHolder
import androidx.work.impl.StartStopToken
import app.dispatch.ContextTask
import app.dispatch.DispatchTask
import app.dispatch.TaskRunner
import app.events.EventPayload
import app.install.entity.AppLogger
import app.pool.EntryHolder
import com.zennezo.utils.MiscHelpers
import com.zennezo.utils.PregnancyWeek
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.ObjectOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

// The fields are shared state; each constructor gives them its own meaning.
class CacheStore : FileCacheStore {

    @JvmField
    var longValue: Long = 0L

    @JvmField
    val primary: Any?

    @JvmField
    var secondary: Any? = null

    @JvmField
    var tertiary: Any? = null

    @JvmField
    var extra: Any? = null

    constructor(runnableScheduler: i_2, launcher: MultiTypeHolder) {
        // 90 minutes is 5,400,000 ms, the delay used by scheduleTimeout.
        val timeoutMillis = TimeUnit.MINUTES.toMillis(90L)
        primary = runnableScheduler
        secondary = launcher
        longValue = timeoutMillis
        tertiary = Any()
        extra = LinkedHashMap<StartStopToken, Runnable>()
    }

    constructor(context: Context, type: Int) {
        when (type) {
            4 -> {
                primary = SimpleDateFormat("MMM dd", Locale.US)
                secondary = Calendar.getInstance()
                tertiary = context.getString(2132018696)
            }

            else -> {
                primary = ArrayList<EventPayload>()
                extra = arrayOf("id", "eventData", "dateCreated")
                // -1 means no event row has been inserted yet.
                longValue = -1L
                TaskRunner.execute(ContextTask(0, this, context))
            }
        }
    }

    constructor(directory: File) {
        tertiary = MultiHandler(5)
        secondary = directory
        // 250 MB is 262,144,000 bytes, the disk cache size limit.
        longValue = 250L * 1024 * 1024
        primary = MiscHelpers(5)
    }

    constructor(
        id: Long,
        pregnancy: Pregnancy?,
        children: Array<Child>?,
        memories: Array<MemoryRecord>?,
        conceptionAttempt: ConceptionAttempt?
    ) {
        longValue = id
        primary = pregnancy
        secondary = children
        tertiary = memories
        extra = conceptionAttempt
    }

    fun cancelTimeout(token: StartStopToken) {
        // The map is guarded by the lock object from the first constructor. The handler call
        // happens after the lock is released, and an unknown token does nothing.
        val runnable = synchronized(tertiary!!) {
            @Suppress("UNCHECKED_CAST")
            (extra as LinkedHashMap<StartStopToken, Runnable>).remove(token)
        }
        if (runnable != null) {
            ((primary as i_2).b as Handler).removeCallbacks(runnable)
        }
    }

    fun isDatabaseOpen(): Boolean {
        val database = secondary as SQLiteDatabase?
        return database != null && database.isOpen
    }

    @Throws(IOException::class)
    @Synchronized
    fun getDiskCache(): DiskLruCache {
        // The cache is created on first use. The method is synchronized, so only one instance is
        // ever built. longValue is the size limit.
        if (extra == null) {
            extra = DiskLruCache.r(secondary as File, longValue)
        }
        return extra as DiskLruCache
    }

    fun formatWeekRange(date: Long, startWeek: Int, weekCount: Int): String? {
        val currentTimeMillis = System.currentTimeMillis()
        val range: LongArray?
        if (date != Long.MIN_VALUE && weekCount > 0) {
            // PregnancyWeek is rebuilt only when the date changes. longValue holds the last date
            // seen.
            if (longValue != date) {
                longValue = date
                extra = PregnancyWeek(date, currentTimeMillis)
            }
            val startMillis = (extra as PregnancyWeek).progress.startMillis()
            val calendar = secondary as Calendar
            calendar.timeInMillis = startMillis
            // Field 6 is Calendar.DAY_OF_YEAR. For startWeek 2 and weekCount 3, the range starts
            // 14 days after the start and ends 20 days after that, an inclusive 21-day span.
            calendar.add(6, startWeek * 7)
            val fromMillis = calendar.timeInMillis
            calendar.add(6, weekCount * 7 - 1)
            range = longArrayOf(fromMillis, calendar.timeInMillis)
        } else {
            range = null
        }
        val dateFormat = primary as SimpleDateFormat
        if (range != null) {
            val args = arrayOf<Any?>(
                dateFormat.format(range[0]),
                dateFormat.format(range[1])
            )
            return String.format(tertiary as String, *args)
        }
        return null
    }

    @Suppress("UNCHECKED_CAST")
    override fun store(key: CacheKey, writer: o_2) {
        val safeKey = (primary as MiscHelpers).getMd5Key(key)
        val lockMap = tertiary as MultiHandler
        // Per-key locks are reference counted. An entry is taken from the pool or created on first
        // use, and stays in the map while refCount is above zero.
        val entry = synchronized(lockMap) {
            val entries = lockMap.primary as HashMap<String, LockEntry>
            var found = entries[safeKey]
            if (found == null) {
                val pool = lockMap.secondary as EntryHolder
                val queue = pool.target as ArrayDeque<LockEntry>
                // The pool queue has its own lock, separate from the map's.
                synchronized(queue) {
                    found = queue.poll()
                }
                if (found == null) {
                    found = LockEntry()
                }
                entries[safeKey] = found!!
            }
            found!!.refCount++
            found!!
        }
        // Writers for the same key are serialized from here until releaseLock below.
        entry.lock.lock()
        try {
            if (Log.isLoggable("DiskLruCacheWrapper", 2)) {
                Log.v("DiskLruCacheWrapper", "Put: Obtained: " + safeKey + " for for Key: " + key)
            }
            try {
                val diskCache = getDiskCache()
                // An existing entry is kept as it is, so the first completed put for a key wins.
                if (diskCache.o(safeKey) != null) {
                    return
                }
                val editor = diskCache.i(safeKey)
                    ?: throw IllegalStateException("Had two simultaneous puts for: ".plus(safeKey))
                try {
                    val file = editor.g()
                    val data = writer.c
                    val options = writer.d as CacheOptions
                    // The edit is committed only when the encoder reports success.
                    if ((writer.b as Encoder).encode(data, file, options)) {
                        DiskLruCache.a(editor.e as DiskLruCache, editor, true)
                        editor.c = true
                    }
                } finally {
                    // Abort the edit unless it was committed.
                    if (!editor.c) {
                        // Failing to abort is ignored, so the original error or the normal return
                        // is not hidden.
                        try {
                            editor.a()
                        } catch (e: IOException) {
                        }
                    }
                }
            } catch (e: IOException) {
                // Disk errors are logged and swallowed, so a put is best effort.
                if (Log.isLoggable("DiskLruCacheWrapper", 5)) {
                    Log.w("DiskLruCacheWrapper", "Unable to put to disk cache", e)
                }
            }
        } finally {
            // This runs even on the early return, so the key's reference count always drops.
            lockMap.releaseLock(safeKey)
        }
    }

    override fun fileFor(key: CacheKey): File? {
        val safeKey = (primary as MiscHelpers).getMd5Key(key)
        if (Log.isLoggable("DiskLruCacheWrapper", 2)) {
            Log.v("DiskLruCacheWrapper", "Get: Obtained: " + safeKey + " for for Key: " + key)
        }
        try {
            val value = getDiskCache().o(safeKey)
            if (value != null) {
                // On a hit, the first file of the entry is returned. A miss or an IOException
                // gives null.
                return (value.target as Array<File>)[0]
            }
        } catch (e: IOException) {
            if (Log.isLoggable("DiskLruCacheWrapper", 5)) {
                Log.w("DiskLruCacheWrapper", "Unable to get from disk cache", e)
            }
        }
        return null
    }

    fun insertEvent(payload: EventPayload) {
        if (isDatabaseOpen()) {
            val database = secondary as SQLiteDatabase?
            if (database != null) {
                val data = payload.data
                val map = HashMap<String, String>()
                for ((key, value) in data) {
                    // Keys must be Strings and values non-null. Values are turned into strings so
                    // the map can be serialized.
                    map[key as String] = value!!.toString()
                }
                var byteArray: ByteArray?
                try {
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
                    objectOutputStream.writeObject(map)
                    objectOutputStream.close()
                    byteArrayOutputStream.close()
                    byteArray = byteArrayOutputStream.toByteArray()
                } catch (e: IOException) {
                    e.printStackTrace()
                    // If serialization fails, the row is still inserted with a null eventData.
                    byteArray = null
                }

                val contentValues = ContentValues(2)
                contentValues.put("eventData", byteArray)
                // This holds the new row id, or -1 if the insert failed.
                longValue = database.insert("events", null, contentValues)
                AppLogger.debug("d", "Added event to database: %s", longValue)
            }
        }
    }

    fun flushPendingEvents() {
        if (isDatabaseOpen() && (primary as ArrayList<*>).size > 0) {
            // The list is emptied only after every queued payload has been inserted.
            synchronized(this) {
                @Suppress("UNCHECKED_CAST")
                for (payload in primary as ArrayList<EventPayload>) {
                    insertEvent(payload)
                }
                (primary as ArrayList<*>).clear()
            }
        }
    }

    fun scheduleTimeout(token: StartStopToken) {
        val runnable = DispatchTask(14, this, token)
        // The runnable is recorded before it is posted, so that cancelTimeout can find it as soon
        // as it can fire.
        synchronized(tertiary!!) {
            @Suppress("UNCHECKED_CAST")
            (extra as LinkedHashMap<StartStopToken, Runnable>)[token] = runnable
        }
        ((primary as i_2).b as Handler).postDelayed(runnable, longValue)
    }
}
