/*
 * Wrappers that make a delegate Supplier safe to call from several threads.
 */
package com.quavatro.cyvozo.base.utils.guava;

/**
 * Supplier wrappers.
 */
public final class Suppliers {
    private Suppliers() {
    }

    /** Calls the delegate once, on the first get, and keeps its value. */
    public static <T> Supplier<T> memoize(final Supplier<T> delegate) {
        return new Supplier<T>() {
            // volatile, and value is written before the flag is set, so any thread that sees
            // initialized as true also sees value.
            private volatile boolean initialized;
            private T value;

            @Override
            public T get() {
                // Double-checked locking: after the first call, get reads only the volatile flag
                // and takes no lock. A null result is cached like any other. If delegate throws,
                // nothing is cached and the next get tries again.
                if (!initialized) {
                    synchronized (this) {
                        if (!initialized) {
                            value = delegate.get();
                            initialized = true;
                        }
                    }
                }
                return value;
            }
        };
    }

    /** Serialises calls to the delegate. */
    public static <T> Supplier<T> synchronizedSupplier(final Supplier<T> delegate) {
        return new Supplier<T>() {
            @Override
            public synchronized T get() {
                // The lock is this wrapper, so two wrappers around one delegate do not exclude
                // each other.
                return delegate.get();
            }
        };
    }
}
