// Stand-in for Firebase's Realtime Database SDK and servers, which no registry here serves: a
// path in FirebaseDatabase's tree. Only the members that the project calls.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String[] keys;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.keys = path.replaceAll("^/+|/+$", "").split("/+");
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, String.join("/", keys) + "/" + path);
    }

    /**
     * Replaces the value at this path; maps become nodes, and null removes it.
     */
    @SuppressWarnings("unchecked")
    public Task<Void> setValue(Object value) {
        synchronized (database.root) {
            TreeMap<String, Object> node = database.root;

            for (int i = 0; i < keys.length - 1; i++) {
                Object child = node.get(keys[i]);
                if (!(child instanceof TreeMap)) {
                    if (value == null) {
                        return Tasks.forResult(null);
                    }
                    child = new TreeMap<String, Object>();
                    node.put(keys[i], child);
                }
                node = (TreeMap<String, Object>) child;
            }
            if (value == null) {
                node.remove(keys[keys.length - 1]);
            } else {
                node.put(keys[keys.length - 1], toNode(value));
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public Task<DataSnapshot> get() {
        synchronized (database.root) {
            DataSnapshot found = new DataSnapshot(null, database.root).child(String.join("/", keys));
            return Tasks.forResult(new DataSnapshot(found.getKey(), toNode(found.getValue())));
        }
    }

    /**
     * A copy in which every map is a TreeMap, so that stored data can't change from outside.
     */
    static Object toNode(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        TreeMap<String, Object> node = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            node.put(entry.getKey().toString(), toNode(entry.getValue()));
        }
        return node;
    }
}
