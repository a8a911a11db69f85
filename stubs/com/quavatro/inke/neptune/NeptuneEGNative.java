// Stand-in for libNeptuneEG, the native beauty renderer behind NeptuneEG (a renderer, not rebuilt):
// it keeps the parameters, layers and resources it is given and draws nothing, so the output texture
// keeps what the input held.
package com.quavatro.inke.neptune;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NeptuneEGNative {
    public final float[] beauty = new float[NETypeBeauty.NE_MAX];
    public final float[] reshape = new float[NETypeFaceReshape.NE_MAX];
    public final boolean[] layers = new boolean[NETypeLayer.NE_MAX];
    public final Map<Integer, String> resources = new HashMap<>();
    public boolean created;
    public boolean started;
    public int textureInput;
    public int faceCount;
    public int faceCountMax;

    public boolean create(NeptuneEGInfo info) {
        created = info.texture_output != 0 || info.width > 0;
        return created;
    }

    /** A resource that is no file is refused. */
    public boolean loadResourcePath(int id, String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        resources.put(id, path);
        return true;
    }
}
