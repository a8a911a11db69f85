/*
 * Callback that receives a delivered message's id, two integer arguments and payload.
 */
package com.quavatro.cyvozo.mechanism.message;

@Deprecated
public interface MessageListener {
    public void onMessage(int what, int arg1, int arg2, Object payload);
}
