// Stand-in for the network_optimization library (a native DNS/ping optimiser, not served): it measures
// nothing, so it reports no better link and every stream keeps the host its URL names.
package com.network_optimization;

public class NetworkLinkPreference {
    public static InkeLinkInfo getOptimalLinkResult(String streamUrl) {
        return new InkeLinkInfo();
    }

    /** No link was chosen, so there is no URL to rebuild. */
    public static String rebuildStreamURL(String streamUrl, String ip) {
        return "";
    }
}
