/*
 * Wraps a factory of backup transports so that each post runs between timing hooks. The raw
 * Supplier2 get hands out a new wrapping transport on every call.
 */
package com.sytenia.yimi.conn.init;

import com.wellara.conn.core.utils.CodecUtils;
import com.wellara.conn.extend.sa.backup.BackupTransport;

import xin.banana.function.Supplier2;

public class TimedRequestSender implements Supplier2 {

    private final Supplier2<BackupTransport> delegate;

    @Override
    public Object get() {
        return wrapSender();
    }

    TimedRequestSender(Supplier2<BackupTransport> delegate) {
        this.delegate = delegate;
    }

    public BackupTransport wrapSender() {
        return (url, payload) -> {
            final long start = CodecUtils.now();
            try {
                // The delegate is asked for a transport on every post, not once when the wrapper
                // is made.
                byte[] bytes = delegate.get().post(url, payload);
                recordElapsed(start);
                return bytes;
            } catch (Exception e) {
                // A failure goes to the failure hook and is then rethrown unchanged, so callers
                // still see the original exception.
                recordFailure(start, e.getMessage());
                throw e;
            }
        };
    }

    // Timing hooks; intentionally empty
    private void recordElapsed(long start) {
    }

    private void recordFailure(long start, String message) {
    }
}
