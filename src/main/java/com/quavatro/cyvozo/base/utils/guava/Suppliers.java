package com.quavatro.cyvozo.base.utils.guava;

/**
 * Supplier wrappers. {@code a} and {@code b} are the short names some callers use for
 * {@link #memoize} and {@link #synchronizedSupplier}.
 */
public final class Suppliers {
    private Suppliers() {
    }

    /** Calls the delegate once, on the first get, and keeps its value. */
    public static <T> Supplier<T> memoize(final Supplier<T> delegate) {
        return new Supplier<T>() {
            private volatile boolean initialized;
            private T value;

            @Override
            public T get() {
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
                return delegate.get();
            }
        };
    }

    public static <T> Supplier<T> a(Supplier<T> delegate) {
        return memoize(delegate);
    }

    public static <T> Supplier<T> b(Supplier<T> delegate) {
        return synchronizedSupplier(delegate);
    }
}
