package com.syritix.cna.auth;

import android.app.Service;
import android.util.Log;

/**
 * Base class for background tasks to extend. Provides bookkeeping for determining when the no
 * further work needs to be done.
 */
public abstract class BaseTaskService extends Service {

    /**
     * Changed only in the synchronized changeTaskCount. The service stops as soon as the count
     * reaches zero or below, so pair each taskStarted with one taskFinished.
     */
    private int taskCount = 0;

    private synchronized void changeTaskCount(int delta) {
        Log.d("MyBaseTaskService", "changeNumberOfTasks:" + taskCount + ":" + delta);
        taskCount += delta;

        if (taskCount <= 0) {
            // There are no active tasks, stop the service.
            Log.d("MyBaseTaskService", "stopping");
            stopSelf();
        }
    }

    /**
     * Call this when the background task starts.
     */
    public void taskStarted() {
        changeTaskCount(1);
    }

    /**
     * Call this when the background task completes.
     */
    public void taskFinished() {
        changeTaskCount(-1);
    }

}
