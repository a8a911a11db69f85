/*
 * Java side of a native network-diagnostics engine. The class loads its native libraries on first
 * use, and each instance owns a handle to a native engine created in the constructor. The private
 * native methods take that handle as engineRef and return an InkeInspectorCode. The @Keep methods
 * form the callback path: they sample interface traffic through the instance's NicSpeedMonitor,
 * read the computed speeds, hand display results to a UiListener and forward tracking data.
 * Display and tracking callbacks are queued on executors instead of running on the calling thread.
 */
package com.wellara.inkenetinspector;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络监控: Java<--->jni回调设计
 */
public class InkeNetInspector {

  public interface UiListener {
    void onDisplayInfo(@NonNull String info, @NonNull InkeInspectorType type, boolean failed, InkeNetInspector inspector, Object owner);
  }

  public enum InkeInspectorType {
    CpuFreq,
    Ping,
    TraceRoute,
    HttpUpload,
    HttpDownload,
    NICSpeed,
    MetricBandwidth,
    MaxValue
  }

  public enum InkeInspectorCode {
    OK,
    Error,
    LibraryDisabled,
    InstanceReferenceInvalid,
    MaxValue
  }

  /**
   * Held weakly so the inspector does not keep the listener or its owner alive; both are resolved
   * again each time a display task runs.
   */
  protected WeakReference<UiListener> listener = null;
  protected WeakReference<Object> owner = null;

  /**
   * cppInstance: 保存真正对外工具类在Cpp层时的 *引用*
   */
  private long cppInstance = 0;

  private NicSpeedMonitor nicMonitor = new NicSpeedMonitor();

  private ExecutorService uiExecutor = Executors.newCachedThreadPool();

  //数据分析部分
  private static ExecutorService trackingExecutor;

  static {
    // Runs once per class load; a missing library throws UnsatisfiedLinkError here, before any
    // native method can be used.
    System.loadLibrary("c++_shared");
    System.loadLibrary("CommonSDKModule");
    System.loadLibrary("InkeNetInspector");
    trackingExecutor = Executors.newCachedThreadPool();
  }

  public InkeNetInspector() throws Exception {
    this.cppInstance = createNativeInstance();
    // A handle at or below 1,000,000 is treated as a failed native creation and the constructor
    // throws, so a constructed instance always holds a handle above that value.
    if (this.uiExecutor == null || this.cppInstance <= 1000 * 1000) {
      throw new Exception("create instance failed");
    }
  }

  public static native void setLibraryEnable(boolean enable);

  //返回actual版本信息
  public static native String libraryVersion();

  //创建cpp测试实例
  private native long createNativeInstance();

  private native void releaseNativeInstance(long engineRef);

  private native InkeInspectorCode calculateCpuFreq(long engineRef);

  private native InkeInspectorCode ping(long engineRef, @NonNull String host, int times, int timeout);

  private native InkeInspectorCode traceRoute(long engineRef, @NonNull String host);

  private native InkeInspectorCode httpUpload(long engineRef, @NonNull String host, int speeds, int times, int timeout);

  private native InkeInspectorCode httpDownload(long engineRef, @NonNull String host, int speeds, int times, int timeout);

  private native InkeInspectorCode startNICSpeedMonitor(long engineRef);

  private native InkeInspectorCode stopNICSpeedMonitor(long engineRef);

  private native InkeInspectorCode metricBasicBandwidth(long engineRef, @NonNull String domain);


  //------------------------------------------------------------
  //cpp-->java 回调方法

  @Keep
  private int driveNICSpeedMonitor() {
    // Advances the traffic sampler and passes back its code (0 or -1); -1 is also returned when
    // there is no monitor.
    if (nicMonitor != null) {
      return nicMonitor.sampleTraffic();
    } else {
      return -1;
    }
  }

  @Keep
  private String obtainNICSpeed() {
    String resultString = "0|0|0|0";

    if (nicMonitor != null) {
      // Uses the rates stored by the last successful sample, in the order other-up, other-down,
      // mobile-up, mobile-down.
      NicSpeedMonitor.SpeedSample sample = nicMonitor.getSpeeds();
      resultString = String.format(
        "",
        sample.otherUpload,
        sample.otherDownload,
        sample.mobileUpload,
        sample.mobileDownload
      );
    }

    return resultString;
  }

  @Keep
  private void transferUIDisplayInfo(String result, InkeInspectorType infoID, boolean failed) {
    // With no listener reference set the result is dropped; otherwise a task captures the three
    // values and is queued.
    if (this.uiExecutor != null && this.listener != null) {
      class UiTask implements Runnable {
        private String info = "";
        private InkeInspectorType type = InkeInspectorType.MaxValue;
        private boolean failed = false;

        public UiTask(String info, InkeInspectorType type, boolean failed) {
          this.info = info;
          this.type = type;
          this.failed = failed;
        }

        @Override
        public void run() {
          // Weak references are resolved only when the task runs, so a listener collected after
          // queueing is skipped and the owner may arrive as null.
          UiListener invokeListener = InkeNetInspector.this.listener != null ? InkeNetInspector.this.listener.get() : null;
          Object invokeOwner = InkeNetInspector.this.owner != null ? InkeNetInspector.this.owner.get() : null;

          if (invokeListener != null) {
            invokeListener.onDisplayInfo(this.info, this.type, this.failed, InkeNetInspector.this, invokeOwner);
          }
        }
      }

      // The cached pool can run successive tasks on different threads at the same time, so
      // listener calls are neither ordered nor on the main thread.
      this.uiExecutor.execute(new UiTask(result, infoID, failed));
    }
  }


  @Keep
  private static void transferTrackingData(String transferData, String url) {
    // Static, so it needs no instance; a null data string or url drops the record.
    if (InkeNetInspector.trackingExecutor != null &&
      transferData != null &&
      url != null
      ) {

      class TrackingTask implements Runnable {
        private String key = "";
        private String value = "";

        public TrackingTask(String key, String value) {
          this.key = key;
          this.value = value;
        }

        @Override
        public void run() {
          //send it
          try {
            // Looked up by name on every run. If the class or the static two-String method is
            // absent, or the call throws, the exception is swallowed and nothing is sent.
            Class<?> directorClass = Class.forName("com.quavatro.cyvozo.mechanism.log.LiveTrackers");
            Method director = directorClass.getMethod("sendMediaSdkPushResult", String.class, String.class);
            director.invoke(null, this.key, this.value);
          } catch (Exception e) {
            //NOP
          }
        }
      }

      // The data becomes the key and the url the value, matching the two String parameters of the
      // reflective call.
      InkeNetInspector.trackingExecutor.execute(new TrackingTask(transferData, url));
    }
  }
}
