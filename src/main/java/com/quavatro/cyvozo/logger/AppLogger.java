/*
 * Writes every message to logcat at once. When a files directory is known, it also appends the
 * message with a timestamp and level letter to app.log on one background thread, so file order
 * follows call order and callers do not wait on disk. The instance is made lazily on first write.
 * If AppContext has no context yet, logDir stays null for the life of the process and only logcat
 * is written. format accepts both printf-style calls and tag-plus-message calls.
 */
package com.quavatro.cyvozo.logger;

import android.content.Context;
import android.util.Log;

import com.quavatro.cyvozo.base.utils.AppContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app log: each line goes to logcat and is appended to {@code app.log} in {@link #logDir},
 * the directory that log upload sends. A call takes either a format and its arguments, or a tag
 * and a message.
 */
public final class AppLogger {
    private static final String TAG = "AppLogger";
    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully built
     * instance.
     */
    private static volatile AppLogger instance;

    public final String logDir;
    /**
     * A daemon thread, so queued lines do not keep the process alive; lines still queued when it
     * ends can be lost.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "AppLogger");
        thread.setDaemon(true);
        return thread;
    });

    private AppLogger(String logDir) {
        this.logDir = logDir;
    }

    public static AppLogger getInstance() {
        if (instance == null) {
            synchronized (AppLogger.class) {
                if (instance == null) {
                    Context context = AppContext.getContext();
                    // A null directory is kept too. The instance is built only once, so a logger
                    // created before the context exists never writes a file.
                    instance = new AppLogger(context == null ? null
                            : new File(context.getFilesDir(), "log").getAbsolutePath());
                }
            }
        }
        return instance;
    }

    public static void log(String format, Object... args) {
        write(Log.INFO, format(format, args));
    }

    public static void logFormat(String format, Object... args) {
        write(Log.INFO, format(format, args));
    }

    public static void d(String message) {
        write(Log.DEBUG, message);
    }

    public static void debug(String format, Object... args) {
        write(Log.DEBUG, format(format, args));
    }

    public static void info(String format, Object... args) {
        write(Log.INFO, format(format, args));
    }

    public static void warn(String format, Object... args) {
        write(Log.WARN, format(format, args));
    }

    public static void error(String format, Object... args) {
        write(Log.ERROR, format(format, args));
    }

    public static void error(Throwable t, String message) {
        write(Log.ERROR, message + "\n" + Log.getStackTraceString(t));
    }

    public static void logTrace(Throwable t, String tag, Object message) {
        write(Log.INFO, tag + ": " + message + "\n" + Log.getStackTraceString(t));
    }

    /** A format with '%' is filled in; otherwise the arguments follow the first text, as tag and message. */
    static String format(String format, Object... args) {
        // With no arguments the text is used as it is, even if it contains '%', and null becomes
        // "null".
        if (args == null || args.length == 0) {
            return String.valueOf(format);
        }
        // Locale.US keeps numbers alike on every device. For example, format("uid %d", 5) gives
        // "uid 5", and format("Login", "ok", 3) has no '%', so it gives "Login: ok: 3".
        // format("%d", "x") throws IllegalFormatConversionException and falls back to "%d: x".
        if (format != null && format.indexOf('%') >= 0) {
            try {
                return String.format(Locale.US, format, args);
            } catch (IllegalFormatException ignored) {
                // falls back to joining
            }
        }
        StringBuilder sb = new StringBuilder(String.valueOf(format));
        for (Object arg : args) {
            sb.append(": ").append(arg);
        }
        return sb.toString();
    }

    private static void write(int priority, String message) {
        // Logcat comes first, so the message appears there even when no file is written.
        Log.println(priority, TAG, String.valueOf(message));
        final AppLogger logger = getInstance();
        if (logger.logDir == null) {
            return;
        }
        // A new SimpleDateFormat per call, because the class is not thread-safe; the time is taken
        // on the calling thread, when the call happened. Priority minus VERBOSE, clamped to 0..4,
        // picks the letter: VERBOSE 2 gives V, DEBUG 3 D, INFO 4 I, WARN 5 W, ERROR 6 E, and
        // ASSERT 7 also E.
        final String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + "VDIWE".charAt(Math.max(0, Math.min(4, priority - Log.VERBOSE))) + " " + message + "\n";
        logger.writer.execute(() -> {
            File dir = new File(logger.logDir);
            // Remade on every write, so a deleted log directory returns with the next line. If it
            // cannot be made, FileWriter throws and the warning below goes to logcat.
            dir.mkdirs();
            // Opened in append mode and closed after each line, so every line reaches the file
            // before the next one and nothing stays buffered.
            try (Writer out = new FileWriter(new File(dir, "app.log"), true)) {
                out.write(line);
            } catch (IOException e) {
                // Goes only to logcat, not through write, so a failing file cannot queue more
                // writes that fail the same way.
                Log.w(TAG, "cannot write log", e);
            }
        });
    }
}
