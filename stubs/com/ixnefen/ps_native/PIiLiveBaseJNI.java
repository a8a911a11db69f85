// Stand-in for the native live base library (PIiLiveBaseJNI): no clock offset.
package com.ixnefen.ps_native;

public class PIiLiveBaseJNI {
  public static long getPzvt() {
    return 0;
  }
}
