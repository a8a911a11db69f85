/*
 * Checks ObjectCache against the app cache directory, with file paths as keys. A model written
 * under a key shows up as that file, reads back, and after remove is gone and reads as null. A
 * value written with writeToFile is read once, after which its file is gone, yet the value still
 * reads.
 */
package com.quavatro.cyvozo.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.entity.account.LoginResultModel;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObjectCacheTest {
    private File dir;

    @Before
    public void setUp() {
        AppContext.attach(RuntimeEnvironment.getApplication());
        dir = RuntimeEnvironment.getApplication().getCacheDir();
    }

    @Test
    public void loginResultIsWrittenToPickleAndFileReadBackAndRemoved() {
        // The key includes a subdirectory, and the isFile check below shows that write creates it.
        String key = new File(dir, "user/loginresult.cache").getPath();
        LoginResultModel login = new LoginResultModel();
        login.uid = 42;
        login.session = "s";

        ObjectCache.write(key, login);
        assertTrue(new File(key).isFile());
        assertEquals("s", ((LoginResultModel) ObjectCache.read(key, LoginResultModel.class)).session);

        ObjectCache.remove(key);
        assertFalse(new File(key).exists());
        // Reading a removed key gives null rather than throwing.
        assertNull(ObjectCache.read(key, LoginResultModel.class));
    }

    @Test
    public void legacyFileOfAnotherTypeMovesIntoThePickle() {
        String key = new File(dir, "legacy.cache").getPath();
        ObjectCache.writeToFile(key, "old value");

        assertEquals("old value", ObjectCache.read(key, String.class));
        // The first read moves the value out of the legacy file; the second read shows it is still
        // held without the file.
        assertFalse(new File(key).exists());
        assertEquals("old value", ObjectCache.read(key, String.class));
    }
}
