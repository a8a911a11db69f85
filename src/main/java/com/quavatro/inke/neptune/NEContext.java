/*
 * Copies and reorients textures on the GPU by drawing a full-viewport quad into offscreen
 * framebuffers. textureEXT2Texture2D samples an external OES texture into an owned 2D texture, and
 * textureRotateByCameraOrientation samples a 2D texture into a second owned texture through
 * texture coordinates picked by rotate; each returns its output texture id. Each stage keeps its
 * own texture, framebuffer, size and shader program, made on first use and rebuilt for a new size,
 * while both share the lazily built vertex buffer. Every method issues GL calls, so the thread's
 * GL context must be current, and release deletes all GL objects held.
 */
package com.quavatro.inke.neptune;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class NEContext {
    /**
     * Size of the textureInput/frameBufferInput pair; because it starts at 0 x 0, the first call
     * with any other size allocates them.
     */
    private int width = 0;
    private int height = 0;
    /**
     * Tracked apart from width/height so the two stages can run at different sizes without
     * rebuilding each other's objects.
     */
    private int widthRotate = 0;
    private int heightRotate = 0;

    private int[] textureInput = null;
    private int[] textureOutputRotate = null;

    private int[] frameBufferInput = null;
    private int[] frameBufferOutput = null;

    private FloatBuffer positions = null;
    private FloatBuffer texCoords = null;
    private FloatBuffer texCoordsRotate = null;

    private NEGLProgram program = new NEGLProgram();
    private NEGLProgram programEX = new NEGLProgram();

    public void release() {
        positions = null;
        texCoords = null;
        texCoordsRotate = null;
        programEX.destroy();
        program.destroy();

        NEFramebuffer.destroyTexture(textureInput);
        textureInput = null;
        NEFramebuffer.destroyTexture(textureOutputRotate);
        textureOutputRotate = null;

        NEFramebuffer.destroyFrameBuffer(frameBufferInput);
        frameBufferInput = null;

        NEFramebuffer.destroyFrameBuffer(frameBufferOutput);
        frameBufferOutput = null;
    }

    public FloatBuffer getPositions() {
        if (positions == null) {
            // Four bytes per float in native byte order, as GL reads direct buffers; position(0)
            // rewinds after put so drawing reads from the first vertex.
            positions = ByteBuffer.allocateDirect(NEGLProgram.POSITIONS.length * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            positions.put(NEGLProgram.POSITIONS).position(0);
        }
        return positions;
    }

    public FloatBuffer getTexCoords() {
        if (texCoords == null) {
            texCoords = ByteBuffer.allocateDirect(NEGLProgram.TEX_COORDS_ORIGIN.length * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            texCoords.put(NEGLProgram.TEX_COORDS_ORIGIN).position(0);
        }
        return texCoords;
    }

    public int textureEXT2Texture2D(int src_u, int w, int h) {
        // Example: two calls at 1280x720 reuse the same texture, and a following call at 720x1280
        // deletes and recreates both objects. The texture comes first because the new framebuffer
        // attaches it.
        if (width != w || height != h) {
            width = w;
            height = h;

            NEFramebuffer.destroyTexture(textureInput);
            textureInput = NEFramebuffer.createTexture2D(width, height);

            NEFramebuffer.destroyFrameBuffer(frameBufferInput);
            frameBufferInput = NEFramebuffer.createFrameBuffer(textureInput[0]);
        }

        if (!programEX.isCreate()) {
            programEX.create(NEGLProgram.shaderVertex(), NEGLProgram.shaderFragmentEXT());
        }

        programEX.bind();
        programEX.enableVertexAttribArray(NEGLProgram.ATTRIB_POSITION, getPositions());
        programEX.enableVertexAttribArray(NEGLProgram.ATTRIB_TEX_COORD, getTexCoords());
        programEX.activeTextureEXT0(src_u, NEGLProgram.UNIFORM_TEXTURE0);
        NEFramebuffer.bindFrameBuffer(frameBufferInput[0]);
        // The viewport must match the target texture's size, or the quad fills only part of it.
        NEGLProgram.setViewPort(width, height);

        programEX.draw();

        programEX.unBindTextureEXT();
        programEX.unBind();
        NEFramebuffer.bindFrameBuffer(0);
        NEGLProgram.glCheckError("textureInput2Texture2D");

        return textureInput[0];
    }

    public int textureRotateByCameraOrientation(int src_u, int w, int h, int rotate) {
        if (widthRotate != w || heightRotate != h) {
            widthRotate = w;
            heightRotate = h;

            NEFramebuffer.destroyTexture(textureOutputRotate);
            textureOutputRotate = NEFramebuffer.createTexture2D(widthRotate, heightRotate);

            NEFramebuffer.destroyFrameBuffer(frameBufferOutput);
            frameBufferOutput = NEFramebuffer.createFrameBuffer(textureOutputRotate[0]);
        }

        if (!program.isCreate()) {
            program.create(NEGLProgram.shaderVertex(), NEGLProgram.shaderFragment());
        }

        program.bind();


        if (texCoordsRotate == null) {
            texCoordsRotate = ByteBuffer.allocateDirect(NEGLProgram.TEX_COORDS_ORIGIN.length * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        // The buffer is refilled on each call because rotate may differ between calls: 90 picks
        // TEX_COORDS_BACK, and any other value, such as 0 or 270, picks TEX_COORDS_FRONT.
        texCoordsRotate.position(0);
        texCoordsRotate.put(rotate == 90 ? NEGLProgram.TEX_COORDS_BACK : NEGLProgram.TEX_COORDS_FRONT).position(0);

        program.enableVertexAttribArray(NEGLProgram.ATTRIB_POSITION, getPositions());
        program.enableVertexAttribArray(NEGLProgram.ATTRIB_TEX_COORD, texCoordsRotate);
        program.activeTexture2D0(src_u, NEGLProgram.UNIFORM_TEXTURE0);
        NEFramebuffer.bindFrameBuffer(frameBufferOutput[0]);
        NEGLProgram.setViewPort(widthRotate, heightRotate);

        program.draw();
        NEGLProgram.glCheckError("textureRotateByCameraOrientation");

        program.unBindTexture2D();
        NEFramebuffer.bindFrameBuffer(0);
        program.unBind();

        return textureOutputRotate[0];
    }

}
