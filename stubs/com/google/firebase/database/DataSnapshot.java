// Stand-in for Firebase's Realtime Database SDK, which no registry here serves: a copy of the
// value read at a path. Only the members that the project calls.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

    /**
     * The value, a Map for a node with children, or null when nothing is stored here.
     */
    public Object getValue() {
        return value;
    }

    public DataSnapshot child(String path) {
        Object node = value;

        for (String childKey : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(childKey) : null;
        }
        return new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();

        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(entry.getKey().toString(), entry.getValue()));
            }
        }
        return children;
    }
}
