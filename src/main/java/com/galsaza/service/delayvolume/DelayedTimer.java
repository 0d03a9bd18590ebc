package com.galsaza.service.delayvolume;

/**
 * Holds back refreshes from the speaker for a while after the user changed a value here, so the
 * value the user set is not overwritten by a state report sent before the speaker applied it.
 */
public class DelayedTimer {

    private final long delayMs;
    private long startTime;
    private boolean refreshTime = true;

    public DelayedTimer() {
        this(2000L);
    }

    public DelayedTimer(long delayMs) {
        this.delayMs = delayMs;
    }

    /** Starts the hold-back window now. */
    public void updateStartTime() {
        startTime = System.currentTimeMillis();
    }

    /** Whether the speaker's reports may refresh the value again. */
    public void setRefreshTime(boolean refreshTime) {
        this.refreshTime = refreshTime;
    }

    /** True once the hold-back window has passed (and refreshing is allowed). */
    public boolean isValidate() {
        return refreshTime && System.currentTimeMillis() - startTime >= delayMs;
    }
}
