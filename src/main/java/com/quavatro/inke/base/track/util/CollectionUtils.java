/*
 * Static helpers for building small collections: toMap copies Pair varargs into an
 * insertion-ordered map and returns a read-only view of it, newPair wraps a null-checked key and
 * any value in a Pair, and mapList applies a function to each list element in order.
 */
package com.quavatro.inke.base.track.util;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.google.gson.internal.$Gson$Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Func1;

/**
 * This is an hold class providing various methods for manipulating collections.
 *
 * @see android.util.Pair
 */
public class CollectionUtils {
    @SafeVarargs
    public static <K, V> Map<K, V> toMap(@NonNull Pair<K, V>... pairs) {
        final Map<K, V> kvMap = new LinkedHashMap<>();
        for (Pair<K, V> pair : pairs) {
            // A null key throws NullPointerException at once; a repeated key keeps its first
            // position in the map but takes the later value.
            kvMap.put($Gson$Preconditions.checkNotNull(pair.first), pair.second);
        }
        return Collections.unmodifiableMap(kvMap);
    }

    public static <K, V> Pair<K, V> newPair(@NonNull K k, V v) {
        return Pair.create($Gson$Preconditions.checkNotNull(k), v);
    }

    public static <F, T> List<T> mapList(@NonNull List<F> list, Func1<? super F, T> mapper) {
        final List<T> tList = new ArrayList<>(list.size());
        for (F f : list) {
            tList.add(mapper.call(f));
        }
        return tList;
    }
}
