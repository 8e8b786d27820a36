// Stand-in for Firebase Realtime Database's Query, used because firebase-database is not served
// here: the children at a path, ordered by one child's value and optionally filtered to one value.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final List<String> path;
    private final String orderKey;
    private final Object equalValue;

    Query(List<String> path, String orderKey, Object equalValue) {
        this.path = path;
        this.orderKey = orderKey;
        this.equalValue = equalValue;
    }

    @NonNull
    public Query orderByChild(@NonNull String key) {
        return new Query(path, key, equalValue);
    }

    /**
     * Keeps the children whose ordering child holds this value.
     */
    @NonNull
    public Query equalTo(String value) {
        return new Query(path, orderKey, value);
    }

    /**
     * Answers once, later, on the main thread, with the data as it is then.
     */
    public void addListenerForSingleValueEvent(@NonNull final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot());
            }
        });
    }

    @SuppressWarnings("unchecked")
    private DataSnapshot snapshot() {
        DatabaseReference ref = new DatabaseReference(path);
        Object value = FirebaseDatabase.read(path);
        if (orderKey == null || !(value instanceof Map)) {
            return new DataSnapshot(ref, value);
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
            if (equalValue == null || equalValue.equals(orderValue(child))) {
                children.add(child);
            }
        }
        // The sort is stable, so children with equal values stay in key order.
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                return compareValues(orderValue(a), orderValue(b));
            }
        });
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            ordered.put(child.getKey(), child.getValue());
        }
        return new DataSnapshot(ref, ordered.isEmpty() ? null : ordered);
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        return child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderKey) : null;
    }

    /**
     * Missing values first, then booleans, numbers, strings and maps.
     */
    private static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        } else if (value instanceof Boolean) {
            return 1;
        } else if (value instanceof Number) {
            return 2;
        } else if (value instanceof String) {
            return 3;
        }
        return 4;
    }
}
