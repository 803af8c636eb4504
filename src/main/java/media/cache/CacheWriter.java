/*
 * Writes one cached region at a time to a new file in a FileCache, then registers that file as a
 * span. open must come first: it checks the locked region, prepares directories, alerts the
 * eviction listener, and opens a stream that is buffered when bufferSize is positive. commit then
 * flushes and closes the stream. On success it records a non-empty file as a span in the indexes;
 * it deletes an empty file or a file whose flush failed.
 */
package media.cache;

import androidx.media3.datasource.cache.Cache.CacheException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import media.datasource.DataSpec;
import media.util.Assertions;
import app.network2.SortedArrayUtils;

public final class CacheWriter {

    public final Cache cache;
    public final long defaultFileSize;
    public final int bufferSize;

    public DataSpec dataSpec;
    public long offset;
    public long maxLength;
    public OutputStream outputStream;
    public BufferedFileStream bufferedStream;
    public File file;
    public long bytesWritten;

    public CacheWriter(Cache cache) {
        if (cache == null) {
            throw new NullPointerException();
        }
        this.cache = cache;
        // 5242880 is 5 × 1024 × 1024 bytes. open uses it through maxLength as the cap on one
        // file's length. The buffer is 20480 bytes.
        this.defaultFileSize = 5242880L;
        this.maxLength = this.defaultFileSize;
        this.bufferSize = 20480;
    }

    public void commit() throws IOException {
        // Either nothing was opened or an earlier commit already cleared the stream, so there is
        // nothing to do.
        if (this.outputStream == null) {
            return;
        }
        boolean success = false;
        try {
            this.outputStream.flush();
            success = true;
        } finally {
            SortedArrayUtils.closeQuietly(this.outputStream);
            this.outputStream = null;
            File file = this.file;
            this.file = null;
            if (success) {
                long length = this.bytesWritten;
                FileCache fileCache = (FileCache) this.cache;
                // Indexing happens while holding the cache's monitor. notifyAll at the end wakes
                // threads waiting on that same monitor.
                synchronized (fileCache) {
                    if (file.exists()) {
                        if (length == 0) {
                            // Nothing was written, drop the empty file.
                            file.delete();
                        } else {
                            CacheFileSpan span = CacheFileSpan.fromFile(file, length, -9223372036854775807L,
                                    fileCache.contentIndex);
                            if (span == null) {
                                throw new NullPointerException();
                            }
                            ContentEntry content = fileCache.contentIndex.getContent(span.key);
                            if (content == null) {
                                throw new NullPointerException();
                            }
                            // The span must fall inside a locked region of the content entry. When
                            // the content length is known, the span must also end at or before it.
                            Assertions.checkState(content.isLocked(span.position, span.length));
                            long contentLength = MetadataUtils.getContentLength(content.metadata);
                            if (contentLength != -1) {
                                Assertions.checkState(span.position + span.length <= contentLength);
                            }
                            if (fileCache.fileIndex != null) {
                                String name = file.getName();
                                try {
                                    fileCache.fileIndex.put(name, span.length, span.lastTouchTimestamp);
                                } catch (IOException e) {
                                    // I/O failures from either index are rethrown as
                                    // CacheException.
                                    throw new CacheException(e);
                                }
                            }
                            fileCache.addSpan(span);
                            try {
                                fileCache.contentIndex.store();
                            } catch (IOException e) {
                                throw new CacheException(e);
                            }
                            fileCache.notifyAll();
                        }
                    }
                }
            } else {
                file.delete();
            }
        }
    }

    public void open(DataSpec dataSpec) throws CacheException, FileNotFoundException {
        long length;
        long remaining = dataSpec.length;
        if (remaining == -1) {
            length = -1;
        } else {
            // Length is the bytes left after offset, capped at maxLength. For example, an
            // 8,000,000-byte spec with offset 5,242,880 gives min(2,757,120, 5,242,880) =
            // 2,757,120. An unknown length of -1 stays -1.
            length = Math.min(remaining - this.offset, this.maxLength);
        }
        Cache cache = this.cache;
        String str = dataSpec.key;
        int i = SortedArrayUtils.SDK_INT;
        long position = dataSpec.position + this.offset;
        FileCache fileCache = (FileCache) cache;
        File file;
        synchronized (fileCache) {
            fileCache.checkInitialized();
            ContentEntry content = fileCache.contentIndex.getContent(str);
            if (content == null) {
                throw new NullPointerException();
            }
            Assertions.checkState(content.isLocked(position, length));
            // If the cache directory was removed, it is created again and the cache reloaded
            // before any file goes into it.
            if (!fileCache.cacheDir.exists()) {
                FileCache.createDirectory(fileCache.cacheDir);
                fileCache.reload();
            }
            // The eviction listener receives the length about to be written before the file is
            // created.
            fileCache.evictionListener.onSpanEvicted(fileCache, length);
            // Files are spread over ten subdirectories.
            File directory = new File(fileCache.cacheDir, Integer.toString(fileCache.random.nextInt(10)));
            if (!directory.exists()) {
                FileCache.createDirectory(directory);
            }
            long currentTimeMillis = System.currentTimeMillis();
            // The file name is built from the content id, the absolute position and the current
            // time.
            file = CacheFileSpan.getCacheFile(directory, content.id, position, currentTimeMillis);
        }
        this.file = file;
        FileOutputStream fileOutputStream = new FileOutputStream(this.file);
        if (this.bufferSize > 0) {
            BufferedFileStream bufferedFileStream = this.bufferedStream;
            if (bufferedFileStream == null) {
                // The buffered wrapper is created once and then reset onto each new file stream.
                this.bufferedStream = new BufferedFileStream(fileOutputStream, this.bufferSize);
            } else {
                bufferedFileStream.reset(fileOutputStream);
            }
            this.outputStream = this.bufferedStream;
        } else {
            this.outputStream = fileOutputStream;
        }
        this.bytesWritten = 0;
    }
}
