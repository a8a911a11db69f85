/*
 * Checks that UrlComposer appends parameters as a query string in map order. Values are
 * form-encoded, so a space becomes + and & becomes %26, entries with a null value are left out,
 * and numbers are written as text.
 */
package com.quavatro.cyvozo.network.builder;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlComposerTest {

    @Test
    public void appendsEncodedValuesAndDropsNulls() {
        // A LinkedHashMap keeps insertion order, which the expected string depends on.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("name", "a b&c");
        params.put("skipped", null);
        params.put("n", 3);
        assertEquals("https://h.example/p?name=a+b%26c&n=3",
                UrlComposer.create().buildUrl("https://h.example/p", params));
    }
}
