// Stands in for media3's Player (androidx.media3, not on Maven Central): the playback states and
// d_2, the Player.Listener (W video size, Z playback state, P error).
package f1;

public interface k0_2 {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;
    int REPEAT_MODE_OFF = 0;

    interface d_2 {
        default void W(s0_2 videoSize) {
        }

        default void Z(int playbackState) {
        }

        default void P(i0_2 error) {
        }
    }
}
