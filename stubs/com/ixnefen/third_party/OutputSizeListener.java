// Stand-in for the WebRTC-like output size listener (com.ixnefen.third_party): no member is used.
package com.ixnefen.third_party;

public interface OutputSizeListener {
}
