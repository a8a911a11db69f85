/*
 * Pooled holder that carries one copied PCM frame and its timestamps from the source thread to the
 * encoder thread. obtain takes an instance from a shared pool created with 50, or allocates and
 * counts a new one when the pool returns none. fill copies the caller's bytes into a byte array
 * that is kept across reuse and replaced only when too small. recycle clears the metadata and
 * returns the instance to the pool.
 */
package com.ixnefen.transcoder.encoder;

import com.ixnefen.pool.Pools;
import com.ixnefen.transcoder.PSLog;
import com.ixnefen.transcoder.utils.ExceptionUtils;

public class OpusEncBuffer {

    private static final String TAG = "OpusEncBuffer";

    private static final Pools.ObjectPool<OpusEncBuffer> pool = new Pools.ObjectPool<>(50);

    private byte[] data;
    private int length;
    private long timestamp;
    private long sourceTime;
    private boolean endOfStream;
    /**
     * Static count of instances made outside the pool, used only in the allocation log.
     */
    private static int allocCount;

    private OpusEncBuffer() {
        data = null;
        length = 0;
        timestamp = 0;
        sourceTime = 0;
        endOfStream = false;
    }

    public static OpusEncBuffer obtain() {
        OpusEncBuffer buffer = pool.acquire();
        if (buffer == null) {
            buffer = new OpusEncBuffer();
            allocCount++;
            PSLog.s(TAG, "alloc new buffer, alloc count " + allocCount);
        }
        return buffer;
    }

    public void fill(byte[] data, int offset, int length, long timestamp, long sourceTime, boolean endOfStream) {
        // The array grows but never shrinks, so data.length can exceed length; for example a
        // 1920-byte array is reused for a 960-byte frame, and readers must use getLength.
        if (this.data == null || this.data.length < length) {
            this.data = new byte[length];
        }
        // After the check above the array is at least length long, so the whole frame is copied.
        System.arraycopy(data, offset, this.data, 0, Math.min(length, this.data.length));
        this.length = length;
        this.timestamp = timestamp;
        this.sourceTime = sourceTime;
        this.endOfStream = endOfStream;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getSourceTime() {
        return sourceTime;
    }

    public boolean isEndOfStream() {
        return endOfStream;
    }

    /**
     * The data array is kept for the next fill; the instance must not be used after this call
     * because the pool may hand it out again.
     */
    public void recycle() {
        length = 0;
        timestamp = sourceTime = 0;
        endOfStream = false;
        try {
            pool.release(this);
        } catch (Exception e) {
            PSLog.e(TAG, "recycle error " + ExceptionUtils.getStackTrace(e));
        }
    }

}
