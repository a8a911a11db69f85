/*
 * Converts an RGBA frame read back from GL into a planar I420 buffer, using the BT.601
 * limited-range integer coefficients.
 */
package com.quavatro.meelivevideo;

/** Pixel format conversion for frames read back from GL. */
public final class YUVTools {
    private YUVTools() {
    }

    /**
     * RGBA (4 bytes a pixel) to I420: the full Y plane, then U and V at quarter size, each from the
     * top-left pixel of its 2x2 block. yuv holds width*height*3/2 bytes.
     */
    public static void ARGBToYUV420(byte[] rgba, byte[] yuv, int width, int height) {
        int uIndex = width * height;
        int vIndex = uIndex + uIndex / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Four bytes a pixel; the fourth byte is not read.
                int p = (y * width + x) * 4;
                int r = rgba[p] & 0xff;
                int g = rgba[p + 1] & 0xff;
                int b = rgba[p + 2] & 0xff;
                // White (255, 255, 255) gives ((220 * 255 + 128) >> 8) + 16 = 235, and black gives
                // 16.
                yuv[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // U and V indexes advance once per even pixel on an even row. White gives U = V =
                // 128.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    yuv[uIndex++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[vIndex++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }
}
