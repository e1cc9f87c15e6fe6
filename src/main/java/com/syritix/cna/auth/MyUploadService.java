/*
 * Uploads the progress text carried by a start intent to Firebase Storage at
 * practiceprogress/<email>.txt, and reports a failed upload by local broadcast. onStartCommand
 * reads the intent, starts a new thread that calls uploadProgress, and that method issues putBytes
 * and attaches the listeners. The inherited taskStarted/taskFinished counter keeps the service
 * running until every started upload has ended, then stops it. createIntentFilter gives receivers
 * the two actions that broadcastUploadResult can send.
 */
package com.syritix.cna.auth;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.syritix.cna.cache.AppUtils;

public class MyUploadService extends BaseTaskService {

       /**
        * taskStarted runs before the upload and each listener that ends the upload calls
        * taskFinished, so the shared count only reaches zero once all uploads finish. With two
        * overlapping uploads the count goes 1, 2, then 1, 0, and the stop comes after the second
        * one.
        */
       private void uploadProgress(final String progress, StorageReference storageRef) {
           AppUtils.logDebug("MyUploadService","uploadFromUri progress "+progress.toString());
        taskStarted();

        StorageMetadata metadata = new StorageMetadata.Builder().setContentType("text").build();

        // String.getBytes() encodes with the platform default charset, and SignInFragment decodes
        // the download with new String(bytes) in the same default charset.
        storageRef.putBytes(progress.getBytes(), metadata)
                .addOnProgressListener(new OnProgressListener<com.google.firebase.storage.UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(com.google.firebase.storage.UploadTask.TaskSnapshot taskSnapshot) {
                        // upload progress is not reported
                    }
                })
                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.storage.UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(com.google.firebase.storage.UploadTask.TaskSnapshot result) {
                        // A successful upload broadcasts nothing. It only lowers the task count.
                        taskFinished();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        AppUtils.logErrorMessage("MyUploadService","uploadFromUri:onFailure "+exception.getMessage());
                        // A null Uri makes broadcastUploadResult send "upload_error", with the
                        // progress text as the file extra.
                        broadcastUploadResult(null, progress);
                        taskFinished();
                    }
                });
    }

    /**
     * Broadcast finished upload (success or failure).
     * @return true if a running receiver received the broadcast.
     */
    private boolean broadcastUploadResult(Uri downloadUrl, String progress) {

        // The outcome comes only from the Uri, so a null downloadUrl always yields "upload_error".
        boolean success = downloadUrl != null;

        String action = success ? "upload_completed" : "upload_error";

        Intent broadcast = new Intent(action)
                .putExtra("extra_download_url", downloadUrl)
                .putExtra("extra_file_uri", progress);
        return android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(broadcast);
    }

    /**
     * @return Filter for the intent filter for the broadcast receiver.
     */
    public static IntentFilter createIntentFilter() {
        // These action strings must match the ones broadcastUploadResult builds, or receivers
        // registered with this filter miss results.
        IntentFilter filter = new IntentFilter();
        filter.addAction("upload_completed");
        filter.addAction("upload_error");
        return filter;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.logDebug("MyUploadService","onStartCommand:" + intent.toString() + ":" + startId);
        // Intents with any other action start no upload in this method.
        if ("action_upload".equals(intent.getAction())) {

            // A local, so each upload keeps its own path when starts overlap.
            final StorageReference storageRef =
                        com.google.firebase.storage.FirebaseStorage.getInstance()
                                .getReference("practiceprogress/" + intent.getStringExtra(Intent.EXTRA_EMAIL) +".txt");


            // Despite its key, this extra holds the JSON text built by ProgressJson, not a file
            // URI.
            final String progress = intent.getStringExtra("extra_file_uri");
            Runnable uploader = new Runnable() {
                public void run() {
                    uploadProgress(progress, storageRef);
                }
            };
            Thread mythread = new Thread(uploader);
            // With empty or missing progress no thread starts and taskStarted is never called, so
            // this start stops the service itself.
            if(!TextUtils.isEmpty(progress)) {
                // Storage task listeners run on the main thread by default, even though putBytes
                // is called from this worker thread.
                mythread.start();
            }else{
                AppUtils.logErrorMessage("MyUploadService","onStartCommand progress is empty ");
                stopSelf(startId);
            }

        }

        // If the process dies before the service stops, Android redelivers this intent and the
        // upload runs again.
        return START_REDELIVER_INTENT;
    }

}
