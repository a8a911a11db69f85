/*
 * Admits events on a fixed grid of interval steps measured from the first accepted call, rejecting
 * calls that arrive early. Each acceptance moves the due time one interval further; a call
 * arriving more than one interval past its due time is accepted and clears the anchor, so the next
 * call starts a new grid.
 */
package com.ixnefen.transcoder.encoder;

public class RateLimiter {

    private volatile long interval;
    private volatile long lastTime;
    private volatile long offset;

    public RateLimiter(long interval) {
        this.interval = interval;
        lastTime = -1;
        offset = interval;
    }

    public boolean tryAcquire(long currentTime) {
        if (lastTime == -1) {
            lastTime = currentTime;
            return true;
        }
        long offset = this.offset;
        long elapsed = currentTime - lastTime;
        // Example with interval 40 and first call at 0: a call at 45 is accepted and the due time
        // becomes 80, one at 79 is rejected, one at 200 is 120 late and resets.
        if (elapsed >= offset) {
            if (elapsed - offset > interval) {
                lastTime = -1;
                this.offset = interval;
            } else {
                this.offset = offset + interval;
            }
            return true;
        }
        return false;
    }

    public void reset() {
        lastTime = -1;
        offset = interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
        lastTime = -1;
        offset = interval;
    }

    public long getInterval() {
        return interval;
    }
}
