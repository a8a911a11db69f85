// Stand-in for serenegiant's GLHelper (GL texture helpers, not served): a PNG is decoded for its size;
// no GL context runs here, so the texture is not uploaded.
package com.serenegiant.glutils;

import android.graphics.BitmapFactory;
import android.opengl.GLES20;

public final class GLHelper {
    private GLHelper() {
    }

    public static void deleteTex(int tex) {
        GLES20.glDeleteTextures(1, new int[]{tex}, 0);
    }

    /** {texture, width, height}, or null when the file is no image. */
    public static int[] loadTextureFromPNG(Object context, String path, Object unused) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0) {
            return null;
        }
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        return new int[]{tex[0], options.outWidth, options.outHeight};
    }
}
