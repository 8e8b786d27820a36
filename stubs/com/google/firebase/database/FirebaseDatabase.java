// Stand-in for Firebase Realtime Database's FirebaseDatabase, used because firebase-database is not
// served here and no cloud can be had: one tree of values per process, kept in memory.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /**
     * The whole tree. A node is a map of child keys to Strings, Longs, Doubles, Booleans or maps;
     * no map is ever empty. Every read and write locks it.
     */
    private static final Map<String, Object> root = new TreeMap<>();

    private static long lastPushTime;

    private FirebaseDatabase() {
    }

    @NonNull
    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /**
     * "" or "/" is the root.
     */
    @NonNull
    public DatabaseReference getReference(@NonNull String path) {
        return new DatabaseReference(append(new ArrayList<String>(), path));
    }

    static List<String> append(List<String> path, String more) {
        for (String segment : more.split("/")) {
            if (!segment.isEmpty()) {
                path.add(segment);
            }
        }
        return path;
    }

    /**
     * A key that sorts after every key made before it: microseconds since 1970, kept increasing.
     */
    static String nextPushKey() {
        synchronized (root) {
            lastPushTime = Math.max(System.currentTimeMillis() * 1000, lastPushTime + 1);
            return String.format(Locale.ROOT, "-%016x", lastPushTime);
        }
    }

    /**
     * A copy of the value at path, or null when nothing is there.
     */
    static Object read(List<String> path) {
        synchronized (root) {
            Object node = root;
            for (String segment : path) {
                if (!(node instanceof Map)) {
                    return null;
                }
                node = ((Map<?, ?>) node).get(segment);
            }
            return copy(node);
        }
    }

    /**
     * Puts the value at path, or removes what is there when it is null; parents left empty go too.
     */
    @SuppressWarnings("unchecked")
    static void write(List<String> path, Object value) {
        Object stored = toStored(value);
        synchronized (root) {
            if (path.isEmpty()) {
                // The root holds children only.
                root.clear();
                if (stored instanceof Map) {
                    root.putAll((Map<String, Object>) stored);
                }
                return;
            }
            List<Map<String, Object>> parents = new ArrayList<>();
            Map<String, Object> node = root;
            for (int i = 0; i < path.size() - 1; i++) {
                parents.add(node);
                Object child = node.get(path.get(i));
                if (!(child instanceof Map)) {
                    if (stored == null) {
                        return;
                    }
                    child = new TreeMap<String, Object>();
                    node.put(path.get(i), child);
                }
                node = (Map<String, Object>) child;
            }
            String last = path.get(path.size() - 1);
            if (stored == null) {
                node.remove(last);
            } else {
                node.put(last, stored);
            }
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                node = parents.get(i);
            }
        }
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy.isEmpty() ? null : copy;
    }

    /**
     * Whole numbers become Longs, other numbers Doubles, maps sorted maps, and any other object
     * the map of its getter properties. Null values and empty maps are dropped.
     */
    private static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            if (value instanceof Double || value instanceof Float) {
                return ((Number) value).doubleValue();
            }
            return ((Number) value).longValue();
        }
        Map<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toStored(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
        } else {
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                if (method.getDeclaringClass() == Object.class || method.getParameterTypes().length != 0) {
                    continue;
                }
                String property;
                if (name.startsWith("get") && name.length() > 3) {
                    property = name.substring(3);
                } else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
                    property = name.substring(2);
                } else {
                    continue;
                }
                try {
                    Object child = toStored(method.invoke(value));
                    if (child != null) {
                        map.put(propertyName(property), child);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Can't read " + name + " of " + value.getClass().getName(), e);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    /**
     * "SongUrl" (from getSongUrl or setSongUrl) is the property "songUrl".
     */
    static String propertyName(String methodSuffix) {
        return Character.toLowerCase(methodSuffix.charAt(0)) + methodSuffix.substring(1);
    }
}
