// Stand-in for Firebase Realtime Database's DataSnapshot, used because firebase-database is not
// served here: a copy of the value at one path of the in-process tree, taken when it was answered.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /**
     * A String, Long, Double, Boolean or Map, as stored, or null.
     */
    @Nullable
    public Object getValue() {
        return value;
    }

    /**
     * A stored map fills a new bean through its no-arg constructor and the setters whose property
     * holds a value of the setter's type.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getValue(@NonNull Class<T> valueType) {
        if (value == null || valueType.isInstance(value)) {
            return (T) value;
        }
        Map<String, Object> map = (Map<String, Object>) value;
        try {
            T bean = valueType.getDeclaredConstructor().newInstance();
            for (Method method : valueType.getMethods()) {
                String name = method.getName();
                if (name.startsWith("set") && name.length() > 3 && method.getParameterTypes().length == 1) {
                    Object property = map.get(FirebaseDatabase.propertyName(name.substring(3)));
                    if (method.getParameterTypes()[0].isInstance(property)) {
                        method.invoke(bean, property);
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Can't make a " + valueType.getName(), e);
        }
    }

    /**
     * In key order, or in the query's order for a query's answer.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child(child.getKey()), child.getValue()));
            }
        }
        return children;
    }

    @NonNull
    public DatabaseReference getRef() {
        return ref;
    }

    /**
     * Null at the root.
     */
    @Nullable
    public String getKey() {
        return ref.path.isEmpty() ? null : ref.path.get(ref.path.size() - 1);
    }
}
