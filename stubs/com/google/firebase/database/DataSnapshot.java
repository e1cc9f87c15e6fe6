/*
 * Stand-in for the Firebase Realtime Database SDK (not served here): a copy of the value at a
 * path. getValue(Class) maps a node onto a class by field name, as the real SDK maps a class's
 * properties: the class's no-argument constructor runs (private ones too), then each key of the
 * node sets the field of that name; keys with no such field are ignored.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : asMap(value).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        try {
            return valueType.cast(convert(value, valueType));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot map " + key + " onto " + valueType.getName(), e);
        }
    }

    private static Object convert(Object node, Class<?> type) throws ReflectiveOperationException {
        if (node == null || type == Object.class || type.isInstance(node) && !(node instanceof Number)) {
            return node;
        }
        if (node instanceof Number) {
            Number number = (Number) node;
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
            if (type == float.class || type == Float.class) return number.floatValue();
            return node;
        }
        if (!(node instanceof Map)) {
            return node;
        }
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object object = constructor.newInstance();
        for (Map.Entry<String, Object> entry : asMap(node).entrySet()) {
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                try {
                    Field field = c.getDeclaredField(entry.getKey());
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(object, convert(entry.getValue(), field.getType()));
                    }
                    break;
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
        }
        return object;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object node) {
        return (Map<String, Object>) node;
    }

    /** A deep copy, so a snapshot or a stored value is not changed by later writes. */
    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new TreeMap<String, Object>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copy.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
        }
        return copy;
    }
}
