// Stand-in for Flutter's TextureRegistry (the Flutter engine does not run here): hands out the
// SurfaceTextures that native players draw into, each with the id Dart shows it by.
package io.flutter.view;

import android.graphics.SurfaceTexture;

import java.util.concurrent.atomic.AtomicLong;

public class TextureRegistry {
    private final AtomicLong nextId = new AtomicLong();

    public SurfaceTextureEntry createSurfaceTexture() {
        long id = nextId.getAndIncrement();
        // The texture takes the id as its GL texture name and is registered with no engine, so
        // nothing on the Dart side draws it.
        return new SurfaceTextureEntry(id, new SurfaceTexture((int) id));
    }

    public static final class SurfaceTextureEntry {
        private final long id;
        private final SurfaceTexture surfaceTexture;

        SurfaceTextureEntry(long id, SurfaceTexture surfaceTexture) {
            this.id = id;
            this.surfaceTexture = surfaceTexture;
        }

        public SurfaceTexture surfaceTexture() {
            return surfaceTexture;
        }

        public long id() {
            return id;
        }

        public void release() {
            surfaceTexture.release();
        }
    }
}
