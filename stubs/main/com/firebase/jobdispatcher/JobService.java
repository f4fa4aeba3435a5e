// Stand-in for firebase-jobdispatcher's JobService (not served): a plain service with the start-job and stop-job members the app overrides.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stands in for firebase-jobdispatcher's JobService (the library is not served): a service with
 * the start-job and stop-job members; nothing here dispatches jobs.
 */
public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
