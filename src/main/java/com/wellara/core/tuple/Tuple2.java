/*
 * Pair with final fields, used as a keyed entry, with value equality, a field-by-field ordering
 * and a text form. Equality compares both fields with equals. The ordering compares first and then
 * second.
 */
package com.wellara.core.tuple;

import android.support.annotation.NonNull;

import java.util.Arrays;

public class Tuple2<F, S> implements Comparable {

    public final F first;
    public final S second;


    public Tuple2(@NonNull F first, @NonNull S second) {
        this.first = first;
        this.second = second;
    }

    public static <F, S> Tuple2<F, S> of(@NonNull F first, @NonNull S second) {
        return new Tuple2<>(first, second);
    }

    private static boolean equalValues(Object element1, Object element2) {
        // True when both are the same reference (including both null), or element1 is non-null and
        // equals element2.
        return (element1 == element2) || (element1 != null && element1.equals(element2));
    }

    private static int hashAll(Object... values) {
        return Arrays.hashCode(values);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance never equals a plain Tuple2
        // holding the same values.
        if (o == null || getClass() != o.getClass()) return false;

        Tuple2<?, ?> element = (Tuple2<?, ?>) o;

        return equalValues(first, element.first) &&
                equalValues(second, element.second);
    }

    @Override
    public int hashCode() {
        //no fields hashed: every tuple has the same hash code
        return hashAll();
    }

    @Override
    public int compareTo(@NonNull Object obj) {
        // Raw cast: an argument that is not a Tuple2 throws ClassCastException.
        return compareFields((Tuple2) obj);
    }


    /**
     * Default comparison logic
     * Compares first, then second, each only if this tuple's value is Comparable.
     */
    @SuppressWarnings({"unchecked"})
    public int compareFields(@NonNull Tuple2<F, S> obj) {
        Comparable fKey = null;
        Comparable fObj = null;
        // Comparability is judged on this tuple's value only, and obj.first is cast unchecked, so
        // a value of a different type fails inside compareTo. Example: (1, x) against (2, x)
        // returns Integer's -1 without looking at second.
        if (first instanceof Comparable) {
            fKey = (Comparable) first;
            fObj = (Comparable) obj.first;
            int firstCompare = fKey.compareTo(fObj);

            if (firstCompare != 0) {
                return firstCompare;
            }
            //first equal, then compare second
        }

        // Reached when first is equal or not Comparable; e.g. (1, "a") against (1, "b") returns
        // "a".compareTo("b") = -1.
        if (second instanceof Comparable) {
            final Comparable sKey = (Comparable) second;
            final Comparable sObj = (Comparable) obj.second;
            return sKey.compareTo(sObj);
        }

        return 0;//second not comparable, treat as equal
    }


    /**
     * "Tuple2{fst=" + this.first + "" + this.second + "}"
     *
     * @return simple string format
     */
    @Override
    public String toString() {
        return "Tuple2{fst=" + this.first + "" + this.second + "}";
    }
}
