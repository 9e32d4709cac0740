// Stand-in for Firebase Realtime Database (not served by any registry): an in-process tree of values whose
// listeners fire on the main thread when their node or a node below it changes.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * In this stub the tree lives only in this process's memory and is lost when the process ends,
 * unlike the Firebase SDK, which syncs with a server and can keep data offline.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    static final Gson GSON = new Gson();

    /** Children are ordered by key as the service orders them: integer keys first, numerically. */
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a);
            Integer y = asInt(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private final TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final Map<ValueEventListener, List<String>> listeners = new LinkedHashMap<>();

    private FirebaseDatabase() {
    }

    /**
     * This stub needs no FirebaseApp set up first, unlike the Firebase SDK, whose getInstance
     * throws IllegalStateException when no default app has been initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized void addListener(String path, ValueEventListener listener) {
        List<String> paths = listeners.get(listener);
        if (paths == null) {
            paths = new ArrayList<>();
            listeners.put(listener, paths);
        }
        paths.add(path);
        dispatch(path, listener, read(path));
    }

    synchronized void removeListener(String path, ValueEventListener listener) {
        List<String> paths = listeners.get(listener);
        if (paths != null) {
            paths.remove(path);
            if (paths.isEmpty()) {
                listeners.remove(listener);
            }
        }
    }

    /** Writes each path's value (null deletes), then tells every listener whose value changed. */
    synchronized void write(Map<String, Object> values) {
        Map<ValueEventListener, List<Object>> before = new LinkedHashMap<>();
        for (Map.Entry<ValueEventListener, List<String>> entry : listeners.entrySet()) {
            List<Object> old = new ArrayList<>();
            for (String path : entry.getValue()) {
                old.add(read(path));
            }
            before.put(entry.getKey(), old);
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            put(entry.getKey(), toTree(GSON.toJsonTree(entry.getValue())));
        }
        for (Map.Entry<ValueEventListener, List<Object>> entry : before.entrySet()) {
            List<String> paths = listeners.get(entry.getKey());
            for (int i = 0; i < paths.size(); i++) {
                Object now = read(paths.get(i));
                if (!Objects.equals(entry.getValue().get(i), now)) {
                    dispatch(paths.get(i), entry.getKey(), now);
                }
            }
        }
    }

    /** A deep copy of the value at the path, or null. */
    synchronized Object read(String path) {
        Object node = root;
        for (String key : segments(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map) node).get(key);
        }
        return copy(node);
    }

    private void put(String path, Object value) {
        List<String> keys = segments(path);
        if (keys.isEmpty()) {
            root.clear();
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
            return;
        }
        List<TreeMap<String, Object>> parents = new ArrayList<>();
        TreeMap<String, Object> node = root;
        for (int i = 0; i < keys.size() - 1; i++) {
            parents.add(node);
            Object next = node.get(keys.get(i));
            if (!(next instanceof TreeMap)) {
                if (value == null) {
                    return;
                }
                next = new TreeMap<String, Object>(KEY_ORDER);
                node.put(keys.get(i), next);
            }
            node = (TreeMap<String, Object>) next;
        }
        if (value == null) {
            node.remove(keys.get(keys.size() - 1));
            // A node left without children no longer exists.
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(keys.get(i));
                node = parents.get(i);
            }
        } else {
            node.put(keys.get(keys.size() - 1), value);
        }
    }

    private void dispatch(final String path, final ValueEventListener listener, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(this, path), value);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean registered;
                synchronized (FirebaseDatabase.this) {
                    registered = listeners.containsKey(listener) && listeners.get(listener).contains(path);
                }
                if (registered) {
                    listener.onDataChange(snapshot);
                }
            }
        });
    }

    /** JSON to the stored form: maps of children (arrays keyed by index), String, Boolean, Long or Double. */
    private static Object toTree(JsonElement element) {
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isString()) {
                return primitive.getAsString();
            }
            double number = primitive.getAsDouble();
            if (number == Math.rint(number) && Math.abs(number) < 9.007199254740992E15D) {
                return primitive.getAsLong();
            }
            return number;
        }
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                putChild(children, entry.getKey(), toTree(entry.getValue()));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                // When read back, an array stays a map keyed by index in this stub, while the
                // Firebase SDK returns a List when the keys look like array indexes.
                putChild(children, String.valueOf(i), toTree(array.get(i)));
            }
        }
        return children.isEmpty() ? null : children;
    }

    private static void putChild(TreeMap<String, Object> children, String key, Object value) {
        if (value != null) {
            children.put(key, value);
        }
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy.isEmpty() ? null : copy;
    }

    static List<String> segments(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
