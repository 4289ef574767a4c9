/*
 * Keeps a size-bounded set of files in one directory, one file per key, and deletes the least
 * recently used files once their total length passes maxSize. open builds the cache, and load
 * fills the in-memory map from the directory, oldest modification time first, so the map's order
 * is the order of use. Writes go through edit, which returns an Editor that writes to the key plus
 * ".tmp"; commit renames that file into place under the cache lock and then trims. get and commit
 * both count as use, and close only blocks later calls, leaving the files on disk.
 */
package com.melsatix.ad.plugin.cache.disklrucache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A size-bounded cache of files in one folder. Each entry is the file named by its key, so a
 * cached video keeps its own name; when the folder outgrows maxSize the least recently used
 * entries are deleted. Use order is kept in the files' modification times, so it survives a
 * reopen.
 */
public final class DiskLruCache {

    private static final String TEMP_SUFFIX = ".tmp";

    private final File directory;
    private final long maxSize;
    /**
     * Access order (the third argument, true) makes get and put move a key to the end, so
     * trimToSize starts iterating at the least recently used entry.
     */
    private final LinkedHashMap<String, File> entries = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Total length in bytes of all files in entries, kept in step by load, complete and
     * trimToSize.
     */
    private long size;
    private boolean closed;

    private DiskLruCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    /**
     * Opens the cache in directory, creating it if needed. Only one value per entry is kept, so
     * valueCount must be 1; appVersion is accepted for callers that pass one.
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (valueCount != 1) {
            throw new IllegalArgumentException("valueCount must be 1");
        }
        // mkdirs is tried only when the path is not already a directory; if the path exists as a
        // plain file, both checks fail and open throws.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, maxSize);
        cache.load();
        return cache;
    }

    private void load() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        // An ascending sort inserts the oldest files first, so after a reopen the map's order
        // matches the earlier use order; the sort is stable, so ties keep listing order.
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : list) {
            // Leftover temp files come from edits never committed or aborted, so they are deleted,
            // not counted; subdirectories are skipped. load does not trim, so an over-size folder
            // shrinks at the next flush or commit.
            if (file.getName().endsWith(TEMP_SUFFIX)) {
                file.delete();
            } else if (file.isFile()) {
                entries.put(file.getName(), file);
                size += file.length();
            }
        }
    }

    public synchronized Editor edit(String key) {
        checkNotClosed();
        return new Editor(key);
    }

    /**
     * The entry's file, marked as just used; null when there is none.
     */
    public synchronized File get(String key) {
        checkNotClosed();
        File file = entries.get(key);
        if (file != null) {
            // Stamping the file keeps the on-disk use order in step with the map, which
            // entries.get has already moved to the end.
            file.setLastModified(System.currentTimeMillis());
        }
        return file;
    }

    public synchronized void flush() {
        checkNotClosed();
        trimToSize();
    }

    public synchronized void close() {
        closed = true;
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    private void trimToSize() {
        Iterator<Map.Entry<String, File>> iterator = entries.entrySet().iterator();
        // Iteration runs from oldest to newest and stops once size is within maxSize. With maxSize
        // 100 and files of 60, 50 and 30 bytes (140 in all), only the 60-byte file goes, leaving
        // 80.
        while (size > maxSize && iterator.hasNext()) {
            File file = iterator.next().getValue();
            // The length is read before delete, since a deleted file reports a length of 0.
            size -= file.length();
            file.delete();
            iterator.remove();
        }
    }

    private synchronized void complete(String key, File temp) throws IOException {
        checkNotClosed();
        File target = new File(directory, key);
        // The old entry leaves the map and the size before the rename, which replaces its file
        // under the same name.
        File old = entries.remove(key);
        if (old != null) {
            size -= old.length();
        }
        // When the rename fails, the temp file is removed and the key is left with no entry,
        // because the old one was already taken out of the map.
        if (!temp.renameTo(target)) {
            temp.delete();
            throw new IOException("cannot store " + key);
        }
        entries.put(key, target);
        size += target.length();
        trimToSize();
    }

    /**
     * Writes one entry; nothing shows in the cache until commit.
     */
    public final class Editor {
        private final String key;
        private final File temp;

        private Editor(String key) {
            this.key = key;
            this.temp = new File(directory, key + TEMP_SUFFIX);
        }

        /**
         * Each call opens a new stream that truncates the temp file; the caller closes it.
         */
        public OutputStream newOutputStream(int index) throws IOException {
            if (index != 0) {
                throw new IllegalArgumentException("only value 0 exists");
            }
            return new FileOutputStream(temp);
        }

        /**
         * Stores the written file under the key and evicts older entries if the total passes
         * maxSize; throws when the rename fails or the cache is closed.
         */
        public void commit() throws IOException {
            complete(key, temp);
        }

        /**
         * Only deletes the temp file; an entry already committed for the key stays.
         */
        public void abort() {
            temp.delete();
        }
    }
}
