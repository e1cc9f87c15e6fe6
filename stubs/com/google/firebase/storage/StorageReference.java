/*
 * Stand-in for the Firebase Storage SDK (not served here): a path into the in-memory "server"
 * (a process-wide map from path to bytes). getBytes fails its Task when nothing is stored there
 * or the object is larger than asked for; putBytes stores a copy once the main looper runs.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StorageReference {

    static final Map<String, byte[]> SERVER = new ConcurrentHashMap<String, byte[]>();

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(path.isEmpty() ? child : path + "/" + child);
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes = SERVER.get(path);
        if (bytes == null) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        if (bytes.length > maxDownloadSizeBytes) {
            return Tasks.forException(new IOException("Object is larger than " + maxDownloadSizeBytes + " bytes: " + path));
        }
        return Tasks.forResult(bytes.clone());
    }

    public UploadTask putBytes(byte[] bytes, StorageMetadata metadata) {
        return new UploadTask(path, bytes.clone());
    }
}
