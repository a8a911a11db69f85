/*
 * Immutable holder of three values of possibly different types, made only through of; any element
 * may be null. It defines no equals or hashCode, so triples with equal elements are still
 * different map keys.
 */
package com.quavatro.cyvozo.base.utils.tuple;

public final class Triple<A, B, C> {
    private final A first;
    private final B second;
    private final C third;

    private Triple(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public static <A, B, C> Triple<A, B, C> of(A first, B second, C third) {
        return new Triple<>(first, second, third);
    }

    public A first() {
        return first;
    }

    public B second() {
        return second;
    }

    public C third() {
        return third;
    }
}
