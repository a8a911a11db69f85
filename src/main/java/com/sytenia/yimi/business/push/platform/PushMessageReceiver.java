/*
 * Turns one kind of broadcast into a call to the pass-through message handler.
 */
package com.sytenia.yimi.business.push.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytenia.yimi.business.push.base.passthrough.PushMessageHandler;
import com.sytenia.yimi.business.push.platform.channel.PushChannelConfig;

/**
 * Receives a pass-through message from the push channel (action MESSAGE, the JSON in extra
 * "message") and hands it to PushMessageHandler with the channel's track code as its source.
 */
public class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.sytenia.yimi.push.MESSAGE";
    public static final String EXTRA_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant comes first, so a broadcast with no action gives false instead of throwing
        // NullPointerException.
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            // A missing extra is passed on as null. The track code is read when the broadcast
            // arrives, so it follows whatever PushChannelConfig.init chose last.
            PushMessageHandler.handleMessage(intent.getStringExtra(EXTRA_MESSAGE),
                    String.valueOf(PushChannelConfig.getChannel().trackCode));
        }
    }
}
