/*
 * Stand-in for the Shuzilm device-id SDK. The query id is the device's ANDROID_ID; the open
 * anonymous id (OAID) is not available and comes back empty.
 */
package cn.shuzilm.core;

import android.content.Context;
import android.provider.Settings;

public class Main {

    public interface Listener {
        void handler(String id);
    }

    public static void init(Context context, String apiKey) {
    }

    public static void getQueryID(Context context, String channel, String message, int option, Listener listener) {
        listener.handler(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static void getOpenAnmsID(Context context, Listener listener) {
        listener.handler("");
    }
}
