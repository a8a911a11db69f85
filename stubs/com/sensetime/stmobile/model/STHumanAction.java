// Stand-in for SenseTime's STHumanAction (a face/hand detection SDK, not served): the detection result
// that the player hands on from stream SEI data, read by Gson.
package com.sensetime.stmobile.model;

public class STHumanAction {
    public int handCount;
    public STMobileHand[] hands;
    public STMobile106[] faces;

    public STMobile106[] getMobileFaces() {
        return faces;
    }

    /** One detected hand; handAction holds the gesture flags. */
    public static class STMobileHand {
        public long handAction;
    }
}
