/*
 * Copies one assets folder to the same relative path under the resource directory and returns the
 * copy helper's success flag.
 */
package com.sytenia.yimi;

import android.content.Context;

import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.inke.neptune.NeptuneEG;

/** Copies a folder of the app's assets into the resource directory, keeping files already there. */
public final class AssetCopier {
    private AssetCopier() {
    }

    public static boolean copyAssetDir(Context context, String dir) {
        return NeptuneEG.copyFileOrDirFromAssets(context, dir, StoragePaths.getResourceDir() + dir);
    }
}
