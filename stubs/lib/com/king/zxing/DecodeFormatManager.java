// Stands in for ZXingLite's DecodeFormatManager (com.github.jenly1314:zxing-lite; Maven Central serves
// it but not its dependencies viewfinderview, logx and androidx.camera): QR_CODE_HINTS.
package com.king.zxing;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class DecodeFormatManager {
    /**
     * Only QR_CODE_HINTS exists here; ZXingLite's class also offers ALL_HINTS and DEFAULT_HINTS.
     */
    public static final Map<DecodeHintType, Object> QR_CODE_HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        QR_CODE_HINTS.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        QR_CODE_HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        QR_CODE_HINTS.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }
}
