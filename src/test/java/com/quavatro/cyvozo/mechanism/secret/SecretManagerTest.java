package com.quavatro.cyvozo.mechanism.secret;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecretManagerTest {

    @Test
    public void convertsThroughTheCipherAndKeepsEmptyUrls() {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        SecretManager secrets = SecretManager.getInstance();

        assertEquals("http://127.0.0.1/a?b=1", secrets.convert("http://127.0.0.1/a?b=1"));
        assertEquals("", secrets.convert(""));
        assertEquals(null, secrets.convert(null));
    }
}
