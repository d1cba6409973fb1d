// Stands in for the AMap location SDK's AMapLocationClientOption: H() once location, G() need
// address, D() mock locations allowed, setInterval() for continuous location.
package com.amap.api.location;

public class c_2 {
    boolean onceLocation;
    boolean needAddress = true;
    boolean mockEnable;
    long interval = 2000;

    public c_2 H(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public c_2 G(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public c_2 D(boolean mockEnable) {
        this.mockEnable = mockEnable;
        return this;
    }

    public c_2 setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
