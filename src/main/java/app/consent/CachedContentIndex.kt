/*
 * Keeps a map from cache key to entry and an array from numeric id to key, and persists both
 * through a primary store, preferring the database store when a provider is given and keeping the
 * other as a secondary. load initializes both stores, moves data from the secondary when only it
 * has any, then deletes the secondary. getOrCreateEntry marks new ids and removeEntry marks
 * removed ids; storeIndex writes the changes and then clears both marks. Ids of removed, already
 * stored entries stay reserved until the next storeIndex, so a new entry cannot reuse an id the
 * store still holds.
 */
@file:Suppress("UNCHECKED_CAST")

package app.consent

import android.util.SparseArray
import android.util.SparseBooleanArray
import cache.CachedEntry
import cache.DbStorage
import cache.EntryMetadata
import cache.PreferenceStore
import database.DbProvider
import platform.PlatformUtil
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException

/**
 * The index of cached content: key to entry map, id to key array, and the database or file store
 * it is loaded from and stored to (split out of ConsentDataHelper, kind 11).
 */
class CachedContentIndex {
    /**
     * Key to entry map.
     */
    @JvmField var host: Any? = null
    /**
     * Id to key, with ids kept in ascending order by the SparseArray; a null value marks an id
     * reserved by a removal.
     */
    @JvmField var source: Any? = null
    /**
     * Ids removed since the last storeIndex whose removal still has to be written.
     */
    @JvmField var label: Any? = null
    /**
     * Ids created since the last storeIndex, so not yet written to the store.
     */
    @JvmField var entries: Any? = null
    @JvmField var storage: Any? = null
    @JvmField var extra: Any? = null

    constructor(databaseProvider: DbProvider?, directory: File?) {
        host = HashMap<String, CachedEntry>()
        source = SparseArray<String?>()
        label = SparseBooleanArray()
        entries = SparseBooleanArray()
        val databaseStorage: DbStorage? = if (databaseProvider != null) {
            DbStorage(databaseProvider)
        } else {
            null
        }
        val fileStorage = com.lansano.otpublishers.headless.Internal.Preferences.c_2(
            File(directory, "cached_content_index.exi")
        )
        // Without a database provider the secondary is null, so load has nothing to move over.
        if (databaseStorage != null) {
            storage = databaseStorage
            extra = fileStorage
        } else {
            storage = fileStorage
            extra = databaseStorage
        }
    }

    fun getEntry(key: String): CachedEntry? = (host as HashMap<String, CachedEntry>)[key]

    fun getOrCreateEntry(key: String): CachedEntry {
        val keyToContent = host as HashMap<String, CachedEntry>
        val existing = keyToContent[key]
        if (existing == null) {
            val idToKey = source as SparseArray<String?>
            // Ids only grow while they fit in an Int, so new ids sort after all existing ones.
            val id = newEntry(idToKey)
            val entry = CachedEntry(id, key, EntryMetadata.empty)
            keyToContent[key] = entry
            idToKey.put(id, key)
            (entries as SparseBooleanArray).put(id, true)
            (storage as PreferenceStore).onUpdate(entry)
            return entry
        }
        return existing
    }

    private fun newEntry(idToKey: SparseArray<*>): Int {
        val size = idToKey.size()
        // Keys {0, 1, 5} give 6.
        var index = if (size == 0) 0 else idToKey.keyAt(size - 1) + 1
        if (index < 0) {
            // The next id overflowed; take the smallest id not in use.
            index = 0
            // With keys {0, 1, 3}, the scan stops at index 2 because key 2 is missing; if every
            // slot matches, the result equals size.
            while (index < size && index == idToKey.keyAt(index)) {
                index++
            }
        }
        return index
    }

    fun removeEntry(key: String) {
        val keyToContent = host as HashMap<String, CachedEntry>
        val entry = keyToContent[key]
        // An entry that still has spans or locked ranges is left in place, and nothing happens.
        if (entry != null && entry.spans.isEmpty() && entry.lockedRanges.isEmpty()) {
            keyToContent.remove(key)
            val newIds = entries as SparseBooleanArray
            val id = entry.id
            // Ids that were never marked read as false here.
            val neverStored = newIds.get(id)
            (storage as PreferenceStore).onRemove(entry, neverStored)
            val idToKey = source as SparseArray<String?>
            if (neverStored) {
                // Not persisted yet, so the id can be dropped right away.
                idToKey.remove(id)
                newIds.delete(id)
                return
            }
            // Keep the id reserved until the removal has been stored.
            idToKey.put(id, null)
            (label as SparseBooleanArray).put(id, true)
        }
    }

    @Throws(IOException::class)
    fun load(uid: Long) {
        val currentStorage = storage as PreferenceStore
        currentStorage.initialize(uid)
        val previousStorage = extra as PreferenceStore?
        previousStorage?.initialize(uid)
        val exists = currentStorage.exists()
        val idToKey = source as SparseArray<String?>
        val keyToContent = host as HashMap<String, CachedEntry>
        val legacyStorage = extra as PreferenceStore?
        if (!exists && legacyStorage != null && legacyStorage.exists()) {
            (extra as PreferenceStore).load(keyToContent, idToKey)
            currentStorage.storeFully(keyToContent)
        } else {
            currentStorage.load(keyToContent, idToKey)
        }
        // The secondary is deleted on either path, so a migration happens at most once per
        // instance.
        val remainingStorage = extra as PreferenceStore?
        if (remainingStorage != null) {
            remainingStorage.delete()
            extra = null
        }
    }

    @Throws(IOException::class)
    fun storeIndex() {
        val keyToContent = host as HashMap<String, CachedEntry>
        (storage as PreferenceStore).storeIncremental(keyToContent)
        val removedIds = label as SparseBooleanArray
        val size = removedIds.size()
        for (i in 0 until size) {
            (source as SparseArray<*>).remove(removedIds.keyAt(i))
        }
        removedIds.clear()
        (entries as SparseBooleanArray).clear()
    }

    companion object {

        @JvmStatic
        @Throws(IOException::class)
        fun readCacheMap(input: DataInputStream): EntryMetadata {
            // Layout, as writeCacheMap produces it: an entry count, then for each entry a UTF key,
            // a byte length and the bytes themselves.
            val size = input.readInt()
            val result = HashMap<String, ByteArray>()
            for (i in 0 until size) {
                val key: String = input.readUTF()
                val byteArraySize = input.readInt()
                if (byteArraySize < 0) {
                    throw IOException("Invalid value size: $byteArraySize")
                }
                // A length of zero skips the loop and stores an empty array.
                var bytes = PlatformUtil.emptyByteArray
                var read = 0
                // Grow the buffer chunk by chunk so a bogus size cannot allocate it all at once.
                while (read != byteArraySize) {
                    // At most 10 MiB per step, so a 25 MiB value is read in steps of 10, 10 and 5
                    // MiB, and the buffer grows each time.
                    val next = minOf(byteArraySize - read, 10 * 1024 * 1024)
                    bytes = bytes.copyOf(read + next)
                    input.readFully(bytes, read, next)
                    read += next
                }
                result[key] = bytes
            }
            return EntryMetadata(result)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeCacheMap(metadata: EntryMetadata, output: DataOutputStream) {
            val entries = (metadata.data as Map<*, *>).entries
            output.writeInt(entries.size)
            for (entry in entries) {
                output.writeUTF(entry.key as String)
                val value = entry.value as ByteArray
                output.writeInt(value.size)
                output.write(value)
            }
        }

    }
}
