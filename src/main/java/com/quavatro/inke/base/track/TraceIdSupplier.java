/*
 * Process-wide trace id plus the generator that replaces it. Both are volatile statics, so set,
 * refresh and get can run on any thread.
 */
package com.quavatro.inke.base.track;

/**
 * The trace id that events carry as their session; refresh() draws a new one from the generator.
 */
public final class TraceIdSupplier {
    public interface Generator {
        String generate();
    }

    private static volatile Generator generator;
    /**
     * Stays "" until the first refresh that has a generator set.
     */
    private static volatile String traceId = "";

    private TraceIdSupplier() {
    }

    public static void set(Generator idGenerator) {
        generator = idGenerator;
    }

    public static void refresh() {
        // Copied to a local so a concurrent set cannot swap it between check and call; with no
        // generator the id is unchanged.
        Generator current = generator;
        if (current != null) {
            traceId = current.generate();
        }
    }

    public static String get() {
        return traceId;
    }
}
