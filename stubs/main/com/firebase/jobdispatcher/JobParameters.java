// Stand-in for firebase-jobdispatcher's JobParameters (not served): the job description handed to JobService.
package com.firebase.jobdispatcher;

/**
 * Stands in for firebase-jobdispatcher's JobParameters (the library is not served): the job
 * handed to a JobService.
 */
public interface JobParameters {
}
