// Stand-in for the push library's native event tracking (PSJNILib): it records the calls.
package com.ixnefen.transcoder;

import java.util.ArrayList;
import java.util.List;

public class PSJNILib {
  /** Each call as {sinkId, event, ms}. */
  public static final List<long[]> trackedEvents = new ArrayList<>();

  public static synchronized void InsertEventTrackingData2(int sinkId, int event, long ms) {
    trackedEvents.add(new long[] {sinkId, event, ms});
  }
}
