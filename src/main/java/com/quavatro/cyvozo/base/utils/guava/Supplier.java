/*
 * Single-method source of a value, so a lambda can implement it.
 */
package com.quavatro.cyvozo.base.utils.guava;

public interface Supplier<T> {
    T get();
}
