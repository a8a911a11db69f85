// Stand-in for serenegiant's GLDrawer2D (a GL renderer helper, not served): draws a texture into its
// own render texture and answers that texture's id. No GL context runs here, so nothing is drawn.
package com.serenegiant.glutils;

import android.opengl.GLES20;

public class GLDrawer2D {
    private final int[] renderTex = new int[1];

    public GLDrawer2D(float[] vertices, float[] texcoord, boolean isOES) {
    }

    public void initRenderTex(int width, int height) {
        GLES20.glGenTextures(1, renderTex, 0);
    }

    public int drawToTex(int texId, float[] texMatrix, int texOffset, int width, int height, int rotation) {
        return renderTex[0];
    }

    public void release() {
        GLES20.glDeleteTextures(1, renderTex, 0);
    }
}
