// Stand-in for the device-risk SDK's AppContextProvider (com.ishumei, not served): the application
// context that the SDK's tracker database opens with; the host sets it.
package com.ishumei.app;

import android.content.Context;

public class AppContextProvider {
    public static Context context;
}
