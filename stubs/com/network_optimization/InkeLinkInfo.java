// Stand-in for the network_optimization library's link result (a native DNS/ping optimiser, not served).
package com.network_optimization;

public class InkeLinkInfo {
    public String pingDebugInfo = "<off>";
    /** 0 bans optimising, 1 means none: neither rebuilds the stream URL. */
    public int optimalLevel = 1;
    public String optimalIp = "";
}
