/*
 * Derives preview sizes from a 9:16 aspect ratio.
 */
package com.sytenia.yimi.nativeui.domain;

/** The size of the publisher's preview. */
public final class PreviewLayoutCalculator {
    private PreviewLayoutCalculator() {
    }

    /** The 9:16 width for a preview height: 1920 gives 1080. */
    public static int getPreviewWidth(int height) {
        // Integer division truncates, so a height of 1000 gives a width of 562.
        return height * 9 / 16;
    }
}
