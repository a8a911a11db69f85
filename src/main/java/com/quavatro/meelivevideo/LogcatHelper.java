/*
 * Sends each SDK log line to three places in turn: logcat, SDKToolkit's log and, when a log
 * directory is set, an appended file. One shared instance, made on first use, serves all callers.
 * Writes are serialized, so lines from different threads stay whole.
 */
package com.quavatro.meelivevideo;

import android.content.Context;
import android.util.Log;

import com.quavatro.meelivevideo.utilities.SDKToolkit;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The SDK's log: each line goes to logcat, to the SDK log listener and, once VideoManager.mLogPath is set,
 * to sdk.log in that directory.
 */
public class LogcatHelper {
    private static LogcatHelper instance;

    private LogcatHelper() {
    }

    /**
     * The context is not read, which is why callers such as QualityAssurancePoly can pass null.
     */
    public static synchronized LogcatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatHelper();
        }
        return instance;
    }

    public synchronized void addLogString(String line) {
        Log.i("LogcatHelper", line);
        SDKToolkit.log(line);
        if (VideoManager.mLogPath == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(VideoManager.mLogPath, "sdk.log"), true)) {
            writer.write(System.currentTimeMillis() + " " + line + "\n");
        } catch (IOException e) {
            Log.w("LogcatHelper", "log file not written: " + e.getMessage());
        }
    }
}
