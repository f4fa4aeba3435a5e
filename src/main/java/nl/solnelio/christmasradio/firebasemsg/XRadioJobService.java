/*
 * Job service whose handlers do no work: onStartJob returns false, so the job counts as finished
 * at once, and onStopJob returns false, so it is not rescheduled.
 */
package nl.solnelio.christmasradio.firebasemsg;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class XRadioJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
