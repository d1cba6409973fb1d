// Stands in for ZXingLite's QRCodeAnalyzer (com.github.jenly1314:zxing-lite; Maven Central serves it
// but not its dependencies viewfinderview, logx and androidx.camera, whose ImageProxy frames the real
// analyzer reads): analyze() decodes the scan area of a luminance frame with zxing's QRCodeReader.
package com.king.zxing.analyze;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.king.camera.scan.AnalyzeResult;
import com.king.camera.scan.analyze.Analyzer;
import com.king.zxing.DecodeConfig;

public class QRCodeAnalyzer implements Analyzer<Result> {
    private final DecodeConfig config;
    private final QRCodeReader reader = new QRCodeReader();

    public QRCodeAnalyzer(DecodeConfig config) {
        this.config = config;
    }

    @Override
    public AnalyzeResult<Result> analyze(LuminanceSource frame) {
        LuminanceSource source = frame;
        if (!config.isFullAreaScan && frame.isCropSupported()) {
            // a centred square of areaRectRatio of the shorter side, moved by the offsets
            int width = frame.getWidth();
            int height = frame.getHeight();
            int size = (int) (Math.min(width, height) * config.areaRectRatio);
            int left = Math.max(0, Math.min(width - size, (width - size) / 2 + config.areaRectHorizontalOffset));
            int top = Math.max(0, Math.min(height - size, (height - size) / 2 + config.areaRectVerticalOffset));
            source = frame.crop(left, top, size, size);
        }
        try {
            // One HybridBinarizer pass only; ZXingLite's analyzer retries with
            // GlobalHistogramBinarizer when multi-decode is on.
            return new AnalyzeResult<>(reader.decode(new BinaryBitmap(new HybridBinarizer(source)), config.hints));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
