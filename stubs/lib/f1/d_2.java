// Stands in for media3's AudioAttributes (androidx.media3, not on Maven Central): g is DEFAULT
// (media usage, unknown content type).
package f1;

import android.media.AudioAttributes;

public class d_2 {
    public static final d_2 g = new d_2(AudioAttributes.USAGE_MEDIA, AudioAttributes.CONTENT_TYPE_UNKNOWN);

    public final int usage;
    public final int contentType;

    public d_2(int usage, int contentType) {
        this.usage = usage;
        this.contentType = contentType;
    }

    public AudioAttributes toPlatform() {
        return new AudioAttributes.Builder().setUsage(usage).setContentType(contentType).build();
    }
}
