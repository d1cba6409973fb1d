// Stands in for media3's EventLogger (androidx.media3, not on Maven Central): logs the player's
// events.
package x1;

import android.util.Log;

import f1.i0_2;
import f1.k0_2;
import f1.s0_2;

public class a_2 implements k0_2.d_2 {
    private static final String TAG = "EventLogger";

    @Override
    public void W(s0_2 videoSize) {
        Log.d(TAG, "videoSize [" + videoSize.width + ", " + videoSize.height + "]");
    }

    @Override
    public void Z(int playbackState) {
        Log.d(TAG, "state [" + playbackState + "]");
    }

    @Override
    public void P(i0_2 error) {
        Log.e(TAG, "playerFailed [" + error.a + "]", error);
    }
}
