/*
 * Wraps a single NEContext. init stores the size and creates the context, render hands rotation to
 * it, and release frees it and nulls the field, so isInit reports false again.
 */
package sensetime.glutils;

import com.quavatro.inke.neptune.NEContext;

/** Redraws a camera texture upright for the camera's orientation. */
public class TextureRotate {
    private NEContext context;
    private int width;
    private int height;

    public boolean isInit() {
        return context != null;
    }

    public void init(int width, int height, boolean flipX, boolean flipY, boolean rotate) {
        this.width = width;
        this.height = height;
        context = new NEContext();
    }

    public int render(int texture, int orientation) {
        // If this runs before init or after release, context is null and the call throws
        // NullPointerException.
        return context.textureRotateByCameraOrientation(texture, width, height, orientation);
    }

    public void release() {
        if (context != null) {
            context.release();
            context = null;
        }
    }
}
