/*
 * Tests URL signing under Robolectric with the application set in AppContext, and that
 * SecretManager's convert passes empty input through.
 */
package com.sytenia.yimi.url;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.mechanism.secret.SecretManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpUrlBuilderTest {

    @Test
    public void signsUrlsThroughTheSecretManager() {
        AppContext.setApplication(RuntimeEnvironment.getApplication());

        // The leading ampersand of the extra string becomes the query's question mark and ast=1 is
        // appended. With an existing query, as on the next line, the extra string goes before the
        // map's pairs.
        assertEquals("https://h.example/a?uid=1&ast=1", HttpUrlBuilder.buildSignedUrl("https://h.example/a", "&uid=1"));
        assertEquals("http://h.example/a?x=1&s=2&k=v",
                HttpUrlBuilder.buildSignedUrlWithParams("http://h.example/a?x=1", Collections.singletonMap("k", "v"), "s=2"));
        assertEquals("", SecretManager.getInstance().convert(""));
    }
}
