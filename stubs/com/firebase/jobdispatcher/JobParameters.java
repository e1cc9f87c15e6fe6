/*
 * Stand-in for Firebase JobDispatcher (not served here): the job a JobService is asked to run.
 * The app reads nothing from it.
 */
package com.firebase.jobdispatcher;

public interface JobParameters {
}
