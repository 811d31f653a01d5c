// Stand-in for the Firebase Realtime Database (not served here): one node of the JSON tree.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps one parsed JSON value, but getValue returns an org.json JSONObject or JSONArray where
 * Firebase returns a Map or List, and child reads one key, not a slash-separated path.
 */
public class DataSnapshot {
    private final Object value;

    private DataSnapshot(Object value) {
        this.value = value == JSONObject.NULL ? null : value;
    }

    static DataSnapshot parse(String json) throws JSONException {
        return new DataSnapshot(new JSONTokener(json).nextValue());
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                children.add(new DataSnapshot(object.opt(keys.next())));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                if (!array.isNull(i)) {
                    children.add(new DataSnapshot(array.opt(i)));
                }
            }
        }
        return children;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(value instanceof JSONObject ? ((JSONObject) value).opt(path) : null);
    }

    public Object getValue() {
        return value;
    }
}
