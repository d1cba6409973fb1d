// Stands in for CameraScan's Analyzer (com.github.jenly1314:camera-scan; Maven Central serves it but
// not its dependencies logx and androidx.camera, whose ImageProxy frames the real one reads): reads
// one luminance frame of the camera stand-in.
package com.king.camera.scan.analyze;

import com.google.zxing.LuminanceSource;

import com.king.camera.scan.AnalyzeResult;

/**
 * Returns directly; CameraScan's analyzer reports through a listener.
 */
public interface Analyzer<T> {
    /** The result found in the frame, or null. */
    AnalyzeResult<T> analyze(LuminanceSource frame);
}
