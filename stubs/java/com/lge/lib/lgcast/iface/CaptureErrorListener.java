// Stand-in for a class of the LG screen-capture library that the tree lacks (not served; written for this project
// from its callers in com/lge/lib/lgcast).
package com.lge.lib.lgcast.iface;

public interface CaptureErrorListener {
    void onError();
}
