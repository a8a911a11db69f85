/*
 * Answers three Flutter calls about local video files: reading metadata, saving a cover frame and
 * re-encoding to MP4. Each reply is a map, and failure is signalled by sentinel values (duration
 * -1 or an empty path), not by a channel error. Output files are named after the current time in
 * milliseconds and placed under StoragePaths.getBaseDir(). Metadata and cover frames are handled
 * on the calling thread. dealVideo does its work on a new thread and posts its reply back to the
 * main looper.
 */
package com.sytenia.yimi.plugins;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.sytenia.yimi.FileUtils;
import com.sytenia.yimi.VideoUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.meelivevideo.VideoManager;

import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import video.VideoProbe;

public class VideoInfoPlugin extends BaseFlutterPlugin {


    public VideoInfoPlugin(ShimPluginRegistry pluginRegistry, String channel) {
        super(pluginRegistry, channel);
        addMethodHandler("getVideoInfo", (call, result) -> handleGetVideoInfo(call, result));
        addMethodHandler("dealVideo", (call, result) -> handleDealVideo(call, result));
        addMethodHandler("getVideoAlbum", (call, result) -> handleGetVideoAlbum(call, result));

    }

    private void handleGetVideoInfo(MethodCall call, MethodChannel.Result result) {
        Map map = new HashMap();
        if (call == null || call.arguments == null) {
            // A duration of -1 marks a call with no arguments, or a path whose metadata cannot be
            // read.
            map.put("duration", -1);
            result.success(map);
            return;
        }
        String videoPath = call.argument("path");
        VideoUtils.VideoMeta meta = VideoUtils.readMeta(videoPath);
        if (meta == null) {
            map.put("duration", -1);
            result.success(map);
            return;
        }
        // The angle is passed on as read, and width and height are not swapped for rotation here,
        // unlike in dealVideo.
        map.put("duration", meta.duration);
        map.put("angle", meta.angle);
        map.put("width", meta.width);
        map.put("height", meta.height);
        result.success(map);
    }

    private void handleGetVideoAlbum(MethodCall call, MethodChannel.Result result) {
        Map map = new HashMap();

        if (call == null || call.arguments == null) {
            map.put("albumPath", "");
            result.success(map);
            return;
        }
        String videoPath = call.argument("path");
        // The millisecond timestamp and ".jpg" are concatenated directly onto the base directory
        // string, with no separator added.
        String jpgPath = StoragePaths.getBaseDir() + System.currentTimeMillis() + ".jpg";
        File dstFile = new File(jpgPath);
        if (!dstFile.exists()) {
            try {
                // A failure to create the file is only logged; saveAlbumFrame still runs with the
                // same path.
                dstFile.createNewFile();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        boolean success = VideoUtils.saveAlbumFrame(videoPath, jpgPath);
        // Both checks are needed because the empty file created above already exists; only a frame
        // that was actually written gives a non-zero length.
        if (success && dstFile.length() > 0) {
            map.put("albumPath", jpgPath);
            result.success(map);
        } else {
            map.put("albumPath", "");
            result.success(map);
        }

    }

    /**
     * 处理视频方法
     */
    private void handleDealVideo(MethodCall call, MethodChannel.Result result) {
        // With no arguments there is nothing to convert.
        if (call == null || call.arguments == null) {
            Map map = new HashMap();
            map.put("outputVideoPath", "");
            result.success(map);
            return;
        }
        String inputVideoPath = call.argument("path");
        // Built the same way as the album path, with an ".mp4" suffix.
        String outputVideoPath = StoragePaths.getBaseDir() + System.currentTimeMillis() + ".mp4";
        File dstFile = new File(outputVideoPath);
        if (!dstFile.exists()) {
            try {
                dstFile.createNewFile();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // Encoding runs off the calling thread; result is answered only from the runnable posted
        // at the end.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {


                File dstFile = new File(outputVideoPath);
                if (!dstFile.exists()) {
                    try {
                        dstFile.createNewFile();
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                int mVideoWidth = (int) VideoProbe.getWidth(inputVideoPath);
                int mVideoHeight = (int) VideoProbe.getHeight(inputVideoPath);
                // The duration is probed, but its value is discarded.
                VideoProbe.getDuration(inputVideoPath);
                VideoUtils.VideoMeta meta = VideoUtils.readMeta(inputVideoPath);
                int angle = 0;
                if (meta != null) {
                    angle = meta.angle;
                    // Normalises angles of a full turn or more, e.g. 450 becomes 90. A negative
                    // angle such as -90 stays -90 and causes no swap.
                    angle %= 360;
                }
                // A 1920x1080 source tagged 90 degrees is treated as 1080 wide and 1920 high.
                if (angle == 90 || angle == 270) {
                    int temp = mVideoHeight;
                    mVideoHeight = mVideoWidth;
                    mVideoWidth = temp;
                }
                int bitrate = 1280;
                if (mVideoWidth > 0 && mVideoHeight > 0) {
                    // The float expression height / width * width comes back to roughly the
                    // height. For 1080 wide and 1920 high it gives 1920; the int cast then
                    // truncates.
                    bitrate = (int) (1.0f * mVideoHeight / mVideoWidth * mVideoWidth);
                } else {
                    // When probing yields no size, the width falls back to 720 and the bitrate
                    // keeps its starting value of 1280.
                    mVideoWidth = 720;
                }
                // Both values are rounded up to an even number, e.g. 721 becomes 722.
                if (mVideoWidth % 2 != 0) {
                    mVideoWidth += 1;
                }
                if (bitrate % 2 != 0) {
                    bitrate += 1;
                }
                VideoManager videoManager = new VideoManager(AppContext.getContext());
                boolean isDeal = videoManager.convertVideoMp4(inputVideoPath, outputVideoPath, mVideoWidth, bitrate,
                        5 * 1000, 24, 48);

                // The manager is released in both steps before the output file is read.
                videoManager.release();

                videoManager.finalRelease();
                Map map = new HashMap();

                if (isDeal) {

                    File file = new File(outputVideoPath);
                    byte[] bytes = FileUtils.readBytes(file);
                    String md5 = "";
                    try {
                        // The value stored under "md5" is the Base64 text of the whole output
                        // file. If an Error is thrown, for example while encoding a large file,
                        // the value stays an empty string.
                        md5 = Base64.encodeToString(bytes, Base64.NO_WRAP);
                    } catch (Error e) {
                    }

                    map.put("outputVideoPath", outputVideoPath);
                    map.put("type", "mp4");
                    // The size in bytes of the converted file.
                    map.put("length", file.length());
                    map.put("md5", md5);
                } else {
                    // After a failed conversion, the empty file created earlier is left in place.
                    map.put("outputVideoPath", "");
                }
                // The reply goes out on the main thread, also when the activity is gone.
                new Handler(Looper.getMainLooper()).post(() -> result.success(map));
            }
        });
        thread.start();

    }
}
