package com.zennoro.inform.api;

import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.util.TPDUtil;

import java.util.concurrent.TimeUnit;

public abstract class TPDRetryExecutable {

  /**
   * Executes the run(). If it fails - retries until successful or if the maxDelay time expires. The
   * retry interval is maxDelay/maxAttempts.
   * @param maxAttempts Maximum number of attempts.
   * @param maxDelay how long to wait before giving up.
   * @param delayTimeUnit what is the max delay measured in, secs, msecs
   * @throws TPDException if the last attempt fails or the failure cannot be retried
   */
  public void execute(int maxAttempts, long maxDelay, TimeUnit delayTimeUnit) throws TPDException {
    // Everything below works in milliseconds, whatever unit the caller passes.
    long maxDelayInMillis = TimeUnit.MILLISECONDS.convert(maxDelay, delayTimeUnit);
    // Despite its name, this interval is in milliseconds: 10 seconds over 5 attempts gives 2000 ms
    // between tries. maxAttempts must be positive, since zero divides by zero here.
    long delayInSec = maxDelayInMillis / maxAttempts;
    long curTime = System.currentTimeMillis();
    long endTime = curTime + maxDelayInMillis;
    int attempt = 1;
    TPDException error = null;
    while ((attempt <= maxAttempts) && ((attempt == 1) || (curTime < endTime))) {
      try {
        run();
        return;
      } catch (TPDException e) {
        error = e;
        // The last attempt, or an error that canRetry rejects, rethrows at once without sleeping.
        if ((attempt != maxAttempts) && canRetry(e)) {
          // Sleep until the next attempt, but never past the end time
          curTime = System.currentTimeMillis();
          // The final wait is shortened to whatever time remains before endTime.
          long delay = Math.min(endTime - curTime, delayInSec);
          if (delay > 0) {
            TPDUtil.threadSleep(delay, TimeUnit.MILLISECONDS);
            ++attempt;
          } else {
            // No time is left for another try, so the latest error is thrown.
            throw error;
          }
        } else {
          throw error;
        }
      }
    }
  }

  public abstract void run() throws TPDException;

  public boolean canRetry(TPDException cd) {
    // Subclasses may override to stop retrying on specific errors
    return true;
  }

}
