package com.quavatro.meelivevideo.thirdparty;

/** Marks what a third-party effect runs frames through (its processing side). */
public interface ISuperServerProxy {
}
