/*
 * Redeclares run as abstract, so every subclass must supply it; cancel comes from TimerTask.
 */
package com.quavatro.cyvozo.base.utils.concurrent.timer;

import java.util.TimerTask;

/**
 * A task that a PeriodicTimer runs again and again.
 */
public abstract class PeriodicTask extends TimerTask {
    @Override
    public abstract void run();
}
