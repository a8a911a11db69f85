/*
 * Maps numeric codes to short text for log lines; an unknown code falls back to a label and its
 * number, for example "action 7".
 */
package com.ixnefen.transcoder.utils;

import java.util.Locale;

/** Readable names of the codes that the transcoder logs. */
public final class LogUtil {
  private LogUtil() {
  }

  public static String stopAction(int action) {
    switch (action) {
      case 0: return "pause";
      case 1: return "disable video";
      case 2: return "none";
      default: return "action " + action;
    }
  }

  public static String stopReason(int reason) {
    // Only reason 1 has a name; every other reason prints as its number.
    return reason == 1 ? "stop all" : "reason " + reason;
  }

  public static String tcsMode(int mode) {
    return "mode " + mode;
  }

  public static String mediaType(int type) {
    switch (type) {
      case 1: return "camera";
      case 2: return "audio";
      case 3: return "screen";
      default: return "type " + type;
    }
  }

  public static String uacErr(int code) {
    return "uac error " + code;
  }

  public static String string(float value, int decimals) {
    // Locale.US keeps the decimal point a dot; e.g. string(1.256f, 2) gives "1.26".
    return String.format(Locale.US, "%." + decimals + "f", value);
  }
}
