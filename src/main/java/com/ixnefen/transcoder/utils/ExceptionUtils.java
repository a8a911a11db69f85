/*
 * Renders a throwable's full printed stack trace, causes included, into a String.
 */
package com.ixnefen.transcoder.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtils {
  private ExceptionUtils() {
  }

  public static String getStackTrace(Throwable t) {
    StringWriter writer = new StringWriter();
    t.printStackTrace(new PrintWriter(writer));
    return writer.toString();
  }
}
