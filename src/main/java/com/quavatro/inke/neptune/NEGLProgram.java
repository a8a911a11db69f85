/*
 * Wraps one GLES 2.0 shader program and builds the sources NEContext feeds it: a pass-through
 * vertex shader and a fragment shader that samples u_texture0 through sampler2D or
 * samplerExternalOES. The call order is create, bind, enableVertexAttribArray for both attributes,
 * an activeTexture method, draw, then the unbind calls; destroy deletes the program. The static
 * arrays give a full-viewport quad and three matching sets of texture coordinates.
 */
package com.quavatro.inke.neptune;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

public class NEGLProgram {
    public static final String ATTRIB_POSITION = "a_position";
    public static final String ATTRIB_TEX_COORD = "a_texCoord";
    public static final String UNIFORM_TEXTURE0 = "u_texture0";

    /**
     * Clip-space corners in triangle-strip order (right-bottom, right-top, left-bottom, left-top),
     * two floats each to match the 2-component attribute pointer and the 4-vertex draw.
     */
    public static final float[] POSITIONS = new float[]{
            1.0f, -1.0f,
            1.0f, 1.0f,
            -1.0f, -1.0f,
            -1.0f, 1.0f
    };

    /**
     * Each vertex gets the matching corner of the texture, so the image is drawn as is.
     */
    public static final float[] TEX_COORDS_ORIGIN = new float[]{
            1.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            0.0f, 1.0f
    };

    /**
     * With output x, y and texture u, v each running 0 to 1, this gives u = 1 - y and v = 1 - x: a
     * quarter turn combined with a mirror, e.g. the top-right corner samples (0, 0).
     */
    public static final float[] TEX_COORDS_FRONT = new float[]{
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f
    };

    /**
     * Here u = y and v = 1 - x, a quarter turn without mirroring; the top-right corner samples (1,
     * 0).
     */
    public static final float[] TEX_COORDS_BACK = new float[]{
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };

    /**
     * 0 stands for no program, whether not yet created, failed to link or destroyed; isCreate
     * tests exactly this.
     */
    private int programHandle = 0;

    public static final String shaderVertex() {
        StringBuilder shader = new StringBuilder();
        shader.append("attribute vec2 ").append(ATTRIB_POSITION).append(";");
        shader.append("attribute vec2 ").append(ATTRIB_TEX_COORD).append(";");
        shader.append("varying vec2 v_texCoord;");
        shader.append("void main() {");
        shader.append("v_texCoord = ").append(ATTRIB_TEX_COORD).append(";");
        // The 2D position is widened with z = 0 and w = 1, so the quad lies flat at clip-space
        // depth 0.
        shader.append("gl_Position = vec4(").append(ATTRIB_POSITION).append(", 0.0, 1.0);");
        shader.append("}");
        return shader.toString();
    }

    private static final String shaderFragment(String sampler) {
        StringBuilder shader = new StringBuilder();
        // highp is declared because GLSL ES fragment shaders have no default float precision.
        shader.append("precision highp float;");
        shader.append("varying vec2 v_texCoord;");
        shader.append("uniform ").append(sampler).append(" u_texture0;");
        shader.append("void main() {");
        shader.append("gl_FragColor = texture2D(u_texture0, v_texCoord);");
        shader.append("}");
        return shader.toString();
    }

    public static final String shaderFragmentEXT() {
        StringBuilder shader = new StringBuilder();
        // The extension directive has to open the source and end in a newline; the body appended
        // after it is a single line.
        shader.append("#extension GL_OES_EGL_image_external : require\n");
        shader.append(NEGLProgram.shaderFragment("samplerExternalOES"));
        return shader.toString();
    }

    public static final String shaderFragment() {
        return NEGLProgram.shaderFragment("sampler2D");
    }

    public static void glCheckError(String prefix) {
        // glGetError reports and clears one flag per call, so the loop runs until it returns 0
        // (GL_NO_ERROR), logging each; codes outside the switch are logged in hex with a 0x
        // prefix.
        for (int error = GLES20.glGetError(); error != 0; error = GLES20.glGetError()) {
            String msg = "0x" + Integer.toHexString(error);

            switch (error) {
                case GLES20.GL_INVALID_ENUM:
                    msg = "INVALID_ENUM";
                    break;
                case GLES20.GL_INVALID_VALUE:
                    msg = "INVALID_VALUE";
                    break;
                case GLES20.GL_INVALID_OPERATION:
                    msg = "INVALID_OPERATION";
                    break;
                case GLES20.GL_INVALID_FRAMEBUFFER_OPERATION:
                    msg = "INVALID_FRAMEBUFFER_OPERATION";
                    break;
                case GLES20.GL_OUT_OF_MEMORY:
                    msg = "OUT_OF_MEMORY";
                    break;
            }
            Log.e("NE", prefix + " Error " + msg);
        }
    }

    public static void setViewPort(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    public boolean isCreate() {
        return programHandle != 0;
    }

    public void create(String shaderVertex, String shaderFragment) {
        // Both shaders are compiled before linking; one that fails to compile is logged and passed
        // on as 0.
        create(loadShader(GLES20.GL_VERTEX_SHADER, shaderVertex),
                loadShader(GLES20.GL_FRAGMENT_SHADER, shaderFragment));
    }

    public void destroy() {
        if (programHandle != 0) {
            GLES20.glDeleteProgram(programHandle);
            programHandle = 0;
        }
    }

    public void bind() {
        GLES20.glUseProgram(programHandle);
    }

    public void unBind() {
        GLES20.glUseProgram(0);
    }

    public void activeTextureEXT0(int texture, String uniformTexture) {
        activeTexture(GLES20.GL_TEXTURE0, GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                texture, uniformTexture);
    }

    public void activeTexture2D0(int texture2D, String uniformTexture) {
        activeTexture(GLES20.GL_TEXTURE0, GLES20.GL_TEXTURE_2D,
                texture2D, uniformTexture);
    }

    public void unBindTextureEXT() {
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    public void unBindTexture2D() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void draw() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void enableVertexAttribArray(String attrib, FloatBuffer buffer) {
        int location = GLES20.glGetAttribLocation(programHandle, attrib);

        // Two floats per vertex, packed with stride 0 and read from the buffer's current position,
        // which is why callers rewind buffers to 0.
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, buffer);
        GLES20.glEnableVertexAttribArray(location);
    }

    public int getUniformLocation(String uniform) {
        return GLES20.glGetUniformLocation(programHandle, uniform);
    }

    private int loadShader(int type, String source) {
        if (null == source || source.isEmpty()) {
            return 0;
        }

        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);

        // Get the compilation status.
        final int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

        // If the compilation failed, delete the shader.
        if (compileStatus[0] == 0) {
            Log.e("NE", "Error compiling shader: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    private void create(int vertexShaderHandle, int fragmentShaderHandle) {
        programHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(programHandle, vertexShaderHandle);
        GLES20.glAttachShader(programHandle, fragmentShaderHandle);
        GLES20.glLinkProgram(programHandle);

        final int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] == 0) {
            Log.e("NE", "Error link shader: " + GLES20.glGetProgramInfoLog(programHandle));
            GLES20.glDeleteProgram(programHandle);
            programHandle = 0;
        }

        // Deleting attached shaders only marks them; GL frees them once the program is deleted,
        // and a linked program keeps working without them.
        GLES20.glDeleteShader(vertexShaderHandle);
        GLES20.glDeleteShader(fragmentShaderHandle);
    }

    private void activeTexture(int activeTexture, int type, int texture, String uniformTexture) {
        // The sampler uniform is set to unit 0 to match GL_TEXTURE0; glUniform1i applies to the
        // program in use, so bind must come first.
        GLES20.glActiveTexture(activeTexture);
        GLES20.glBindTexture(type, texture);
        GLES20.glUniform1i(getUniformLocation(uniformTexture), 0);
    }
}
