// Stands in for the QR scan library's DecodeFormatManager (ZXingLite): c is the QR-code-only hints.
package b9;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class c_2 {
    public static final Map<DecodeHintType, Object> c = new EnumMap<>(DecodeHintType.class);

    static {
        c.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        c.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        c.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }
}
