/*
 * Countdown timer that cancels itself on its first tick and does nothing when it finishes.
 */
package app.download;

import android.os.CountDownTimer;

public final class DownloadPollTimer extends CountDownTimer {
    public DownloadPollTimer(long totalDuration, long pollPeriod) {
        super(totalDuration, pollPeriod);
    }

    @Override
    public void onTick(long l) {
        cancel();
    }

    @Override
    public void onFinish() { }
}
