/*
 * drawFrame and processTexture return the texture id they are given, unchanged. processBuffer
 * uploads frame bytes into one texture that it creates lazily, sized by the last initFrameSize
 * call, so initFrameSize must run first. All GL calls need a current GL context on the calling
 * thread.
 */
package sensetime;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Turns camera frames into the textures SenseTime works on. A texture passes through as it is; frame
 * bytes are uploaded into a texture of the frame size.
 */
public class FrameSource {
    private int width;
    private int height;
    private final int[] uploadTexture = new int[1];

    public void initFrameSize(boolean notNv21, int width, int height, int screenWidth, int screenHeight) {
        this.width = width;
        this.height = height;
    }

    public void setOrientation(int orientation, boolean mirror) {
    }

    public int drawFrame(int texture, boolean mirror) {
        return texture;
    }

    public int processTexture(int texture) {
        return texture;
    }

    /** Uploads the frame's luma plane and answers the texture that holds it. */
    public int processBuffer(boolean notNv21, ByteBuffer frame, Object unused) {
        // Id 0 means no texture yet. The name is generated once and then reused, so each call
        // overwrites the previous frame.
        if (uploadTexture[0] == 0) {
            GLES20.glGenTextures(1, uploadTexture, 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, uploadTexture[0]);
        // Reads width times height one-byte texels from the start of the buffer. For example,
        // 1280x720 takes the first 921,600 bytes, which is the luma plane of an NV21 frame.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, frame);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return uploadTexture[0];
    }
}
