// Stand-in for the Baidu location SDK's listener (com.baidu.location), which no registry serves:
// receives LocationClient's results.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
