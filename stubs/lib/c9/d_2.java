// Stands in for the QR scan library's QRCodeAnalyzer (ZXingLite): decodes the scan area of a frame
// with zxing's QRCodeReader.
package c9;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import b9.b_2;

public class d_2 implements x8.a_2<Result> {
    private final b_2 config;
    private final QRCodeReader reader = new QRCodeReader();

    public d_2(b_2 config) {
        this.config = config;
    }

    @Override
    public w8.a_2<Result> analyze(LuminanceSource frame) {
        LuminanceSource source = frame;
        if (!config.fullAreaScan && frame.isCropSupported()) {
            // a centred square of areaRectRatio of the shorter side, moved by the offsets
            int width = frame.getWidth();
            int height = frame.getHeight();
            int size = (int) (Math.min(width, height) * config.areaRectRatio);
            int left = Math.max(0, Math.min(width - size, (width - size) / 2 + config.horizontalOffset));
            int top = Math.max(0, Math.min(height - size, (height - size) / 2 + config.verticalOffset));
            source = frame.crop(left, top, size, size);
        }
        try {
            return new w8.a_2<>(reader.decode(new BinaryBitmap(new HybridBinarizer(source)), config.hints));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
