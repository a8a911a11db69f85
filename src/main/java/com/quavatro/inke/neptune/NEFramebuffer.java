/*
 * Static GLES20 wrappers that create and delete framebuffers and textures, each id held in the
 * one-element int array that GL's gen and delete calls take. createFrameBuffer attaches a 2D
 * texture as colour attachment 0, so drawing while that framebuffer is bound lands in the texture,
 * which is how NEContext uses it. Every call needs a current GL context.
 */
package com.quavatro.inke.neptune;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

public class NEFramebuffer {
    public NEFramebuffer() {
    }

    public static int[] createFrameBuffer(int texture2D) {
        int[] framebuffer = new int[1];

        GLES20.glGenFramebuffers(1, framebuffer, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2D);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture2D, 0);
        // The texture binding is reset here, but the new framebuffer is still bound when this
        // returns.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return framebuffer;
    }

    public static void destroyFrameBuffer(int[] framebuffer) {
        // A null array, meaning nothing was created yet, is skipped, so release paths can call
        // this before any allocation.
        if (null != framebuffer) {
            GLES20.glDeleteFramebuffers(1, framebuffer, 0);
        }
    }

    public static void bindFrameBuffer(int framebuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
    }

    // EXT



    public static int[] createTextureEXT(int width, int height) {
        return createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, width, height);
    }

    public static int[] createTexture2D(int width, int height) {
        return createTexture(GLES20.GL_TEXTURE_2D, width, height);
    }

    public static void destroyTexture(int[] texture) {
        if (null != texture) {
            GLES20.glDeleteTextures(1, texture, 0);
        }
    }

    /**
     * Creates a texture with linear filtering and edge clamping; a 2D one gets RGBA, unsigned-byte
     * storage of width x height with no initial pixels. It returns a one-element array holding the
     * id.
     */
    public static int[] createTexture(int type, int width, int height) {
        int[] params = new int[]{0};
        GLES20.glGenTextures(1, params, 0);
        // 0 is not a usable texture name, so that result throws instead of being returned.
        if (params[0] > 0) {
            GLES20.glBindTexture(type, params[0]);

            // Linear filtering without mipmaps plus clamp-to-edge is what GLES 2.0 requires to
            // sample non-power-of-two sizes such as 1280x720.
            GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            // An external OES texture takes no storage here: its producer supplies the images.
            if (type == GLES20.GL_TEXTURE_2D) {
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,
                        0, GLES20.GL_RGBA, width, height,
                        0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            }

            GLES20.glBindTexture(type, 0);
        } else {
            throw new RuntimeException("NE Java Error: invalid GL texture id generated");
        }
        return params;
    }
}
