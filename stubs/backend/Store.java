/*
 * Part of the backend stand-in (see BackendServer): the server's stored data. Collections of JSON
 * records kept in one file under the data directory, written after each change, so that a second
 * start finds what the first stored. Content files (articles, feeds, ...) are read from
 * stubs/backend/data, or from the directory that -Dbackend.content names.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class Store {

    private final File file;
    private final JSONObject root;

    Store(File dataDir) throws IOException {
        dataDir.mkdirs();
        file = new File(dataDir, "store.json");
        try {
            root = file.exists()
                    ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    : new JSONObject();
        } catch (JSONException e) {
            throw new IOException("unreadable " + file, e);
        }
    }

    /** The records of a collection, in the order they were added; changes go through put/remove. */
    public synchronized JSONArray list(String collection) {
        JSONArray list = root.optJSONArray(collection);
        if (list == null) {
            list = new JSONArray();
            try {
                root.put(collection, list);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    /** The first record whose field equals value, or null. */
    public synchronized JSONObject find(String collection, String field, Object value) {
        JSONArray list = list(collection);
        for (int i = 0; i < list.length(); i++) {
            JSONObject record = list.optJSONObject(i);
            if (record != null && String.valueOf(value).equals(record.opt(field) == null ? null : String.valueOf(record.opt(field)))) {
                return record;
            }
        }
        return null;
    }

    /** Adds the record, or replaces the one with the same value of field, and saves. */
    public synchronized JSONObject put(String collection, String field, JSONObject record) {
        JSONArray list = list(collection);
        Object key = record.opt(field);
        for (int i = 0; i < list.length(); i++) {
            JSONObject old = list.optJSONObject(i);
            if (key != null && old != null && String.valueOf(key).equals(String.valueOf(old.opt(field)))) {
                try {
                    list.put(i, record);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                save();
                return record;
            }
        }
        list.put(record);
        save();
        return record;
    }

    /** Removes the records whose field equals value; true when one was there. */
    public synchronized boolean remove(String collection, String field, Object value) {
        JSONArray list = list(collection);
        boolean removed = false;
        for (int i = list.length() - 1; i >= 0; i--) {
            JSONObject record = list.optJSONObject(i);
            if (record != null && String.valueOf(value).equals(String.valueOf(record.opt(field)))) {
                list.remove(i);
                removed = true;
            }
        }
        if (removed) {
            save();
        }
        return removed;
    }

    /** A new number for a collection's records: 1, 2, 3, ... kept across starts. */
    public synchronized long nextId(String collection) {
        JSONObject ids = root.optJSONObject("_ids");
        try {
            if (ids == null) {
                ids = new JSONObject();
                root.put("_ids", ids);
            }
            long id = ids.optLong(collection, 0) + 1;
            ids.put(collection, id);
            save();
            return id;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void save() {
        try {
            // written beside the store, then moved over it: a reader never sees a half-written file
            File next = new File(file.getPath() + ".new");
            Files.write(next.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
            Files.move(next.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new IllegalStateException("can't write " + file, e);
        }
    }

    /** A content file that ships with the server (stubs/backend/data/name), as text, or null. */
    public static String content(String name) throws IOException {
        File dir = new File(System.getProperty("backend.content", "stubs/backend/data"));
        File f = new File(dir, name);
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }
}
