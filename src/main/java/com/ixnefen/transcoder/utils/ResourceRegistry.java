/*
 * release has an empty body, so calling it at any time has no effect.
 */
package com.ixnefen.transcoder.utils;

/** What the core releases last on destroy; nothing is registered with it so far. */
public class ResourceRegistry {
  public void release() {
  }
}
