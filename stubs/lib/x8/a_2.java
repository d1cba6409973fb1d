// Stands in for the camera scan library's Analyzer (CameraScan, not usable here: it needs
// androidx.camera, which Maven Central does not serve): reads one camera frame.
package x8;

import com.google.zxing.LuminanceSource;

public interface a_2<T> {
    /** The result found in the frame, or null. */
    w8.a_2<T> analyze(LuminanceSource frame);
}
