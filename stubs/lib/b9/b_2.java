// Stands in for the QR scan library's DecodeConfig (ZXingLite, needs androidx.camera, which Maven
// Central does not serve): p hints, o full-area scan, m area ratio, n/l vertical/horizontal
// offset of the scan area.
package b9;

import com.google.zxing.DecodeHintType;

import java.util.Map;

public class b_2 {
    public Map<DecodeHintType, Object> hints = c_2.c;
    public boolean fullAreaScan;
    public float areaRectRatio = 0.8f;
    public int verticalOffset;
    public int horizontalOffset;

    public b_2 p(Map<DecodeHintType, Object> hints) {
        this.hints = hints;
        return this;
    }

    public b_2 o(boolean fullAreaScan) {
        this.fullAreaScan = fullAreaScan;
        return this;
    }

    public b_2 m(float areaRectRatio) {
        this.areaRectRatio = areaRectRatio;
        return this;
    }

    public b_2 n(int verticalOffset) {
        this.verticalOffset = verticalOffset;
        return this;
    }

    public b_2 l(int horizontalOffset) {
        this.horizontalOffset = horizontalOffset;
        return this;
    }
}
