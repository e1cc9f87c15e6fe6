/*
 * Stand-in for the Firebase Realtime Database SDK (not served here): a path into the in-memory
 * tree (nested maps kept under TREE). setValue takes what the app and tests write: a Map, a
 * String, a Boolean, a Number or null (null removes the node). Each value listener gets a copy of
 * the value at its path, posted to the main looper, when added and after each write that touches
 * its path.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {

    /** The whole database is the value under the single key "". */
    private static final Map<String, Object> TREE = new TreeMap<String, Object>();
    private static final List<Map.Entry<String, ValueEventListener>> LISTENERS =
            new ArrayList<Map.Entry<String, ValueEventListener>>();

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new DatabaseReference(path.isEmpty() ? child : path + "/" + child);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (TREE) {
            LISTENERS.add(new SimpleEntry<String, ValueEventListener>(path, listener));
            deliver(new SimpleEntry<String, ValueEventListener>(path, listener));
        }
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (TREE) {
            LISTENERS.removeAll(Collections.singleton(new SimpleEntry<String, ValueEventListener>(path, listener)));
        }
    }

    public Task<Void> setValue(Object value) {
        synchronized (TREE) {
            String[] keys = keys(path);
            Map<String, Object> parent = TREE;
            for (int i = 0; i < keys.length - 1; i++) {
                if (!(parent.get(keys[i]) instanceof Map)) {
                    parent.put(keys[i], new TreeMap<String, Object>());
                }
                parent = DataSnapshot.asMap(parent.get(keys[i]));
            }
            if (value == null) {
                parent.remove(keys[keys.length - 1]);
            } else {
                parent.put(keys[keys.length - 1], DataSnapshot.copy(value));
            }
            for (Map.Entry<String, ValueEventListener> registration : LISTENERS) {
                String other = registration.getKey();
                if (path.isEmpty() || other.isEmpty() || path.equals(other)
                        || path.startsWith(other + "/") || other.startsWith(path + "/")) {
                    deliver(registration);
                }
            }
        }
        return Tasks.forResult(null);
    }

    private static String[] keys(String path) {
        return path.isEmpty() ? new String[]{""} : ("/" + path).split("/");
    }

    private static void deliver(final Map.Entry<String, ValueEventListener> registration) {
        String path = registration.getKey();
        Object node = TREE;
        for (String key : keys(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        final DataSnapshot snapshot = new DataSnapshot(
                path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1), DataSnapshot.copy(node));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean registered;
                synchronized (TREE) {
                    registered = LISTENERS.contains(registration);
                }
                if (registered) {
                    registration.getValue().onDataChange(snapshot);
                }
            }
        });
    }
}
