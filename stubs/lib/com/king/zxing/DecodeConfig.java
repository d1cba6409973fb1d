// Stands in for ZXingLite's DecodeConfig (com.github.jenly1314:zxing-lite; Maven Central serves it but
// not its dependencies viewfinderview, logx and androidx.camera): the hints, full-area scan, the scan
// area's ratio and its vertical/horizontal offset.
package com.king.zxing;

import com.google.zxing.DecodeHintType;

import java.util.Map;

public class DecodeConfig {
    public static final float DEFAULT_AREA_RECT_RATIO = 0.8f;

    /**
     * These fields are public here and are read directly; ZXingLite's DecodeConfig keeps them
     * private behind getters.
     */
    public Map<DecodeHintType, Object> hints = DecodeFormatManager.QR_CODE_HINTS;
    public boolean isFullAreaScan;
    public float areaRectRatio = DEFAULT_AREA_RECT_RATIO;
    public int areaRectVerticalOffset;
    public int areaRectHorizontalOffset;

    public DecodeConfig setHints(Map<DecodeHintType, Object> hints) {
        this.hints = hints;
        return this;
    }

    public DecodeConfig setFullAreaScan(boolean fullAreaScan) {
        this.isFullAreaScan = fullAreaScan;
        return this;
    }

    public DecodeConfig setAreaRectRatio(float areaRectRatio) {
        this.areaRectRatio = areaRectRatio;
        return this;
    }

    public DecodeConfig setAreaRectVerticalOffset(int areaRectVerticalOffset) {
        this.areaRectVerticalOffset = areaRectVerticalOffset;
        return this;
    }

    public DecodeConfig setAreaRectHorizontalOffset(int areaRectHorizontalOffset) {
        this.areaRectHorizontalOffset = areaRectHorizontalOffset;
        return this;
    }
}
