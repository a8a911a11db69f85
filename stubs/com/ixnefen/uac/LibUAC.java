// Stand-in for the native USB audio library (LibUAC): no device, so it only keeps the callbacks.
package com.ixnefen.uac;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LibUAC {
  public interface Callback {
    void onUacError(int code);

    void onUacDeviceAvailable();
  }

  public static final List<Callback> callbacks = new CopyOnWriteArrayList<>();

  public static void addCallback(Callback callback) {
    callbacks.add(callback);
  }

  public static void removeCallback(Callback callback) {
    callbacks.remove(callback);
  }
}
