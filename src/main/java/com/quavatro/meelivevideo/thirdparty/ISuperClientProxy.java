package com.quavatro.meelivevideo.thirdparty;

/** Marks what a third-party effect hands settings to (its parameter side). */
public interface ISuperClientProxy {
}
