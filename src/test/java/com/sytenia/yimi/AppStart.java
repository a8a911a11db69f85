/*
 * Boots the app under Robolectric as its Android host would, then drives it with a line-based
 * script read from the file named by the script system property. The backend server starts once
 * per class. LauncherActivity is launched, and follow keeps moving the current activity to
 * whichever activity the previous one started. Each script line goes to a helper that acts on the
 * current activity or on the FlutterActivity's engine. After every line, the calls that native
 * code queued for Dart are printed. The fields current, flutter and flutterController carry this
 * state from line to line.
 */
package com.sytenia.yimi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import server.BackendServer;

/**
 * Starts the app as its Android host does, against the backend stand-in, and runs a script:
 * {@code mvn -q test -Dtest=AppStart -Dscript=FILE}. Robolectric creates InKeApplication from the
 * manifest and LauncherActivity is launched; script lines (# starts a comment):
 * <pre>
 * agree | decline                  answer the privacy dialog
 * call CHANNEL METHOD [JSON]       send a method call as Dart does and print the reply
 * view TYPE [JSON]                 create a platform view and print the channels it opened
 * intent ACTIVITY [KEY=VALUE ...]  start an activity (FlutterActivity gets it as a new intent)
 * idle MS                          run the main looper while MS milliseconds of real time pass
 * </pre>
 * Every call that native code sends to Dart is printed as it is seen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * One server serves the whole class: it starts before the test, stops after it, and prints its
     * base URL so output can be matched to it.
     */
    private static final BackendServer SERVER = new BackendServer();
    /**
     * The activity that script lines act on; follow and startActivity replace it as activities
     * start one another.
     */
    private Activity current;
    private FlutterActivity flutter;
    /**
     * Kept so that a later intent to FlutterActivity reaches the same instance through newIntent
     * instead of building a second one.
     */
    private ActivityController<FlutterActivity> flutterController;
    /**
     * Platform view ids start at 1 and grow by one for each view line.
     */
    private int nextViewId = 1;

    @BeforeClass
    public static void startServer() throws Exception {
        SERVER.start();
        System.out.println("backend stand-in at " + SERVER.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        SERVER.stop();
    }

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        // With no script property, the run only launches the app, follows its activity starts and
        // settles the looper.
        List<String> lines = script == null ? new ArrayList<>()
                : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8);
        // A device gives each app a native library folder; Robolectric leaves it unset, and Fresco's loader reads it.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = app.getApplicationInfo().dataDir;
        // setup() takes the activity through create, start and resume, so whatever it starts
        // during startup is already recorded when follow runs.
        current = Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        System.out.println("started " + current.getClass().getSimpleName());
        follow();
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // A limit of 4 keeps everything after the method name as one piece, so JSON arguments
            // may hold spaces. For example, "call ch m {"a": 1}" splits into call, ch, m and {"a":
            // 1}.
            String[] parts = line.split("\\s+", 4);
            switch (parts[0]) {
                case "agree":
                case "decline":
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    if (dialog == null || !dialog.isShowing()) {
                        System.out.println("no privacy dialog is showing");
                        break;
                    }
                    String id = parts[0].equals("agree") ? "btn_confirm" : "btn_cancel";
                    // The button is looked up by resource name at run time, so the dialog's layout
                    // must define ids named btn_confirm and btn_cancel.
                    dialog.findViewById(current.getResources().getIdentifier(id, "id", current.getPackageName())).performClick();
                    // Running the looper for 100 ms lets the click's handlers finish and any next
                    // activity start before follow looks for it.
                    idle(100);
                    follow();
                    break;
                case "call":
                    call(parts[1], parts[2], parts.length > 3 ? parse(parts[3]) : null);
                    break;
                case "view":
                    // A view line has one word fewer before its JSON, so it is split with a limit
                    // of 3.
                    String[] view = line.split("\\s+", 3);
                    view(view[1], view.length > 2 ? parse(view[2]) : null);
                    break;
                case "intent":
                    // Split without a limit, so that each KEY=VALUE pair is its own word.
                    intent(line.split("\\s+"));
                    break;
                case "idle":
                    idle(Long.parseLong(parts[1]));
                    break;
                default:
                    System.out.println("unknown script line: " + line);
            }
            // Printed after every line, unknown ones included, so each Dart-bound call appears
            // under the line that caused it.
            printSentToDart();
        }
        // A last pass lets work posted by the final line run, and prints its calls to Dart.
        idle(100);
        printSentToDart();
    }

    /** Follows the activity that the current one started, the way the system would. */
    private void follow() {
        // Started intents are drained from whichever activity is current at each step, so a chain
        // of starts is followed to its end.
        Intent next = shadowOf(current).getNextStartedActivity();
        while (next != null) {
            System.out.println("intent to " + next.getComponent().getClassName());
            startActivity(next);
            next = shadowOf(current).getNextStartedActivity();
        }
    }

    private void startActivity(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // A FlutterActivity that is already up receives the intent through newIntent and stays
            // current.
            if (type == FlutterActivity.class && flutterController != null) {
                flutterController.newIntent(intent);
                current = flutter;
            } else if (type == FlutterActivity.class) {
                flutterController = Robolectric.buildActivity(FlutterActivity.class, intent).setup();
                flutter = flutterController.get();
                current = flutter;
                System.out.println("FlutterActivity up: " + flutter.plugins.size() + " plugins attached");
            } else {
                current = Robolectric.buildActivity(type, intent).setup().get();
            }
        } catch (ClassNotFoundException e) {
            // A class name that does not load is reported, and the current activity stays as it
            // was.
            System.out.println("no activity " + intent.getComponent());
        }
    }

    private void intent(String[] words) {
        Intent intent = new Intent();
        // A bare name is taken to be in com.sytenia.yimi; a name with a dot is used as given. For
        // example, "intent FlutterActivity k=v" targets com.sytenia.yimi.FlutterActivity with the
        // string extra k set to v.
        intent.setClassName(current.getPackageName(), words[1].contains(".") ? words[1] : "com.sytenia.yimi." + words[1]);
        for (int i = 2; i < words.length; i++) {
            String[] kv = words[i].split("=", 2);
            // A word with no equals sign becomes an extra with an empty string value.
            intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
        }
        startActivity(intent);
        follow();
    }

    private BinaryMessenger messenger() {
        // Calls, views and printing all go through the FlutterActivity's engine, so an intent to
        // FlutterActivity must have been followed first.
        if (flutter == null) {
            throw new IllegalStateException("FlutterActivity is not up");
        }
        return flutter.getFlutterEngine().getDartExecutor();
    }

    private void call(String channel, String method, Object args) throws InterruptedException {
        CountDownLatch replied = new CountDownLatch(1);
        // The callback only counts down a latch, and the loop below keeps the main looper running
        // until it fires.
        messenger().send(channel, new MethodCall(method, args), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println("reply " + channel + "." + method + ": " + result);
                replied.countDown();
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println("reply " + channel + "." + method + ": error " + errorCode + " " + errorMessage);
                replied.countDown();
            }

            @Override
            public void notImplemented() {
                System.out.println("reply " + channel + "." + method + ": not implemented");
                replied.countDown();
            }
        });
        // Waits at most 50 rounds of 100 ms, about five seconds, running due main-looper tasks
        // through idle(0) between waits.
        for (int i = 0; i < 50 && !replied.await(100, TimeUnit.MILLISECONDS); i++) {
            idle(0);
        }
        if (replied.getCount() > 0) {
            System.out.println("no reply yet from " + channel + "." + method);
        }
    }

    private void view(String type, Object args) {
        // Channels are compared before and after createView, so the printed set holds only what
        // this view opened. Sorted sets keep the output order stable.
        TreeSet<String> before = new TreeSet<>(messenger().channels());
        int id = nextViewId++;
        android.view.View view = flutter.getFlutterEngine().getPlatformViewRegistry().createView(flutter, type, id, args).getView();
        TreeSet<String> opened = new TreeSet<>(messenger().channels());
        opened.removeAll(before);
        System.out.println("view " + type + " #" + id + " (" + (view == null ? "no view" : view.getClass().getSimpleName()) + "), channel " + opened);
    }

    /** Runs the main looper while MS of real time pass, so that replies from the network arrive. */
    private void idle(long ms) throws InterruptedException {
        // Each pass advances the looper clock by up to 50 ms and sleeps up to 50 ms of wall time,
        // so network threads get real time to answer. idle(100) takes about two passes. idle(0)
        // runs one pass that runs only tasks already due and does not sleep.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(ms, 50)));
            Thread.sleep(Math.max(0, Math.min(50, end - System.currentTimeMillis())));
        } while (System.currentTimeMillis() < end);
    }

    private void printSentToDart() {
        // Before FlutterActivity is up there is no messenger, and messenger() would throw.
        if (flutter == null) {
            return;
        }
        for (Map.Entry<String, MethodCall> sent : messenger().takeSentToDart()) {
            System.out.println("to Dart " + sent.getKey() + "." + sent.getValue().method + ": " + sent.getValue().arguments);
        }
    }

    /** JSON into the values Dart's codec hands to Java: Map, List, Integer/Long, Double, String, Boolean, null. */
    private static Object parse(String json) throws Exception {
        // Wrapping the text in brackets lets a bare scalar parse as well as an object: "5" becomes
        // [5], whose first element is the Integer 5.
        return toJava(new JSONArray("[" + json + "]").get(0));
    }

    /**
     * Converts recursively, so nested objects and arrays become nested HashMaps and ArrayLists.
     */
    private static Object toJava(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        // JSON null arrives as the JSONObject.NULL sentinel and becomes Java null; other scalars
        // pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
