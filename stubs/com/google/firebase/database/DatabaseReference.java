// Stand-in for the Firebase Realtime Database's DatabaseReference: a listener gets the node at the
// path, read from the database document, on the main thread; or onCancelled when the document
// can't be read. A listener that is removed first gets nothing.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONObject;

public class DatabaseReference {
    private final String document;
    private final String path;
    private final Set<ValueEventListener> listeners = new HashSet<>();

    DatabaseReference(String document, String path) {
        this.document = document;
        this.path = path;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        listeners.add(listener);
        try {
            Object node = new JSONObject(new String(Files.readAllBytes(Paths.get(document)), StandardCharsets.UTF_8));
            for (String key : path.split("/")) {
                node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
            }
            DataSnapshot snapshot = new DataSnapshot(node);
            main.post(() -> { if (listeners.contains(listener)) listener.onDataChange(snapshot); });
        } catch (Exception e) {
            main.post(() -> { if (listeners.contains(listener)) listener.onCancelled(new DatabaseError()); });
        }
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
