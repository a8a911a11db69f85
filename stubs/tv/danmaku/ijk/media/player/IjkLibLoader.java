// Stand-in for ijkplayer's IjkLibLoader (a custom native player fork, not served by any registry).
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
