package com.quavatro.inke.neptune;

import android.content.Context;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class NeptuneEG {
    static {
        // Runs once when the class initializes, and throws UnsatisfiedLinkError if the library
        // cannot be loaded.
        System.loadLibrary("NeptuneEG");
    }

    /**
     * Copies an asset file or folder recursively. A path that lists children is treated as a
     * folder, and anything else as a file. An existing target file is left untouched and counts as
     * success. A null or empty path, or any exception, returns false.
     */
    public static boolean copyFileOrDirFromAssets(Context context, String fromPath, String toPath) {
        try {
            if (null == fromPath ||
                    null == toPath ||
                    fromPath.isEmpty() ||
                    toPath.isEmpty()) {
                return false;
            }

            String file[] = context.getAssets().list(fromPath);
            File target_path = new File(toPath);
            if (file.length > 0) {    // 目录
                target_path.mkdirs();
                for (String path : file) {
                    copyFileOrDirFromAssets(context, fromPath + File.separator + path,
                            toPath + File.separator + path);
                }
            } else {                    // 文件

                if (target_path.exists()) {
                    return true;
                }
                InputStream is = context.getAssets().open(fromPath);
                FileOutputStream fos = new FileOutputStream(target_path);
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
            ThrowableExtension.printStackTrace(e);
            return false;
        }
        return true;
    }

    /**
     * Copies each root into path/root and stops at the first failure. neptune_root must not be
     * null.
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

    /**
     * Resolves to a "neptune" folder under the app's external files directory, or to null for a
     * null context.
     */
    public static String pathResource(Context context) {
        return null == context ? null : context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "neptune";
    }

    /**
     * The output texture is allocated before the native create because its id goes into info.
     * files_path must hold face_reshape.model and face_white.png.
     */
    public void create(int width, int height, String files_path) {
        textureOutputID = NEFramebuffer.createTexture2D(width, height);

        NeptuneEGInfo info = new NeptuneEGInfo();
        info.width = width;
        info.height = height;
        info.texture_output = textureOutputID[0];
        info.path_temp = files_path;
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
        // Returns the output texture only while m_isCreated is true; otherwise the input id comes
        // back unchanged.
        return m_isCreated ? textureOutputID[0] : textureInput;
    }

    /**
     * point must be in 0..105. Point 3, for example, writes x to index 6 and y to index 7; an
     * index outside the range throws ArrayIndexOutOfBoundsException.
     */
    public void setFaceDetectDataPoint(int point, float x, float y) {

        points[point * 2] = x;
        points[point * 2 + 1] = y;
    }

    /**
     * Sends every point buffered by setFaceDetectDataPoint, so set all of them before calling
     * this.
     */
    public void setFaceDetectData(int analyzeFaceWidth, float analyzeFaceHeight, float width, float height, float orientation) {

        setFaceDetectDataJNI(analyzeFaceWidth, analyzeFaceHeight, width, height, orientation, points);
    }

    public static final int COUNT_DETECT_FACE_POINT = 106;
    private static final String TAG = "NeptuneEG";
    private long m_native_handle = 0;
    private boolean m_isCreated = false;
    private int[] textureOutputID = null;
    /**
     * Two floats per landmark, so 212 floats for 106 points.
     */
    private float[] points = new float[2 * COUNT_DETECT_FACE_POINT];


    private native void setFaceDetectDataJNI(int analyzeFaceWidth, float analyzeFaceHeight, float width, float height, float orientation, float[] landmarks);

    public native void create(NeptuneEGInfo info);

    public native void destroy();

    public native void setTextureInput(int inputTextureID);

    public native void update();

    public native void draw();

    public native void setFaceDetectCountMax(int count);

    public native void setFaceDetectCount(int count);

    public native int faceDetectCount();

    public native void start();

    public native void stop();

    public native void enable(int id, boolean array);

    public native void setParamBeauty(int type, float value);

    public native void setParamReshape(int type, float value);

    public native boolean loadResourcePath(int id, String path);

    public native void enableBeautySmooth360(boolean enable);
}
