/*
 * Describes one outgoing command: a UInt16 command code, a JSON payload and delivery settings,
 * assembled through RequestBuilder with defaults. Every field is final except listener, which is
 * volatile so it can be swapped after building and the change seen by other threads.
 */
package com.wellara.conn.extend.request;

import android.support.annotation.NonNull;

import com.wellara.conn.core.uint.UInt16;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class ConnRequest {
  @NonNull
  public final JSONObject payload;
  @NonNull
  public final UInt16 cmd;

  @NonNull
  public volatile ErrorCallback listener;

  public final String tag;
  public final int retryCount;
  public final boolean needAck;
  public final int timeoutSec;
  public final int priority;

  ConnRequest(@NonNull UInt16 cmd,
              @NonNull JSONObject payload,
              @NonNull ErrorCallback listener,
              String tag,
              int retryCount,
              boolean needAck,
              int timeoutSec,
              int priority) {
    this.payload = payload;
    this.cmd = cmd;
    this.listener = listener;
    this.tag = tag;
    this.retryCount = retryCount;
    this.needAck = needAck;
    this.timeoutSec = timeoutSec;
    this.priority = priority;
  }

  public static RequestBuilder create(@NonNull UInt16 cmd, @NonNull JSONObject payload) {
    return new RequestBuilder(cmd, payload);
  }

  public static class RequestBuilder {
    /**
     * This counter is shared by all builders, so each builder in the process gets a distinct tag
     * number.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(0);

    @NonNull
    private final UInt16 cmd;

    @NonNull
    private final JSONObject payload;

    /**
     * These are the defaults: no ack, 3 retries, priority 1 and a 3-second timeout. The listener
     * starts as the no-op callback, so it is never null.
     */
    private boolean needAck = false;
    private int retryCount = 3;
    private int priority = 1;
    private int timeoutSec = 3;
    /**
     * The tag is taken when the builder is created, so the counter advances even if build is never
     * called. For example, the first builder gets conn-msg-0.
     */
    private String tag = generateTag();
    private ErrorCallback listener = ErrorCallback.NONE;

    RequestBuilder(@NonNull UInt16 cmd, @NonNull JSONObject payload) {
      this.cmd = cmd;
      this.payload = payload;
    }

    private String generateTag() {
      return "conn-msg-" + idCounter.getAndIncrement();
    }

    public ConnRequest build() {
      // Each call makes a new request that shares the same payload object and tag.
      return new ConnRequest(cmd, payload, listener, tag, timeoutSec, needAck, retryCount, priority);
    }
  }
}
