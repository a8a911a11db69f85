/*
 * Mutable holder passed around as plain public fields.
 */
package sensetime;

/** The size, format and orientation of the frames SenseTime is given, and which camera took them. */
public class FrameParams {
    public int width;
    public int height;
    public int format;
    public int orientation;
    public int cropWidth;
    public int cropHeight;
    public boolean frontCamera;

    /**
     * frontCamera is not a parameter here and stays false until a caller sets it after
     * construction.
     */
    public FrameParams(int width, int height, int format, int orientation, int cropWidth, int cropHeight) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.orientation = orientation;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
    }
}
