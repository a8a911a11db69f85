// Stand-in for WebRTC's ThreadUtils (com.ixnefen.third_party): run a task on another thread and
// wait for it with a time limit.
package com.ixnefen.third_party;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {
  /** Runs the task on the executor and returns its result, or null after timeoutMs. */
  public static <V> V invokeAtFrontUninterruptibly(String name, ExecutorService executor,
      long timeoutMs, Callable<V> task) throws Exception {
    try {
      return executor.submit(task).get(timeoutMs, TimeUnit.MILLISECONDS);
    } catch (java.util.concurrent.TimeoutException e) {
      return null;
    } catch (java.util.concurrent.ExecutionException e) {
      throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
    }
  }

  /** Runs the task first on the handler's thread (inline when already there), waiting at most timeoutMs. */
  public static void invokeAtFrontUninterruptibly(String name, Handler handler, long timeoutMs,
      Runnable task) {
    if (Looper.myLooper() == handler.getLooper()) {
      task.run();
      return;
    }
    // An exception from the task stays on the handler's thread, so the caller returns normally,
    // unlike WebRTC's ThreadUtils, which rethrows it to the caller.
    CountDownLatch done = new CountDownLatch(1);
    boolean posted = handler.postAtFrontOfQueue(() -> {
      try {
        task.run();
      } finally {
        done.countDown();
      }
    });
    if (posted) {
      awaitUninterruptibly(done, timeoutMs);
    }
  }

  public static boolean awaitUninterruptibly(CountDownLatch latch, long timeoutMs) {
    long end = System.currentTimeMillis() + timeoutMs;
    boolean interrupted = false;
    try {
      while (true) {
        try {
          return latch.await(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
          interrupted = true;
        }
      }
    } finally {
      if (interrupted) {
        Thread.currentThread().interrupt();
      }
    }
  }
}
