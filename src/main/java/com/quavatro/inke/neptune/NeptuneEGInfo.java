/*
 * Data holder with public mutable fields; ints left unset stay 0 and paths left unset stay null.
 */
package com.quavatro.inke.neptune;

/**
 * What NeptuneEG.create hands the renderer: the frame size, the output texture and the folders for
 * temporary files and resources. The renderer reads the fields by name.
 */
public class NeptuneEGInfo {
    public int width;
    public int height;
    public int texture_output;
    public String path_temp;
    public String path_resource;
}
