/*
 * Wraps an action with no inputs and no result behind one method.
 */
package com.ixnefen.transcoder.functions;

/** A callback without arguments. */
public interface Action0 {
  void call();
}
