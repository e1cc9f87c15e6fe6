/*
 * Stand-in for the Firebase Storage SDK (not served here): an upload into the in-memory server.
 * Like the real one it runs apart from the caller: the bytes are stored when the main looper
 * runs, then progress listeners hear of all bytes sent and success listeners get the snapshot.
 */
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadTask {

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<TaskSnapshot>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners =
            new CopyOnWriteArrayList<OnProgressListener<? super TaskSnapshot>>();

    UploadTask(final String path, final byte[] bytes) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                StorageReference.SERVER.put(path, bytes);
                TaskSnapshot snapshot = new TaskSnapshot();
                for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
                    listener.onProgress(snapshot);
                }
                source.setResult(snapshot);
            }
        });
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    public class TaskSnapshot {

        TaskSnapshot() {
        }
    }
}
