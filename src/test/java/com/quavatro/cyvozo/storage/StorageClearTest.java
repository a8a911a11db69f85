/*
 * Checks the age-based clearing of app storage directories. A helper writes a file into a
 * StorageDir and backdates its modification time. The tests show that clearIfNeeded removes files
 * and folders older than the dir's maximum age and keeps newer ones, and that a dir without a
 * maximum age keeps everything. They also show that StorageManager clears registered dirs and
 * deletes dirs whose last recorded registration is older than the discard age.
 */
package com.quavatro.cyvozo.storage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.base.utils.io.FileUtils;
import com.quavatro.cyvozo.json.JsonUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageClearTest {
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    @Before
    public void attach() {
        AppContext.attach(RuntimeEnvironment.getApplication());
    }

    /**
     * Writes the name as the file's content and sets its last-modified time ageMillis in the past;
     * an age of zero leaves it as new as now.
     */
    private static File file(StorageDir dir, String name, long ageMillis) throws Exception {
        File f = dir.getFile(name);
        FileUtils.writeText(name, f);
        f.setLastModified(System.currentTimeMillis() - ageMillis);
        return f;
    }

    @Test
    public void storageDirClearsOnlyEntriesOlderThanItsMaxAge() throws Exception {
        StorageDir dir = StorageDir.builder("age-test").addMaxAgeDays(3).build();
        // Four days is past the three-day maximum, while the one-day-old file below is within it
        // and must stay.
        File old = file(dir, "old", 4 * DAY);
        File fresh = file(dir, "fresh", DAY);
        File oldDir = new File(dir.getDir(), "olddir");
        FileUtils.writeText("x", new File(oldDir, "inner"));
        // The folder is aged after its inner file is written, because creating the file updates
        // the folder's time. clearIfNeeded must remove the whole folder along with its content.
        oldDir.setLastModified(System.currentTimeMillis() - 5 * DAY);

        dir.clearIfNeeded();

        assertFalse(old.exists());
        assertFalse(oldDir.exists());
        assertTrue(fresh.exists());
    }

    @Test
    public void dirWithoutMaxAgeIsNeverCleared() throws Exception {
        StorageDir dir = StorageDir.builder("keep-test").build();
        // Even at 400 days old the file stays, because no maximum age was set.
        File old = file(dir, "old", 400 * DAY);
        dir.clearIfNeeded();
        assertTrue(old.exists());
    }

    @Test
    public void storageManagerClearsRegisteredDirsAndDiscardedOnes() throws Exception {
        StorageDir registered = StorageDir.builder("registered").addMaxAgeDays(1).build();
        StorageManager.register(registered);
        File old = file(registered, "old", 2 * DAY);

        // A dir whose last registration is older than the 120-day discard age.
        StorageDir discarded = StorageDir.builder("discarded").build();
        File inside = file(discarded, "data", 0);
        // Records the discarded dir's registration, then moves its time back 121 days, one day
        // past the 120-day discard age set below.
        DiscardStorageClear.RegisterStorageItem item = new DiscardStorageClear.RegisterStorageItem(discarded);
        item.lastRegisterTime -= 121 * DAY;
        DiscardStorageClear discardClear = new DiscardStorageClear(120, TimeUnit.DAYS);
        // The record is written as JSON under the item's key in the discard dir, the form
        // clearDiscarded is expected to read.
        FileUtils.writeText(JsonUtils.toJson(item), discardClear.discardDir.getFile(item.getKey()));
        // A recent registration survives.
        StorageDir recent = StorageDir.builder("recent").build();
        DiscardStorageClear.RegisterStorageItem recentItem = new DiscardStorageClear.RegisterStorageItem(recent);
        // This record keeps its current time, so the recent dir must survive.
        FileUtils.writeText(JsonUtils.toJson(recentItem), discardClear.discardDir.getFile(recentItem.getKey()));

        // clearAll must remove the registered dir's two-day-old file, which is past its one-day
        // maximum, and clearDiscarded must remove the stale dir.
        StorageManager.clearAll();
        StorageManager.clearDiscarded();

        assertFalse(old.exists());
        assertFalse(inside.exists());
        assertFalse(discarded.getDir().exists());
        assertTrue(recent.getDir().exists());
    }
}
