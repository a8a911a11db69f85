// Stand-in for ijkplayer's IjkMediaCodecInfo (a custom native player fork, not served by any registry).
package tv.danmaku.ijk.media.player;

import android.media.MediaCodecInfo;
import android.util.Log;

import java.util.Locale;

public class IjkMediaCodecInfo {
    public static final int RANK_SOFTWARE = 200;
    public static final int RANK_LAST_CHANCE = 600;
    public static final int RANK_ACCEPTABLE = 700;

    public MediaCodecInfo mCodecInfo;
    public int mRank;

    /** Ranks a decoder: the platform's software decoders fall below RANK_LAST_CHANCE. */
    public static IjkMediaCodecInfo setupCandidate(MediaCodecInfo codecInfo, String mimeType) {
        if (codecInfo == null) {
            return null;
        }
        String name = codecInfo.getName().toLowerCase(Locale.US);
        IjkMediaCodecInfo candidate = new IjkMediaCodecInfo();
        candidate.mCodecInfo = codecInfo;
        // Real ijkplayer ranks decoders from a table of known names, but this stub checks only
        // these two prefixes, so every other decoder gets RANK_ACCEPTABLE.
        candidate.mRank = name.startsWith("omx.google.") || name.startsWith("c2.android.") ? RANK_SOFTWARE : RANK_ACCEPTABLE;
        return candidate;
    }

    public void dumpProfileLevels(String mimeType) {
        try {
            for (MediaCodecInfo.CodecProfileLevel level : mCodecInfo.getCapabilitiesForType(mimeType).profileLevels) {
                Log.i("IjkMediaCodecInfo", String.format(Locale.US, "  profile: %d level: %d", level.profile, level.level));
            }
        } catch (RuntimeException e) {
            Log.i("IjkMediaCodecInfo", "profile-level: exception " + e);
        }
    }
}
