/*
 * Stand-in for Firebase JobDispatcher (not served here): the service a scheduled job runs in.
 * Nothing here schedules jobs, so no dispatcher binds to it.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
