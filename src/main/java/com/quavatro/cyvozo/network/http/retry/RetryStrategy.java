package com.quavatro.cyvozo.network.http.retry;

/**
 * How a failed request is tried again; builders that don't retry return none.
 */
public interface RetryStrategy {
}
