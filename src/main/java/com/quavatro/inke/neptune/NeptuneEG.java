/*
 * Wraps a NeptuneEGNative renderer: static helpers copy asset files and folders into a directory,
 * by default under the app's external files directory, and instance methods store inputs, flags
 * and parameters in the renderer's fields. create(width, height, path) allocates an owned output
 * texture, fills a NeptuneEGInfo with the size, texture id and path, hands it to the renderer,
 * then loads two resource files from the path by numeric id. updateThenDraw sets the input texture
 * and returns the output id once create has succeeded. Face landmarks are written point by point
 * into one float array that setFaceDetectData passes to setFaceDetectDataJNI.
 */
package com.quavatro.inke.neptune;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class NeptuneEG {
    /** The native renderer's side of this object. */
    private final NeptuneEGNative renderer = new NeptuneEGNative();

    /**
     * Copies an asset file or folder recursively. A path that lists children is treated as a
     * folder, and anything else as a file. An existing target file is left untouched and counts as
     * success. A null or empty path, any exception, or a file of a folder that fails to copy
     * returns false.
     */
    public static boolean copyFileOrDirFromAssets(Context context, String fromPath, String toPath) {
        try {
            if (null == fromPath ||
                    null == toPath ||
                    fromPath.isEmpty() ||
                    toPath.isEmpty()) {
                return false;
            }

            // Example: if fromPath lists a.png and m, toPath is created and the method recurses on
            // fromPath/a.png into toPath/a.png, then on fromPath/m into toPath/m.
            String file[] = context.getAssets().list(fromPath);
            File target_path = new File(toPath);
            if (file.length > 0) {    // 目录
                target_path.mkdirs();
                for (String path : file) {
                    // The first child that fails stops the loop and returns false, leaving later
                    // children uncopied.
                    if (!copyFileOrDirFromAssets(context, fromPath + File.separator + path,
                            toPath + File.separator + path)) {
                        return false;
                    }
                }
            } else {                    // 文件

                if (target_path.exists()) {
                    return true;
                }
                InputStream is = context.getAssets().open(fromPath);
                FileOutputStream fos = new FileOutputStream(target_path);
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }
                fos.flush();
                is.close();
                fos.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Reached only after a folder whose children all copied.
        return true;
    }

    /**
     * Creates path when missing, then copies each root name from the assets into path/name.
     * Because ret is ANDed and the loop breaks on the first false, roots a and b with a failing
     * log an error and return false without trying b.
     */
    public static boolean copyResources(Context context, String neptune_root[], String path) {
        if (null == context || null == path || path.isEmpty()) {
            return false;
        }

        File file = new File(path);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                Log.e(TAG, "failed make dir:" + path);
            }
        }

        boolean ret = true;
        for (int i = 0; i < neptune_root.length; ++i) {
            ret = copyFileOrDirFromAssets(context, neptune_root[i], path + File.separator + neptune_root[i]) && ret;
            if (!ret) {
                Log.e(TAG, "failed: load Neptune files " + path + File.separator + neptune_root[i]);
                break;
            }
        }
        return ret;
    }

    public static boolean copyResources(Context context, String neptune_root[]) {
        return copyResources(context, neptune_root, pathResource(context));
    }

    public static String pathResource(Context context) {
        // Gives the app's external files directory followed by the folder name neptune; a null
        // context gives null.
        return null == context ? null : context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "neptune";
    }

    public void create(int width, int height, String files_path) {
        // The output texture is made first so its id can go into info.texture_output; this needs a
        // current GL context.
        textureOutputID = NEFramebuffer.createTexture2D(width, height);

        NeptuneEGInfo info = new NeptuneEGInfo();
        info.width = width;
        info.height = height;
        info.texture_output = textureOutputID[0];
        info.path_temp = files_path;
        // One directory serves as both the temp and the resource path.
        info.path_resource = files_path;
        create(info);
        enableBeautySmooth360(true);
        loadResourcePath(1, files_path + File.separator + "face_reshape.model");
        loadResourcePath(4, files_path + File.separator + "face_white.png");
    }

    public void release() {
        NEFramebuffer.destroyTexture(textureOutputID);
        textureOutputID = null;
    }

    public boolean isCreated() {
        return m_isCreated;
    }

    public int updateThenDraw(int textureInput) {
        setTextureInput(textureInput);
        update();
        draw();
        NEGLProgram.glCheckError("draw");
        // Until create has succeeded, the input id comes back unchanged, so the caller gets a
        // drawable texture either way.
        return m_isCreated ? textureOutputID[0] : textureInput;
    }

    public void setFaceDetectDataPoint(int point, float x, float y) {

        // Each point takes two slots, x at 2*point and y at 2*point+1; with 106 points valid
        // indices run 0 to 105, e.g. point 105 writes slots 210 and 211.
        points[point * 2] = x;
        points[point * 2 + 1] = y;
    }

    public void setFaceDetectData(int analyzeFaceWidth, float analyzeFaceHeight, float width, float height, float orientation) {

        setFaceDetectDataJNI(analyzeFaceWidth, analyzeFaceHeight, width, height, orientation, points);
    }

    public static final int COUNT_DETECT_FACE_POINT = 106;
    private static final String TAG = "NeptuneEG";
    private long m_native_handle = 0;
    private boolean m_isCreated = false;
    private int[] textureOutputID = null;
    /**
     * Sized for COUNT_DETECT_FACE_POINT (x, y) pairs and reused across calls, so points not
     * rewritten keep their earlier values.
     */
    private float[] points = new float[2 * COUNT_DETECT_FACE_POINT];


    private void setFaceDetectDataJNI(int analyzeFaceWidth, float analyzeFaceHeight, float width, float height, float orientation, float[] landmarks) {
    }

    public void create(NeptuneEGInfo info) {
        // m_isCreated copies the renderer's result and decides which texture updateThenDraw
        // returns.
        m_isCreated = renderer.create(info);
    }

    public void destroy() {
        // One chained assignment clears the renderer's flag and this object's flag together.
        m_isCreated = renderer.created = false;
    }

    public void setTextureInput(int inputTextureID) {
        renderer.textureInput = inputTextureID;
    }

    public void update() {
    }

    public void draw() {
    }

    public void setFaceDetectCountMax(int count) {
        renderer.faceCountMax = count;
    }

    public void setFaceDetectCount(int count) {
        renderer.faceCount = count;
    }

    public int faceDetectCount() {
        return renderer.faceCount;
    }

    public void start() {
        renderer.started = true;
    }

    public void stop() {
        renderer.started = false;
    }

    public void enable(int id, boolean enabled) {
        // id is used directly as an index into renderer.layers; setParamBeauty and setParamReshape
        // index their arrays by type the same way.
        renderer.layers[id] = enabled;
    }

    public void setParamBeauty(int type, float value) {
        renderer.beauty[type] = value;
    }

    public void setParamReshape(int type, float value) {
        renderer.reshape[type] = value;
    }

    public boolean loadResourcePath(int id, String path) {
        return renderer.loadResourcePath(id, path);
    }

    public void enableBeautySmooth360(boolean enable) {
    }

    /** The renderer's state, as the stand-in keeps it. */
    public NeptuneEGNative getRenderer() {
        return renderer;
    }
}
