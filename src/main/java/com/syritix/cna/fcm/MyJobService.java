package com.syritix.cna.fcm;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.syritix.cna.cache.AppUtils;

public class MyJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        AppUtils.logDebug("MyJobService", "Performing long running task in scheduled job");

        // false means all work finished inside this call, so the job is never finished later.
        return false; // Answers the question: "Is there still work going on?"
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // false asks for no rescheduling after an early stop.
        return false; // Answers the question: "Should this job be retried?"
    }
}
